package com.st.microxplorer.mcu.rtos;

// Stand-in for the host program (the MCU configuration tool): knows the RTOS middleware of the MCU file, which the
// host configures with its own panel.

import com.st.microxplorer.mcu.IP;

import java.util.ArrayList;
import java.util.List;

public class RtosManager {
	private String rtosInstance;
	private final List<String> tasks = new ArrayList<String>();

	public void setRtosInstance(String rtosInstance) { this.rtosInstance = rtosInstance; }
	public List<String> getTasks() { return tasks; }

	/** True for the RTOS middleware while it is used. */
	public boolean isActiveConfigurableRtos(IP ip) {
		return ip != null && ip.getInstanceName().equals(rtosInstance) && ip.isUsed();
	}
}
