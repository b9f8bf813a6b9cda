package packs.demosensor;

// Stand-in for outside code: the IP plug-in that the sample's third-party pack ships (its
// plugins/ip/ folder names this class). It serves the pack's IP: one template per qualifying
// context, and the pack's files as toolchain settings.

import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugin.IProgressBarMonitor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;

public class DemoSensorPlugin extends IPUIPlugin {

	public DemoSensorPlugin() {
		setIpMatch("X-CUBE-DEMOSENSOR");
	}

	@Override
	public Component getUI() {
		return new MainPanel(this, new ParamManager(getIP()));
	}

	@Override
	public void setSpecificCodeInput() {
		addTemplate(new HashMap<String, List>(), "sensor_conf.h.ftl", "sensor_conf.h");
	}

	@Override
	public HashMap<String, HashMap<String, String>> generateCode(String path, IProgressBarMonitor monitor) {
		HashMap<String, String> others = new HashMap<String, String>();
		others.put("Defines", "USE_DEMO_SENSOR");
		return generateHashMapSettings(((ThirdPartySw) getIP()).getFiles(), others);
	}
}
