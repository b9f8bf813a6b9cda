package com.st.microxplorer.stobjects;

// Stand-in for the host program (the MCU configuration tool): shows the wait cursor on a window.

import java.awt.Component;
import java.awt.Cursor;

public class STCursor {
	public static void startWaitCursor(Component c) {
		if (c != null) {
			c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	public static void stopWaitCursor(Component c) {
		if (c != null) {
			c.setCursor(Cursor.getDefaultCursor());
		}
	}
}
