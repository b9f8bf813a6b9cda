package com.st.microxplorer.peripheralpanel;

// Stand-in for the host program (the MCU configuration tool): the host's peripheral tree (modes of the IPs). It is
// part of another view of the host; here it only takes its root and refreshes nothing.

public class PeripheralTree {
	public PeripheralTree(Treenode root) {
	}

	public void updateModes() {
	}
}
