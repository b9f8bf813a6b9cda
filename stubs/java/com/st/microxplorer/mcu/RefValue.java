package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): a possible value of a parameter as a mode lists it.

public class RefValue {
	private final String value;

	public RefValue(String value) {
		this.value = value;
	}

	public String getValue() { return value; }
}
