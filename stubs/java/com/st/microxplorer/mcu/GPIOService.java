package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): the GPIO service IP; the mapped pins are the MCU's.

public class GPIOService extends IP {
	public GPIOService(Mcu mcu, String instanceName) {
		super(mcu, instanceName, "GPIO");
	}
}
