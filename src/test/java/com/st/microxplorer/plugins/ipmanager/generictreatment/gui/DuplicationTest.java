/*
 * Checks how a plug-in's parameter manager duplicates a tab or a group of an IP loaded from
 * duplication-mcu.xml. Parameters, their tab and group names, semaphores, defaults and conditions,
 * config-file arguments and called library methods are copied up to a new count and removed down
 * to a smaller one. MotorManager supplies the naming rules through DuplicationUtils. Each test
 * first sets the new count, then calls the update that rewrites the model, and only then asks the
 * panel to add or drop tabs. Extra plug-in tabs and how OK saves each tab's view are checked as
 * well.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.codegenerator.Argument;
import com.st.microxplorer.codegenerator.Config;
import com.st.microxplorer.codegenerator.LibMethod;
import com.st.microxplorer.codegenerator.RefConfigFile;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.ipmanager.Program;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamTabInterface;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.GenericIPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.util.DuplicationUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What IP plug-ins do with a configuration panel: extra tabs, duplicated tabs and groups. */
class DuplicationTest {
	private Middleware motor;
	private MotorManager manager;
	/**
	 * The first library method called by the first config, the one copied per tab.
	 */
	private LibMethod init;
	/**
	 * The IP's first config file, which receives one argument per tab.
	 */
	private RefConfigFile pinConf;
	private Config config;

	/** The plug-in's parameter manager, which knows how its tab Pin1 and group Sensor1 duplicate. */
	class MotorManager extends ParamManager implements DuplicationUtils {
		/**
		 * Returned by isMethodForZigBeeOrPdmToPcm; one test sets it to see tab parameters'
		 * conditions handed to the Drive mode.
		 */
		boolean pdmToPcm;

		MotorManager(IP ip) {
			super(ip);
		}

		/**
		 * Picks, in model order, the IP's parameters of the given tab; a null group takes every
		 * group of that tab.
		 */
		private List<RefParameter> select(String tab, String group) {
			List<RefParameter> list = new ArrayList<RefParameter>();
			for (RefParameter p : motor.getAllRefParameters()) {
				if (tab.equals(p.getTabName()) && (group == null || group.equals(p.getGroup()))) list.add(p);
			}
			return list;
		}

		/**
		 * These answers fix the naming: tab Pin1 is the reference and copies are Pin plus a
		 * number; group Sensor1 is the reference group and copies are Sensor plus a number; the
		 * _Id suffix names the parameter that takes its copy's number.
		 */
		public List<RefParameter> getAllRefParamOriginTab() { return select("Pin1", null); }
		public List<RefParameter> getAllRefParamOriginGroup() { return select("Pin1", "Sensor1"); }
		public List<LibMethod> getAllLibMethodOriginTab() { return Arrays.asList(init); }
		public Integer getInitialNumber() { return 1; }
		public String getID() { return "_Id"; }
		public String getTabNameBase() { return "Pin"; }
		public String getGroupBaseName() { return "Sensor1"; }
		public String getGroupParamNameBase() { return "Sensor"; }
		public String getGroupBaseNameVisible() { return "Sensor"; }
		public String getDisplayedTabName(String tabName) { return tabName; }
		public String getTabNameRef() { return "Pin1"; }
		public String getGroupNameRef() { return "Sensor1"; }
		public String getDuplicatedTabMode() { return "Drive"; }
		public String getMethodNameBase() { return "Pin"; }
		public String getMethodNameref() { return "Pin1"; }
		public String getLatestTab() { return "Pin1"; }
		public List<String> getRefConfigFile() { return Arrays.asList("pin_conf"); }
		public String getRefConfig() { return "MotorConfig"; }
		public boolean isRefConfigFileMustBeDuplicated() { return true; }
		public boolean isMethodForZigBeeOrPdmToPcm() { return pdmToPcm; }
	}

	@BeforeEach
	void motor() throws Exception {
		Program.newProject();
		motor = (Middleware) Program.load("duplication-mcu.xml").getIP("MOTOR");
		pinConf = motor.getListOfRefConfigFiles().get(0);
		config = motor.getListOfRefConfigs().get(0);
		// Taken before any duplication, these fields keep pointing at the reference entries while
		// copies are appended.
		init = config.getALLCalledLibMethod().get(0);
		manager = new MotorManager(motor);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (RefParameter p : motor.getAllRefParameters()) names.add(p.getName());
		return names;
	}

	private static List<String> argumentNames(RefConfigFile file) {
		List<String> names = new ArrayList<String>();
		for (Argument a : file.getArguments()) names.add(a.getName());
		return names;
	}

	private MainPanel panel() throws Exception {
		return panel(null);
	}

	/**
	 * Wires a GenericIPUIPlugin to the motor IP and the host's overview, then builds the panel on
	 * the event thread, passing the given view to the constructor when there is one.
	 */
	private MainPanel panel(IpParametersView view) throws Exception {
		GenericIPUIPlugin plugin = new GenericIPUIPlugin();
		plugin.setMcu(motor.getMcu());
		plugin.setIP(motor);
		plugin.setName("MOTOR");
		plugin.setOverview(Program.view().getPluginManagement().getSystemViewPanel().getPredefinedViews());
		return Program.onEdt(() -> view == null ? new MainPanel(plugin, manager) : new MainPanel(plugin, manager, view));
	}

	@Test
	void tabsAreDuplicatedUpAndDown() throws Exception {
		MainPanel panel = panel();
		// Going from 1 to 3 tabs: the count is set on NbPins, the manager is told the former
		// count, and the update copies the Pin1 entries into Pin2 and Pin3.
		motor.setParameterValue("NbPins", "3");
		manager.setInitialNbDuplicatedTabs(1, "NbPins");
		manager.updateDuplicationParameters(manager);
		List<String> names = names();
		assertTrue(names.containsAll(Arrays.asList("Pin2_Speed", "Pin2_Id", "Pin3_Speed", "Pin3_Sensor1_Gain")));
		assertEquals("Pin3", motor.getRefParameter("Pin3_Speed").getTabName());
		// Each copy's Id parameter takes its tab number as default, and a copied semaphore carries
		// the new tab's name.
		assertEquals("3", motor.getRefParameter("Pin3_Id").getDefaultValue());
		assertEquals("S_Pin2_Fast", motor.getRefParameter("Pin2_Speed").getSemaphores().get(0).getName());
		// One argument and one called method per tab, three of each; Pin2's method gets Pin2's
		// parameters, down to the nested group argument.
		assertEquals(3, pinConf.getArguments().size());
		assertEquals("Pin3_Speed_Arg", pinConf.getArguments().get(2).getName());
		assertEquals(3, config.getALLCalledLibMethod().size());
		assertEquals("Pin2_Speed", config.getALLCalledLibMethod().get(1).getArguments().get(0).getParameterName());
		assertEquals("Pin2_Sensor1_Gain", config.getALLCalledLibMethod().get(1).getArguments().get(0).getArgument().get(0).getParameterName());

		manager.updateIpParameters();
		// updateIpParameters runs before the panel is told the old and new tab counts.
		Program.onEdt(() -> panel.manageDuplicatedTabs(1, 3, manager));
		assertTrue(panel.tabs.indexOfTab("Pin2") >= 0 && panel.tabs.indexOfTab("Pin3") >= 0);
		// each tab's view at the tab's index, as the icons and the tab change rebuilds take it
		for (String tab : Arrays.asList("Pin1", "Pin2", "Pin3")) {
			assertEquals(tab, panel.ipParametersTabs.get(panel.tabs.indexOfTab(tab)).getTabName());
		}

		motor.setParameterValue("NbPins", "1");
		manager.setInitialNbDuplicatedTabs(3, "NbPins");
		manager.updateDuplicationParameters(manager);
		// Back to 1: every Pin2 and Pin3 entry is removed, leaving NbPins and the reference tab's
		// three parameters in that order.
		assertEquals(Arrays.asList("NbPins", "Pin1_Speed", "Pin1_Id", "Pin1_Sensor1_Gain"), names());
		assertEquals(1, config.getALLCalledLibMethod().size());
		Program.onEdt(() -> panel.manageDuplicatedTabs(3, 1, manager));
		assertEquals(-1, panel.tabs.indexOfTab("Pin2"));
		assertEquals(-1, panel.tabs.indexOfTab("Pin3"));
	}

	@Test
	void pdmToPcmTabsGiveTheirModeTheConditionsOfTheirParameters() {
		manager.pdmToPcm = true;
		motor.setParameterValue("NbPins", "2");
		manager.setInitialNbDuplicatedTabs(1, "NbPins");
		manager.updateDuplicationParameters(manager);
		// With the flag on, the copied Id parameter depends on its own tab's speed being nonzero,
		// and the Drive mode holds a diagnostic for that condition.
		assertEquals("Pin2_Speed!=0", motor.getRefParameter("Pin2_Id").getCondition());
		assertEquals("Pin1 runs", motor.getMode("Drive").getConditionDiagnostic("Pin2_Speed!=0"));
		assertEquals(2, pinConf.getArguments().size());
		assertEquals("Pin2_Speed_Arg", pinConf.getArguments().get(1).getName());
	}

	@Test
	void groupsAreDuplicatedUpAndDown() {
		// Groups within tab Pin1 go from 1 to 3, adding Sensor2 and Sensor3 with their parameters.
		manager.setNbDuplicatedGroup("Pin1", 1, 3);
		manager.updateDuplicationGroupParameters("Pin1", manager);
		assertTrue(names().containsAll(Arrays.asList("Pin1_Sensor2_Gain", "Pin1_Sensor3_Gain")));
		assertEquals("Sensor3", motor.getRefParameter("Pin1_Sensor3_Gain").getGroup());
		// each of the tab's two files gets its own arguments once
		List<RefConfigFile> files = motor.getListOfRefConfigFiles().subList(1, 3);
		for (RefConfigFile file : files) {
			assertEquals(Arrays.asList("Pin1_Sensor1_Gain", "Pin1_Sensor2_Gain", "Pin1_Sensor3_Gain"), argumentNames(file));
		}
		// Shrinking to 2 removes Sensor3's parameter and its argument from both files and keeps
		// Sensor2.
		manager.setNbDuplicatedGroup("Pin1", 3, 2);
		manager.updateDuplicationGroupParameters("Pin1", manager);
		for (RefConfigFile file : files) {
			assertEquals(Arrays.asList("Pin1_Sensor1_Gain", "Pin1_Sensor2_Gain"), argumentNames(file));
		}
		assertNotNull(motor.getRefParameter("Pin1_Sensor2_Gain"));
		assertNull(motor.getRefParameter("Pin1_Sensor3_Gain"));
	}

	/** An extra tab as a plug-in adds one. */
	static class ExtraTab implements ParamTabInterface {
		/**
		 * The position the panel is asked to insert at; 99 is past the panel's tabs and is
		 * expected to be refused.
		 */
		final int index;
		final List<String> calls = new ArrayList<String>();

		ExtraTab(int index) {
			this.index = index;
		}

		public Component getUI() { return new JLabel("extra"); }
		public String getTabTitle() { return "Extra" + index; }
		public int getTabIndex() { return index; }
		public void apply() { calls.add("apply"); }
		public void save() { calls.add("save"); }
		public void cancel() { calls.add("cancel"); }
		public void restore() { calls.add("restore"); }
	}

	@Test
	void extraTabsTakeTheirIndexAndTheActions() throws Exception {
		MainPanel panel = panel();
		ExtraTab tab = new ExtraTab(1);
		ExtraTab outside = new ExtraTab(99);
		Program.onEdt(() -> {
			panel.addTab(tab);
			panel.addTab(outside);
		});
		assertEquals("Extra1", panel.tabs.getTitleAt(1));
		assertEquals(-1, panel.tabs.indexOfTab("Extra99"));
		Program.onEdt(() -> {
			// Apply, OK, Cancel and Reset reach the added tab as apply, save, cancel and restore,
			// in that order; the refused tab gets none and is not kept in addedTabs.
			panel.MainPanelActionApplyPerformed();
			panel.MainPanelActionOKPerformed();
			panel.MainPanelActionCancelPerformed();
			Program.click(panel, "Reset Configuration");
		});
		assertEquals(Arrays.asList("apply", "save", "cancel", "restore"), tab.calls);
		assertTrue(outside.calls.isEmpty());
		assertFalse(panel.addedTabs.contains(outside));

		// the plug-in's own view of each tab refuses to close: every tab is saved all the same
		List<String> saved = new ArrayList<String>();
		// save returns false to refuse, and clone returns another RefusingView for the same tab
		// name, so any copy the panel makes of it refuses too.
		class RefusingView extends IpParametersView {
			RefusingView(String tab) {
				super(manager, tab);
			}

			protected boolean save() {
				saved.add(getTabName());
				return false;
			}

			protected IpParametersView clone() {
				return new RefusingView(getTabName());
			}
		}
		MainPanel own = panel(Program.onEdt(() -> new RefusingView("default")));
		Program.onEdt(own::MainPanelActionOKPerformed);
		// OK goes on after a refusal: both the default and Pin1 views were asked to save.
		assertEquals(Arrays.asList("default", "Pin1"), saved);
	}
}
