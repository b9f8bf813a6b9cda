package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): the TrustZone service, present when the MCU file enables
// TrustZone: its consistency rules and their status.

import java.util.LinkedHashMap;
import java.util.Map;

public class TZService {
	private final Map<String, String> rules = new LinkedHashMap<String, String>();

	/** Rule text to status, in file order. */
	public Map<String, String> getConsistencyRules() { return rules; }
}
