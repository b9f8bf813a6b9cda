package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): the contexts an IP is assigned to.

import java.util.ArrayList;

public class ContextAllowed {
	private final ArrayList<Context> contexts = new ArrayList<Context>();

	public ArrayList<Context> getContextsContainingIP() { return contexts; }

	/** The short name of the only context holding the IP, "" when it is in none or several. */
	public String getUniqueContextShortName() {
		return contexts.size() == 1 ? contexts.get(0).getShortName() : "";
	}
}
