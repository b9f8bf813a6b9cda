package packs.demosensor;

// Stand-in for outside code: the IP plug-in that the sample's third-party pack ships (its
// plugins/ip/ folder names this class). It serves the pack's IP: its panel with a tab listing the
// pack's files, one template per qualifying context, and the pack's files as toolchain settings.

import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugin.IProgressBarMonitor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamTabInterface;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

public class DemoSensorPlugin extends IPUIPlugin {

	public DemoSensorPlugin() {
		setIpMatch("X-CUBE-DEMOSENSOR");
	}

	@Override
	public Component getUI() {
		MainPanel panel = new MainPanel(this, new ParamManager(getIP()));
		panel.addTab(new ParamTabInterface() {
			public Component getUI() { return new JScrollPane(new JList<String>(((ThirdPartySw) getIP()).getFiles().toArray(new String[0]))); }
			public String getTabTitle() { return "Pack Files"; }
			public int getTabIndex() { return 1; }
			public void apply() { }
			public void save() { }
			public void cancel() { }
			public void restore() { }
		});
		return panel;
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
