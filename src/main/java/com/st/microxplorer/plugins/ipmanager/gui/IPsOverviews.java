package com.st.microxplorer.plugins.ipmanager.gui;
// SKELETON - to be replaced
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JPanel;
public class IPsOverviews extends JPanel {
	public IPsOverviews(BlockDiagram d, Mcu m, List<IP> ips, List<String> used, List<IPUIPlugin> plugins, ArrayList<String> views, String typeView) {}
	public void DisplayView(String t, boolean f) {}
	public void checkBlockDiagramState() {}
	public void createListIPPerColumn() {}
	public List<String> getErrorIpStatesList() { return null; }
	public List<String> getErrorIpsList() { return null; }
	public List<Filter> getListFilters() { return null; }
	public ArrayList<Filter> getListSavedFilters() { return null; }
	public Map<String, IPUIPlugin> getinitialIpAndItsPlugin() { return null; }
	public Map<String, IPUIPlugin> getipAndItsPlugin() { return null; }
	public void ghatherIpErrorStates() {}
	public void mapIpsWithPlugins() {}
	public void refresh() {}
	public void resetListFilters() {}
	public void saveListFiltersCategoryStatus() {}
	public void saveListSavedFilters() {}
	public void setConfigState(String n) {}
	public void setCurrentIpName(String n) {}
	public void setIPUsed(List<String> l) {}
	public void setIpsList(List<IP> l) {}
	public void setListFilters() {}
	public void setListOfPluginIP(List<IPUIPlugin> l) {}
	public void setListSavedFilters() {}
	public void setListSavedFiltersInIoc(ArrayList<Filter> l) {}
	public void setListViews(ArrayList<String> l) {}
	public void setTypeView(String t) {}
	public void setUsedIps(List<String> l) {}
	public void updateAllDiagram() {}
	public void updateBtnsStatus(String n, String s) {}
	public void updateDiagram(String n) {}
	public void updateIpsStatusForCodeGeneration() {}
}
