package com.st.microxplorer.customgui;

// Stand-in for the host program (the MCU configuration tool): scales sizes for the screen (1:1 here).

public class STGuiConst {
	public static int resizeInt(double size) {
		return (int) Math.round(size);
	}
}
