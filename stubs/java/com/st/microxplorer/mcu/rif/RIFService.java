package com.st.microxplorer.mcu.rif;

// Stand-in for the host program (the MCU configuration tool): the resource isolation service: the RIF-aware IPs.

import java.util.ArrayList;
import java.util.List;

public class RIFService {
	public List<String> listRifAwareIps = new ArrayList<String>();
}
