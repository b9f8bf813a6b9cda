/*
 * Exercises the configuration panel the IP manager builds for an IP, including its tab list and
 * the tab remembered across projects. It also covers the parameter sheet's range checks, number
 * formats and No Check mode, dependent and advanced parameters, and the search field. The last
 * cases are reset of an IP with its shared components and launching an external tool. The helpers
 * reach a panel through Program.select, find a sheet by tab name and a property by name, and read
 * values back from the IP model. Edits and clicks run under Program.answering, whose callback
 * records each dialog's message and disposes the dialog.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.l2fprod.common.propertysheet.Property;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.plugins.ipmanager.IPPluginView;
import com.st.microxplorer.plugins.ipmanager.Program;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;
import com.st.microxplorer.plugins.ipmanager.util.ExternalApplication;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** An IP's configuration panel: its tabs, the parameter sheet, reset, external tools. */
class ConfigurationPanelTest {
	private IPPluginView view;

	@BeforeEach
	void newProject() throws Exception {
		view = Program.newProject();
	}

	private static MainPanel panel(String ip) throws Exception {
		// Takes the first MainPanel found under what Program.select returns for the IP.
		return Program.find(Program.select(ip), MainPanel.class, p -> true);
	}

	private static List<String> titles(MainPanel panel) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < panel.tabs.getTabCount(); i++) {
			titles.add(panel.tabs.getTitleAt(i));
		}
		return titles;
	}

	private static IpParametersView sheet(MainPanel panel, String tab) {
		// Optional.get throws when no view has that tab name, so a wrong tab name fails the test
		// at once.
		return panel.ipParametersTabs.stream().filter(v -> v.getTabName().equals(tab)).findFirst().get();
	}

	private static ParameterProperty property(IpParametersView sheet, String name) {
		for (Property p : sheet.getProperties()) {
			if (p.getName().equals(name)) {
				return (ParameterProperty) p;
			}
		}
		// Null stands for a parameter the sheet does not show, such as a hidden dependent or
		// advanced one.
		return null;
	}

	private static String value(String ip, String param) {
		IP i = Program.ip(ip);
		// Reads the IP model's display value rather than the sheet's, so it shows what an edit
		// actually committed.
		return i.getParameterDisplayValue(i.getRefParameter(param));
	}

	/** Sets the value as the sheet's editor commits it; gives the dialogs' messages. */
	private static List<String> edit(ParameterProperty property, Object value) throws Exception {
		List<String> messages = new ArrayList<String>();
		Program.answering(() -> property.setValue(value), dialog -> {
			messages.add(Program.message(dialog));
			dialog.dispose();
		});
		return messages;
	}

	private static List<String> click(javax.swing.AbstractButton item) throws Exception {
		List<String> messages = new ArrayList<String>();
		Program.answering(item::doClick, dialog -> {
			messages.add(Program.message(dialog));
			dialog.dispose();
		});
		return messages;
	}

	@Test
	void anIpShowsItsTabsAndTheLastChosenOneIsSelectedAgain() throws Exception {
		Program.mcu().getNVICService().getInterrupts().get(0).setEnabled(false);
		MainPanel usart = panel("USART1");
		assertEquals(List.of("Parameter Settings", "User Constants", "NVIC Settings", "GPIO Settings", "DMA Settings",
				"Features", "About"), titles(usart));
		// each shared tab shows its own state: the interrupt is to configure, the pins are fine
		assertNotSame(usart.tabs.getIconAt(1), usart.tabs.getIconAt(2));
		assertSame(usart.tabs.getIconAt(1), usart.tabs.getIconAt(3));
		// The About tab chosen here is expected to be selected again in the panel built after the
		// next new project.
		Program.onEdt(() -> usart.tabs.setSelectedIndex(usart.tabs.indexOfTab("About")));
		assertTrue(titles(panel("FREERTOS")).contains("Tasks and Queues"));
		assertEquals(List.of("Parameter Settings", "Designer", "User Constants"), titles(panel("GRAPHICS")));
		// a panel built for the next project
		Program.newProject();
		MainPanel again = panel("USART1");
		assertNotSame(usart, again);
		assertEquals("About", again.tabs.getTitleAt(again.tabs.getSelectedIndex()));
		// the host's console command and task open it too
		assertTrue(Program.command("updateIpUI TIM1"));
		// The console command is expected to put the TIM1 panel on the right side of the view's
		// split pane.
		JSplitPane split = (JSplitPane) view.getUI();
		assertNotNull(Program.find((Container) split.getRightComponent(), MainPanel.class, p -> p.getName().equals("TIM1 Panel")));
	}

	@Test
	void valuesAreCheckedAndTheDiagramFollows() throws Exception {
		MainPanel usart = panel("USART1");
		IpParametersView sheet = sheet(usart, "default");
		// each edit rebuilds the sheet's properties
		assertTrue(edit(property(sheet, "BaudRate"), "5000000").get(0).contains("between 1 and 4000000"));
		assertEquals("115200", value("USART1", "BaudRate"));
		assertTrue(edit(property(sheet, "BaudRate"), "9600").isEmpty());
		assertEquals("9600", value("USART1", "BaudRate"));

		ParameterProperty baudRate = property(sheet, "BaudRate");
		click(baudRate.editor.getHexaItem());
		// The hex item shows the stored 9600 in hexadecimal: 2×4096 + 5×256 + 8×16 = 9600, hence
		// 0x2580.
		assertEquals("0x2580", baudRate.editor.getValue());

		// a user constant under No Check, then checked again: kept but invalid
		click(property(sheet, "BaudRate").editor.getCheckItem());
		edit(property(sheet, "BaudRate"), "FOO");
		assertEquals("FOO", value("USART1", "BaudRate"));
		assertTrue(Program.ip("USART1").isAParameterWithoutCheck("BaudRate", "BaudRate"));
		Object icon = usart.tabs.getIconAt(0);
		// Choosing decimal leaves No Check: at least one dialog comes up, and the tab's icon is
		// replaced by another one.
		assertFalse(click(property(sheet, "BaudRate").editor.getDecimalItem()).isEmpty());
		assertEquals("FOO", value("USART1", "BaudRate"));
		assertFalse(Program.ip("USART1").isAParameterWithoutCheck("BaudRate", "BaudRate"));
		assertNotSame(icon, usart.tabs.getIconAt(0));
		assertTrue(property(sheet, "BaudRate").getCategory().contains("<html>"));
	}

	@Test
	void dependentParametersAppearMarkedAndAdvancedOnesOnRequest() throws Exception {
		IpParametersView sheet = sheet(panel("USART1"), "default");
		// AutoBaudRateMode appears once AutoBaudRate is true, and is then flagged as changed by
		// that dependency.
		assertNull(property(sheet, "AutoBaudRateMode"));
		edit(property(sheet, "AutoBaudRate"), Boolean.TRUE);
		assertTrue(property(sheet, "AutoBaudRateMode").isChangedDueToDependency());

		// OverSampling stays hidden until the advanced-parameters checkbox is clicked.
		assertNull(property(sheet, "OverSampling"));
		Program.onEdt(() -> sheet.getAdvancedParameterCbx().doClick());
		assertNotNull(property(sheet, "OverSampling"));
		// remembered by a panel built later
		IpParametersView later = sheet(panel("TIM1") == null ? null : panel("USART1"), "default");
		assertNotNull(property(later, "OverSampling"));
		// A second click toggles advanced parameters off again in the later panel.
		Program.onEdt(() -> later.getAdvancedParameterCbx().doClick());

		int rows = later.getTable().getRowCount();
		// Typing baud into the sheet's first text field is expected to leave fewer table rows.
		Program.onEdt(() -> Program.find(later, JTextField.class, f -> true).setText("baud"));
		assertTrue(later.getTable().getRowCount() < rows);
	}

	@Test
	void resetPutsTheIpAndItsSharedComponentsBackToTheirDefaults() throws Exception {
		Program.ip("USART1").setParameterValue("BaudRate", "9600");
		Program.ip("USART1").setParameterValue("Parity", "UART_PARITY_EVEN");
		Program.mcu().getNVICService().getInterrupts().get(0).setEnabled(false);
		Program.mcu().getMappedPins().get(0).setLabel("TX");
		MainPanel usart = panel("USART1");
		// Reset is expected to restore the IP's own parameters and its shared components: the
		// interrupt is enabled again and the first mapped pin's label is cleared.
		Program.onEdt(() -> Program.click(usart, "Reset Configuration"));
		assertEquals("115200", value("USART1", "BaudRate"));
		assertEquals("UART_PARITY_NONE", value("USART1", "Parity"));
		assertTrue(Program.mcu().getNVICService().getInterrupts().get(0).isEnabled());
		assertEquals("", Program.mcu().getMappedPins().get(0).getLabel());
	}

	@Test
	void anExternalToolRunsFromItsTabAndItsPathIsKept() throws Exception {
		File marker = Files.createTempFile("tool", ".done").toFile();
		marker.delete();
		File script = Files.createTempFile("tool", ".sh").toFile();
		// The script only creates the marker file and needs /bin/sh; the marker's existence after
		// the launch shows the tool ran.
		Files.writeString(script.toPath(), "#!/bin/sh\ntouch " + marker + "\n");
		script.setExecutable(true);

		MainPanel graphics = panel("GRAPHICS");
		// The tool's path is entered through the Designer tab's sheet, the same way a user edit
		// commits it.
		edit(property(sheet(graphics, "EA_1_Designer"), "DesignerAppliFullName"), script.getAbsolutePath());
		Program.onEdt(() -> Program.click(graphics, "Launch Designer"));
		// The marker is polled for up to 100 × 50 ms = 5 s before the check fails.
		for (int i = 0; i < 100 && !marker.exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(marker.exists());

		Program.newProject();
		panel("GRAPHICS");
		// The path is expected to survive a new project, read from the model once the panel is
		// built again.
		assertEquals(script.getAbsolutePath(), value("GRAPHICS", "DesignerAppliFullName"));
	}

	@Test
	void externalApplicationTabsAreNamedWithAnOptionalId() {
		ExternalApplication ea = new ExternalApplication();
		// The EA_ prefix marks an external-application tab; a name with no id after the prefix
		// gives id 0.
		assertTrue(ea.isExtAppliTab("EA_Timing"));
		assertFalse(ea.isExtAppliTab("Timing"));
		assertEquals(0, ea.getIdFromTabName("EA_Timing"));
		// DesignerAppliFullName counts as an application-path parameter, while DesignerProject
		// does not.
		assertTrue(ea.isParamAppliFullName("DesignerAppliFullName"));
		assertFalse(ea.isParamAppliFullName("DesignerProject"));
	}
}
