/*
 * Starts the program in debug mode on the sample MCU, with SensorPlugin bound to the sample's
 * pack. The test checks that the pack gets SensorPlugin while TIM1 keeps the generic plug-in. It
 * also checks that clicking the pack's button shows a panel holding the UI SensorPlugin built.
 */
package com.st.microxplorer.plugins.ipmanager;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.GenericIPUIPlugin;
import com.st.microxplorer.stobjects.STDiagramButton;

import java.awt.Component;
import java.awt.Container;

import org.junit.jupiter.api.Test;

/** Starting the program to debug one IP plug-in (this test class runs in its own JVM). */
class DebugPluginTest {

	/** The plug-in under debug, for the sample's pack, whose parameters are given per context. */
	public static class SensorPlugin extends GenericIPUIPlugin {
		public SensorPlugin() {
			setIpMatch("X-CUBE-DEMOSENSOR");
		}

		@Override
		public Component getUI() {
			Component ui = super.getUI();
			// The name is what the test looks for in the displayed panel to tell this UI apart.
			ui.setName("debugged");
			return ui;
		}
	}

	@Test
	void theDebuggedPluginServesItsIpsWithItsOwnUi() throws Exception {
		IPPluginView.debugIpPlugin(new String[] { Program.SAMPLE }, SensorPlugin.class, "X-CUBE-DEMOSENSOR");
		assertTrue(Program.command("addpack X-CUBE-DEMOSENSOR"));
		IPPluginView view = (IPPluginView) PluginManage.getPlugin("Configuration");
		BlockDiagram diagram = (BlockDiagram) view.getSpecificTask(1, null);
		assertTrue(diagram.getPredefinedViews().getipAndItsPlugin().get("X-CUBE-DEMOSENSOR") instanceof SensorPlugin);
		// An exact class check, so a subclass such as SensorPlugin would fail it.
		assertTrue(diagram.getPredefinedViews().getipAndItsPlugin().get("TIM1").getClass() == GenericIPUIPlugin.class);
		Container panel = Program.onEdt(() -> {
			// The click and the read of task 2 both run on the Swing thread, so the panel asked
			// for is the one the click just selected.
			Program.find(diagram, STDiagramButton.class, b -> "X-CUBE-DEMOSENSOR".equals(b.getName())).doClick();
			return (Container) view.getSpecificTask(2, "X-CUBE-DEMOSENSOR");
		});
		assertNotNull(Program.find(panel, MainPanel.class, p -> "debugged".equals(p.getName())));
	}
}
