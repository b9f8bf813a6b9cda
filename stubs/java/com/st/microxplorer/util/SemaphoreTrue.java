package com.st.microxplorer.util;

// Stand-in for the host program (the MCU configuration tool): a flag that always holds.

public class SemaphoreTrue implements IMXSemaphore {
	public SemaphoreTrue(String name) {
	}
}
