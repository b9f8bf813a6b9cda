package com.st.microxplorer.plugins.ipmanager.pluginmanagement;
// SKELETON - to be replaced
import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.st.microxplorer.plugin.IProgressBarMonitor;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import javax.swing.JPanel;
public class IpPluginManagement {
	public IpPluginManagement(JPanel p) {}
	public static List<IPUIPlugin> getListOfPluginIP() { return null; }
	public static void registerViewForDebug(Class c, String m) {}
	public void addPlugins(File f, boolean b) {}
	public void createSplitePane() {}
	public Component getSplitePane() { return null; }
	public BlockDiagram getSystemViewPanel() { return null; }
	public Component getipConfPanel(String n) { return null; }
	public void updateAllDiagram() {}
	public void deactivateDiagram() {}
	public HashMap<String, HashMap<String, String>> generateCode(String p, IProgressBarMonitor m) { return null; }
	public void setSpecificCodeInputs() {}
	public void getOverviewsReport(Chapter c, Document d) {}
}
