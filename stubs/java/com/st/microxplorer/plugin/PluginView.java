package com.st.microxplorer.plugin;

// Stand-in for the host program (the MCU configuration tool): the base of a view plug-in: what the host calls on it,
// the panel it is shown in, and its error flag, which the main window shows.

import com.lowagie.text.Document;
import com.st.microxplorer.maingui.MicroXplorer;

import java.awt.Component;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class PluginView {
	protected JPanel parentPanel;

	public abstract Component getUI();
	public abstract void addToRibbonBar(IPluginRibbonBar ribbon);
	public abstract void UpdateRibbonBar(String newCurrentRibbonLocation, String newMcuButtonLbl, String newProjectButtonLbl, String newConfigurationButtonLbl);
	public abstract String getPathName();
	public abstract String getViewName();
	public abstract boolean isVisible();
	public abstract void addToToolBar(IPluginToolBar toolBar);
	public abstract void addToMenuBar(IPluginMenuBar menu);
	public abstract void addToOutputTab(JTabbedPane outputTab);
	public abstract String getName();
	public abstract void resize();
	public abstract boolean generateTextReport(PrintWriter out);
	public abstract int generatePdfReport(Document document, int chapterNb);
	public abstract HashMap<String, HashMap<String, String>> generateCode(String path, IProgressBarMonitor monitor);
	public abstract void skipToError(String error);
	public abstract void setSpecificCodeInputs();
	public abstract Object getSpecificTask(int typeTask, Object paramTask);
	public abstract void activatePlugin();
	public abstract void deactivatePlugin();

	/** Called when the project is loaded from path. */
	public void loadConfig(String path) {
	}

	/** Called when the project is saved to path. */
	public void saveConfig(String path) {
	}

	public void setParentPanel(JPanel parentPanel) { this.parentPanel = parentPanel; }

	public void setPluginError(boolean error) {
		if (MicroXplorer.getIMainFrame() != null) {
			MicroXplorer.getIMainFrame().showViewError(getName(), error);
		}
	}
}
