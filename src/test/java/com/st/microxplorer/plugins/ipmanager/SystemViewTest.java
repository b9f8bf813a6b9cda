/*
 * Checks the IP manager's block diagram inside the running host: which IP buttons it shows and how
 * the category, power-domain and context views regroup them. It also covers how a category filter
 * hides a group, and how configuration states follow parameter edits, mode, context and pin
 * commands, and closing the project. Each test starts from a new project of the sample. The static
 * helpers walk the Swing tree by component name and are reused by the save and load test. Clicks
 * and edits run through Program.onEdt, on the Swing event thread.
 */
package com.st.microxplorer.plugins.ipmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.gui.GroupPanel;
import com.st.microxplorer.plugins.ipmanager.gui.IPsOverviews;
import com.st.microxplorer.stobjects.STDiagramButton;
import com.st.microxplorer.stobjects.STToggleButton;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The system view: the block diagram, its views and filters, the IP states, the host's events. */
class SystemViewTest {
	private IPPluginView view;
	private BlockDiagram diagram;

	@BeforeEach
	void newProject() throws Exception {
		view = Program.newProject();
		diagram = (BlockDiagram) view.getSpecificTask(1, null);
	}

	/**
	 * Lists the component names of the visible diagram buttons below root, in tree order.
	 */
	static List<String> buttons(Container root) {
		List<String> names = new ArrayList<String>();
		collect(root, STDiagramButton.class, names);
		return names;
	}

	/** Names of the shown components of that type (group panels: the group, buttons: the IP). */
	static List<String> collect(Container root, Class<? extends Component> type, List<String> names) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && c.isVisible()) names.add(c.getName());
			// Hidden containers are not entered, so the buttons of a hidden group panel are not
			// listed either.
			if (c instanceof Container && c.isVisible()) collect((Container) c, type, names);
		}
		return names;
	}

	static List<String> groups(Container root) {
		return collect(root, GroupPanel.class, new ArrayList<String>());
	}

	/** The names of the IP buttons in the group panel of that name. */
	static List<String> group(Container root, String name) {
		// Looks up the group panel whose component name matches, then lists its visible buttons.
		return buttons(Program.find(root, GroupPanel.class, g -> name.equals(g.getName())));
	}

	static void click(Container root, Class<? extends javax.swing.AbstractButton> type, String text) throws Exception {
		// Matches either the button's text or its component name, so view toggles are found by
		// label and IP buttons by IP name.
		Program.onEdt(() -> Program.find(root, type, b -> text.equals(b.getText()) || text.equals(b.getName())).doClick());
	}

	private String state(String ip) {
		// Reads the state string from the overview's IP-to-plug-in lookup, which also covers IPs
		// without a button, such as SPI1.
		return diagram.getPredefinedViews().getipAndItsPlugin().get(ip).getConfigurationState();
	}

	@Test
	void startShowsTheUsedIpsOfTheSampleInTheHostWindow() throws Exception {
		assertTrue(MicroXplorer.getIMainFrame().isShowing());
		assertTrue(SwingUtilities.isDescendingFrom(diagram, MicroXplorer.getIMainFrame()));
		List<String> shown = buttons(diagram);
		assertTrue(shown.containsAll(Arrays.asList("RCC", "CORTEX_M7", "CORTEX_M4", "USART1", "TIM1", "CRC", "GPIO",
				"NVIC", "DMA", "FREERTOS", "GRAPHICS")), shown.toString());
		// SPI1 is unused in the sample, so it has no button.
		assertFalse(shown.contains("SPI1"));
	}

	@Test
	void ipsAreGroupedByCategoryWithTheirStates() throws Exception {
		assertTrue(group(diagram, "Connectivity").contains("USART1"));
		assertTrue(group(diagram, "Timers").contains("TIM1"));
		assertTrue(group(diagram, "System Core").containsAll(Arrays.asList("RCC", "GPIO", "NVIC", "DMA")));
		assertEquals("CONFIGURED", state("USART1"));
		// its interrupt is disabled
		assertEquals("NOT_CONFIGURED", state("TIM1"));
		// the designer's paths have no value
		assertEquals("NOT_CONFIGURED", state("GRAPHICS"));
		assertEquals("NOT_USED", state("SPI1"));
	}

	@Test
	void viewsRegroupTheButtons() throws Exception {
		List<String> views = new ArrayList<String>();
		for (String v : Arrays.asList("Category view", "Context Execution view", "Context Initialization view", "Power Domain view")) {
			if (Program.find(diagram, STToggleButton.class, b -> v.equals(b.getText())) != null) views.add(v);
		}
		// All four view toggles must exist before each is clicked in turn.
		assertEquals(4, views.size());
		click(diagram, STToggleButton.class, "Power Domain view");
		assertTrue(group(diagram, "D2").containsAll(Arrays.asList("USART1", "TIM1")));
		assertTrue(group(diagram, "D3").containsAll(Arrays.asList("RCC", "CRC")));
		click(diagram, STToggleButton.class, "Context Execution view");
		// RCC is in both cores' groups in the execution view, but only under CortexM7 in the
		// initialization view.
		assertTrue(group(diagram, "CortexM7").contains("RCC"));
		assertTrue(group(diagram, "CortexM4").containsAll(Arrays.asList("RCC", "CRC")));
		click(diagram, STToggleButton.class, "Context Initialization view");
		assertTrue(group(diagram, "CortexM7").contains("RCC"));
		assertFalse(group(diagram, "CortexM4").contains("RCC"));
		click(diagram, STToggleButton.class, "Category view");
		assertTrue(groups(diagram).contains("Timers"));
	}

	@Test
	void categoryFiltersAreKeptAcrossViews() throws Exception {
		IPsOverviews overviews = diagram.getPredefinedViews();
		assertTrue(overviews.getListSavedFilters().isEmpty());
		click(diagram, JCheckBox.class, "Timers");
		assertFalse(groups(diagram).contains("Timers"));
		assertFalse(overviews.getListSavedFilters().isEmpty());
		click(diagram, STToggleButton.class, "Power Domain view");
		// The filter belongs to the category view: TIM1 stays in its power-domain group while
		// Timers is filtered.
		assertTrue(group(diagram, "D2").contains("TIM1"));
		click(diagram, STToggleButton.class, "Category view");
		// Back in the category view the filter still applies, and only the Timers group is hidden.
		assertFalse(groups(diagram).contains("Timers"));
		assertTrue(groups(diagram).contains("Connectivity"));
	}

	@Test
	void anInvalidValueTurnsTheIpToErrorAndSetsTheViewsErrorFlag() throws Exception {
		click(diagram, STDiagramButton.class, "USART1");
		Program.onEdt(() -> Program.ip("USART1").setParameterValue("BaudRate", "99999999"));
		assertEquals("Error", state("USART1"));
		assertTrue(Program.status().contains("Configuration: configuration error"));
		assertEquals(Arrays.asList("USART1"), view.getSpecificTask(4, null));
		// A valid value afterwards clears the error from both the state and the status text, and
		// task 5 then yields an empty list.
		Program.onEdt(() -> Program.ip("USART1").setParameterValue("BaudRate", "9600"));
		assertEquals("CONFIGURED", state("USART1"));
		assertFalse(Program.status().contains("configuration error"));
		assertEquals(new ArrayList<String>(), view.getSpecificTask(5, null));
		// a shared component in error with the IP's own values valid
		ParamManager manager = new ParamManager(Program.ip("USART1")) {
			public void fetchSharedComponentsStates() {
				super.fetchSharedComponentsStates();
				getSharedComponentsStates().add("Error");
			}
		};
		BlockDiagram.unrecordParamManager(manager);
		manager.setConfigurationStateIPConfigured(true);
		assertEquals("Error", manager.getConfigurationState());
	}

	@Test
	void modeChangesShowAndHideAnIp() throws Exception {
		assertTrue(Program.command("mode SPI1 Full_Duplex_Master"));
		assertTrue(group(diagram, "Connectivity").contains("SPI1"));
		// Setting the mode back to none removes SPI1's button from every group.
		assertTrue(Program.command("mode SPI1 none"));
		assertFalse(buttons(diagram).contains("SPI1"));
	}

	@Test
	void contextAndPinEventsUpdateTheDiagram() throws Exception {
		assertTrue(Program.command("context TIM1 CortexM4"));
		// An unknown context name makes the command report failure.
		assertFalse(Program.command("context TIM1 NOPE"));
		click(diagram, STToggleButton.class, "Context Execution view");
		assertTrue(group(diagram, "CortexM4").contains("TIM1"));
		assertFalse(group(diagram, "CortexM7").contains("TIM1"));

		// Enabling the interrupt at index 1 and mapping a pin to TIM1_CH2 are together expected to
		// bring TIM1 from NOT_CONFIGURED to CONFIGURED.
		Program.mcu().getNVICService().getInterrupts().get(1).setEnabled(true);
		assertTrue(Program.command("pin PE9 TIM1_CH2"));
		assertEquals("CONFIGURED", state("TIM1"));
	}

	@Test
	void closeEmptiesTheViewAndNewShowsItAgain() throws Exception {
		// This edit is not carried over: after close and a new project the baud rate is back to
		// 115200.
		Program.ip("USART1").setParameterValue("BaudRate", "9600");
		assertTrue(Program.command("close"));
		assertTrue(buttons(diagram).isEmpty());
		Program.newProject();
		assertTrue(buttons(diagram).contains("USART1"));
		assertEquals("115200", Program.ip("USART1").getParameterDisplayValue(Program.ip("USART1").getRefParameter("BaudRate")));
	}

	@Test
	void task2BuildsThePanelOfAnIpNotSelected() throws Exception {
		// Task 2 is expected to build USART1's panel on demand, without the IP being selected in
		// the diagram.
		Component panel = (Component) view.getSpecificTask(2, "USART1");
		assertNotNull(Program.find((Container) panel, com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel.class, p -> true));
	}
}
