package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): a named flag that stands for a parameter holding a
// given value; conditions of other parameters name it.

import com.st.microxplorer.util.IMXSemaphore;

public class RefParameterSemaphore implements IMXSemaphore {
	private final String name;
	private final String valueToMatch;

	public RefParameterSemaphore(Mcu mcu, IP ip, String name, RefParameter parameter, String valueToMatch) {
		this.name = name;
		this.valueToMatch = valueToMatch;
	}

	public String getName() { return name; }
	public String getValueToMatch() { return valueToMatch; }
}
