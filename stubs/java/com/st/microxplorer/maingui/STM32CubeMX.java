package com.st.microxplorer.maingui;

// Stand-in for the host program (the MCU configuration tool): gives the main window.

import java.awt.Window;

public class STM32CubeMX {
	public static Window getMainFrame() {
		return MicroXplorer.getIMainFrame();
	}
}
