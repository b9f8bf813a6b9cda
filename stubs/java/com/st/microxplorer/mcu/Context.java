package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): one execution context of the MCU (a core or a
// secure/non-secure world): its name, short name, code generation type and security.

public class Context {
	private final String name;
	private final String shortName;
	private final String genType;
	private final boolean secure;

	public Context(String name, String shortName, String genType, boolean secure) {
		this.name = name;
		this.shortName = shortName;
		this.genType = genType;
		this.secure = secure;
	}

	public String getName() { return name; }
	public String getShortName() { return shortName; }
	public String getGenType() { return genType; }
	public boolean isSecure() { return secure; }

	@Override
	public String toString() {
		return name;
	}
}
