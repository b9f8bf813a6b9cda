package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): a DMA controller IP: the parameters every request has,
// and the requests of the other IPs.

import java.util.ArrayList;
import java.util.List;

public class DMAService extends IP implements IDMAService {
	private final List<RefParameter> requestParameters = new ArrayList<RefParameter>();
	private final List<UserDMARequest> requests = new ArrayList<UserDMARequest>();

	public DMAService(Mcu mcu, String instanceName, String name) {
		super(mcu, instanceName, name);
	}

	public List<RefParameter> getRequestParameters() { return requestParameters; }

	@Override
	public List<UserDMARequest> getRequests() { return requests; }
}
