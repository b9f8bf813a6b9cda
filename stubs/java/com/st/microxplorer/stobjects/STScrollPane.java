package com.st.microxplorer.stobjects;

// Stand-in for the host program (the MCU configuration tool): the host's scroll pane.

import java.awt.Component;

import javax.swing.JScrollPane;

public class STScrollPane extends JScrollPane {
	public STScrollPane() {
	}

	public STScrollPane(Component view) {
		super(view);
	}
}
