package com.st.microxplorer.plugins.ipmanager.util;
// SKELETON - to be replaced
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import java.util.List;
public class ExternalApplication {
	public ExternalApplication() {}
	public ExternalApplication(MainPanel p) {}
	public int getIdFromTabName(String t) { return 0; }
	public boolean isExtAppliTab(String t) { return false; }
	public boolean isParamAppliFullName(String n) { return false; }
	public void saveInJavaPreferences(List<Parameter> l) {}
	public void configureExternalAppli(IpParametersView v, IP ip, int id) {}
}
