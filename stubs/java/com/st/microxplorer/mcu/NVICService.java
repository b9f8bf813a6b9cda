package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): the interrupt controller IP and its interrupts.

import java.util.ArrayList;
import java.util.List;

public class NVICService extends IP {
	private final List<Interrupt> interrupts = new ArrayList<Interrupt>();

	public NVICService(Mcu mcu, String instanceName) {
		super(mcu, instanceName, "NVIC");
	}

	public List<Interrupt> getInterrupts() { return interrupts; }
}
