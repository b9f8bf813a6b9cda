package com.st.microxplorer.plugin;

// Stand-in for the host program (the MCU configuration tool): the host's plug-in registry. A view given to
// addDebugPluginView is shown in the main window, activated, and sees the project event that
// the host fires when a project is opened; the host's console commands then act on it, read from
// standard input from then on (unless the system property mx.console is false, as in the tests).

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.maingui.HostCommands;
import com.st.microxplorer.maingui.MainFrame;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class PluginManage {
	private static final Map<String, PluginView> plugins = new LinkedHashMap<String, PluginView>();

	public static PluginView getPlugin(String name) {
		return plugins.get(name);
	}

	public static void addDebugPluginView(PluginView view) {
		Runnable show = () -> {
			plugins.put(view.getName(), view);
			MainFrame frame = MicroXplorer.getIMainFrame();
			view.setParentPanel(frame.getViewPanel());
			frame.showView(view.getUI());
			view.addToToolBar(frame);
			view.activatePlugin();
			MxSystem.getMxSystem().firePropertyChange("EventMxSystemChangeProject", null, null);
			HostCommands.register(view);
		};
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				show.run();
			} else {
				SwingUtilities.invokeAndWait(show);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (!"false".equals(System.getProperty("mx.console"))) {
			CommandLineManager.start();
		}
	}
}
