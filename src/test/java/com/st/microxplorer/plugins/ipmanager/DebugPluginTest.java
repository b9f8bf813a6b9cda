package com.st.microxplorer.plugins.ipmanager;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.GenericIPUIPlugin;

import org.junit.jupiter.api.Test;

/** Starting the program to debug one IP plug-in (this test class runs in its own JVM). */
class DebugPluginTest {

	/** The plug-in under debug. */
	public static class UsartPlugin extends GenericIPUIPlugin {
		public UsartPlugin() {
			setIpMatch("USART.*");
		}
	}

	@Test
	void theDebuggedPluginServesItsIps() throws Exception {
		IPPluginView.debugIpPlugin(new String[] { Program.SAMPLE }, UsartPlugin.class, "USART.*");
		// the diagram takes the plug-in on the Swing thread
		Program.onEdt(() -> { });
		IPPluginView view = (IPPluginView) PluginManage.getPlugin("Configuration");
		BlockDiagram diagram = (BlockDiagram) view.getSpecificTask(1, null);
		assertTrue(diagram.getPredefinedViews().getipAndItsPlugin().get("USART1") instanceof UsartPlugin);
		assertTrue(diagram.getPredefinedViews().getipAndItsPlugin().get("TIM1").getClass() == GenericIPUIPlugin.class);
	}
}
