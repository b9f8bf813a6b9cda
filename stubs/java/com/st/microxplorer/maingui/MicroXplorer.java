package com.st.microxplorer.maingui;

// Stand-in for the host program (the MCU configuration tool): its entry point. It loads the MCU file named by the
// first argument and opens the main window; the console commands are read once a view is shown
// (PluginManage.addDebugPluginView).

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.SwingUtilities;

public class MicroXplorer {
	private static MainFrame mainFrame;

	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("usage: <MCU file>");
			System.exit(2);
		}
		try {
			MxSystem.getMxSystem().setMcu(Mcu.load(new File(args[0])));
			if (!GraphicsEnvironment.isHeadless()) {
				SwingUtilities.invokeAndWait(() -> {
					mainFrame = new MainFrame(MxSystem.getMxMcu().getName());
					mainFrame.setVisible(true);
				});
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot load " + args[0], e);
		}
	}

	public static MainFrame getIMainFrame() { return mainFrame; }

	/** The sample's database folder: templates of the IP plug-ins, by plug-in name. */
	public static String getDataBaseInstallationPath() {
		return new File(MxSystem.getMxMcu().getFolder(), "db").getAbsolutePath() + File.separator;
	}

	/** The sample's help folder: the IPs' long descriptions. */
	public static String getHelpInstallationPath() {
		return new File(MxSystem.getMxMcu().getFolder(), "help").getAbsolutePath() + File.separator;
	}
}
