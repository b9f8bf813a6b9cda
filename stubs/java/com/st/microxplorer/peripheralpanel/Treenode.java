package com.st.microxplorer.peripheralpanel;

// Stand-in for the host program (the MCU configuration tool): a node of the host's peripheral tree.

public class Treenode {
	private final String type;
	private final String label;

	public Treenode(String type, String label) {
		this.type = type;
		this.label = label;
	}
}
