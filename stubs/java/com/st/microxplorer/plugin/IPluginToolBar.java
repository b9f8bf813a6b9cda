package com.st.microxplorer.plugin;

// Stand-in for the host program (the MCU configuration tool): the main window's tool bar area, where a view adds its
// own tool bar.

import javax.swing.JToolBar;

public interface IPluginToolBar {
	void addCustomToolBar(JToolBar toolBar, int position);
}
