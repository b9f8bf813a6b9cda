package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): a DMA controller and the DMA requests set on it.

import java.util.List;

public interface IDMAService {
	String getInstanceName();

	List<UserDMARequest> getRequests();
}
