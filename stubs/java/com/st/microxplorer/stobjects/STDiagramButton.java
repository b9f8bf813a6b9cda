package com.st.microxplorer.stobjects;

// Stand-in for the host program (the MCU configuration tool): a button of the block diagram.

import javax.swing.JButton;

public class STDiagramButton extends JButton {
	public STDiagramButton(String text) {
		super(text);
	}
}
