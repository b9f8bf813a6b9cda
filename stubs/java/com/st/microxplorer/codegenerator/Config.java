package com.st.microxplorer.codegenerator;

// Stand-in for the host program (the MCU configuration tool): one configuration of a middleware: its library calls
// and the configuration files it generates.

import java.util.ArrayList;
import java.util.List;

public class Config {
	private final String name;
	private final List<LibMethod> libMethods = new ArrayList<LibMethod>();
	private final List<String> configFiles = new ArrayList<String>();

	public Config(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	/** A copy of the list of calls. */
	public List<LibMethod> getALLCalledLibMethod() { return new ArrayList<LibMethod>(libMethods); }
	public void addLibMethod(List<LibMethod> methods) { libMethods.addAll(methods); }
	public void removeLibMethod(List<LibMethod> methods) { libMethods.removeAll(methods); }
	public List<String> getConfigFileList() { return configFiles; }
}
