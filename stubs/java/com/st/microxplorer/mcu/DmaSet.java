package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): the MCU's DMA controllers.

import java.util.ArrayList;
import java.util.List;

public class DmaSet {
	private final List<IDMAService> services = new ArrayList<IDMAService>();

	public List<IDMAService> getDMAServiceList() { return services; }
}
