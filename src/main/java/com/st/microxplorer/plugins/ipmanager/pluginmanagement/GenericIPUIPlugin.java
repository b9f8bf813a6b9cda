package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;

import java.awt.Component;

/**
 * Generic IP plug-in: it serves every IP that has no specific plug-in, with the generic
 * parameter sheet.
 */
public class GenericIPUIPlugin extends IPUIPlugin {

	/**
	 * Constructor
	 */
	public GenericIPUIPlugin() {
		setIpMatch(".*");
	}

	@Override
	public Component getUI() {
		return new MainPanel(this, new ParamManager(getIP()));
	}
}
