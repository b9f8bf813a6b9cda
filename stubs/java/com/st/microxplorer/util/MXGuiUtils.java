package com.st.microxplorer.util;

// Stand-in for the host program (the MCU configuration tool): the application icon (a blank placeholder).

import com.st.microxplorer.customgui.IconsList;

import javax.swing.Icon;

public class MXGuiUtils {
	public static Icon getApplicationIcon() {
		return IconsList.ConfigOK.getIcon(32);
	}
}
