package com.st.microxplorer.codegenerator;

// Stand-in for the host program (the MCU configuration tool): a file a middleware generates, under a condition.

public class MwFile implements Cloneable {
	private String name;
	private String condition;

	public MwFile(String name, String condition) {
		this.name = name;
		this.condition = condition;
	}

	public String getFullName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCondition() { return condition; }
	public void setCondition(String condition) { this.condition = condition; }

	@Override
	public Object clone() {
		return new MwFile(name, condition);
	}
}
