package com.st.microxplorer.plugin;

// Stand-in for the host program (the MCU configuration tool): the main window's ribbon as a view sees it.

public interface IPluginRibbonBar {
}
