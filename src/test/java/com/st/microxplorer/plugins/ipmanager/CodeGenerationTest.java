/*
 * Tests run against the one program that Program starts, and each begins with a new project,
 * taking the block diagram from the view's task 1. The first test adds the sample pack and checks
 * its diagram button, its plug-in and the plug-in's tab. It then checks the toolchain settings,
 * keyed by a context prefix, and the code inputs over two generations, and that removing the pack
 * takes its button and panel away. The second test puts a plug-in for NVIC at the head of the
 * plug-in list, checks where its settings land, and takes it out again in finally.
 */
package com.st.microxplorer.plugins.ipmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.CodeInput;
import com.st.microxplorer.plugin.IProgressBarMonitor;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.gui.ThirdPartyGroupPanel;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.GenericIPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.stobjects.STDiagramButton;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Third-party packs and their plug-ins, and the code generation hooks. */
class CodeGenerationTest {
	private IPPluginView view;
	private BlockDiagram diagram;

	@BeforeEach
	void newProject() throws Exception {
		view = Program.newProject();
		diagram = (BlockDiagram) view.getSpecificTask(1, null);
	}

	/**
	 * The workspace is set to "/ws" first, so every output path starts with it (see the
	 * "/ws/sensor_conf.h" check). Code inputs are set before generateCode runs, both on the Swing
	 * thread.
	 */
	private HashMap<String, HashMap<String, String>> generate() throws Exception {
		CodeGenerator.getProjectSettings().setWorkSpace("/ws");
		return Program.onEdt(() -> {
			view.setSpecificCodeInputs();
			return view.generateCode("/ws", new IProgressBarMonitor() { });
		});
	}

	@Test
	void anAddedPackBringsItsPluginItsButtonAndItsCode() throws Exception {
		// A fresh project with no pack gives no settings at all.
		assertNull(generate());
		// The user's view is chosen before the pack is added, so the next check can show the
		// redraw keeps it.
		Program.onEdt(() -> diagram.selectOneButtonView("Power Domain view"));
		assertTrue(Program.command("addpack X-CUBE-DEMOSENSOR"));
		// the diagram is redrawn in the view the user had
		assertTrue(diagram.isSelectedOneButtonView("Power Domain view"));
		Program.onEdt(() -> diagram.selectOneButtonView("Category view"));

		// The predicate accepts any panel, so this takes the first third-party group found in the
		// diagram's tree.
		ThirdPartyGroupPanel packs = Program.find(diagram, ThirdPartyGroupPanel.class, p -> true);
		// The button's name is the pack id and its text is vendor and pack joined by a dot.
		STDiagramButton button = packs.getIpBtnList().get(0);
		assertEquals("X-CUBE-DEMOSENSOR", button.getName());
		assertEquals("DemoVendor.DemoSensor", button.getText());
		IPUIPlugin plugin = diagram.getPredefinedViews().getipAndItsPlugin().get("X-CUBE-DEMOSENSOR");
		assertEquals("packs.demosensor.DemoSensorPlugin", plugin.getClass().getName());
		// its panel, built by the plug-in, with the tab it adds
		JTabbedPane tabs = Program.find(Program.select("X-CUBE-DEMOSENSOR"), JTabbedPane.class, t -> true);
		assertEquals("Pack Files", tabs.getTitleAt(1));

		HashMap<String, HashMap<String, String>> settings = generate();
		// The pack's settings keys all start with this context prefix, for example
		// "CortexM7;CortexM4;:Groups".
		String prefix = "CortexM7;CortexM4;:";
		assertEquals("Middlewares/Third_Party/DemoSensor/Inc", settings.get(prefix + "ProjectFiles").get("HeaderPath"));
		HashMap<String, String> groups = settings.get(prefix + "Groups");
		// Source files of one folder share one group keyed by that folder, joined with ';' in list
		// order.
		assertEquals("Middlewares/Third_Party/DemoSensor/Src/sensor.c;Middlewares/Third_Party/DemoSensor/Src/sensor_bus.c",
				groups.get("Middlewares/Third_Party/DemoSensor/Src"));
		assertEquals("Middlewares/Third_Party/DemoSensor/README.txt", groups.get("Doc"));
		assertEquals("Middlewares/Third_Party/DemoSensor/Lib/libsensor.a", groups.get("Lib"));

		// the output files, as the host prints the code inputs
		List<String> outputs = new ArrayList<String>();
		for (CodeInput input : Program.ip("X-CUBE-DEMOSENSOR").getCodeInputList()) {
			// The greedy ".* -> " strips everything up to the last arrow, leaving only the output
			// path.
			outputs.add(input.toString().replaceAll(".* -> ", ""));
		}
		assertEquals(Arrays.asList("/ws/sensor_conf.h", "/ws/sensor_conf.h"), outputs);
		// a second generation starts the inputs over
		generate();
		// Still two inputs after a second run, so each generation starts the list over instead of
		// appending.
		assertEquals(2, Program.ip("X-CUBE-DEMOSENSOR").getCodeInputList().size());

		// removed, the pack takes its button and its panel away
		assertTrue(Program.command("removepack X-CUBE-DEMOSENSOR"));
		assertNull(Program.find(diagram, ThirdPartyGroupPanel.class, p -> true));
		// The IP panel sits in the right side of the view's split pane, and no tabbed pane is left
		// there.
		assertNull(Program.find((Container) ((JSplitPane) view.getUI()).getRightComponent(), JTabbedPane.class, t -> true));
	}

	/** A plug-in giving settings for an IP that sits in no context. */
	public static class SettingsPlugin extends GenericIPUIPlugin {
		public SettingsPlugin() {
			setIpMatch("NVIC");
		}

		@Override
		public HashMap<String, HashMap<String, String>> generateCode(String path, IProgressBarMonitor monitor) {
			// Path and monitor are ignored; the settings hold one source file and no extra
			// entries.
			return generateHashMapSettings(new ArrayList<String>(Arrays.asList("Core/Src/nvic.c")), null);
		}
	}

	@Test
	void settingsOfAnIpInNoContextKeepTheirKeysAndThePluginListEndsWithTheGenericOne() throws Exception {
		// The list is kept and changed in place, so finally can remove the test plug-in from this
		// same list.
		List<IPUIPlugin> plugins = IpPluginManagement.getListOfPluginIP();
		// The last plug-in matches every IP, and registering must keep it last.
		assertEquals(".*", plugins.get(plugins.size() - 1).getIpMatch());
		IpPluginManagement.registerViewForDebug(SettingsPlugin.class, "NVIC");
		try {
			assertTrue(plugins.get(0) instanceof SettingsPlugin);
			assertEquals(".*", plugins.get(plugins.size() - 1).getIpMatch());
			Program.newProject();
			Program.command("addpack X-CUBE-DEMOSENSOR");
			HashMap<String, HashMap<String, String>> settings = generate();
			// Settings of an IP in no context come under the plain "Groups" key, next to the
			// pack's prefixed keys.
			assertEquals("Core/Src/nvic.c", settings.get("Groups").get("Core/Src"));
			assertTrue(settings.containsKey("CortexM7;CortexM4;:Groups"));
		} finally {
			plugins.removeIf(p -> p instanceof SettingsPlugin);
			// The diagram is given the cleaned list so later tests see the usual plug-ins.
			diagram.setListOfPluginIP(plugins);
		}
	}
}
