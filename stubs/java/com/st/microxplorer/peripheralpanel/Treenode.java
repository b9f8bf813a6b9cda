package com.st.microxplorer.peripheralpanel;

// Stand-in for the host program (the MCU configuration tool): a node of the host's peripheral tree.

public class Treenode {
	public Treenode(String type, String label) {
	}
}
