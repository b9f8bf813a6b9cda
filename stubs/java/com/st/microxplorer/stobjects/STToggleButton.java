package com.st.microxplorer.stobjects;

// Stand-in for the host program (the MCU configuration tool): the host's toggle button.

import javax.swing.JToggleButton;

public class STToggleButton extends JToggleButton {
	public STToggleButton(String text) {
		super(text);
	}
}
