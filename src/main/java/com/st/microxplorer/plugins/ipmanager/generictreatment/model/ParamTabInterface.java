package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import java.awt.Component;

/**
 * An extra tab that an IP plug-in adds to its configuration panel (MainPanel.addTab). The panel
 * inserts it at its index and forwards the Apply, OK, Cancel and Reset actions to it.
 */
public interface ParamTabInterface {
	Component getUI();

	String getTabTitle();

	int getTabIndex();

	void apply();

	void save();

	void cancel();

	void restore();
}
