package com.st.microxplorer.codegenerator;

// Stand-in for the host program (the MCU configuration tool): a library call of a middleware's configuration.

import java.util.ArrayList;
import java.util.List;

public class LibMethod {
	private final String name;
	private final List<Argument> arguments = new ArrayList<Argument>();

	public LibMethod(String name, List<Argument> arguments) {
		this.name = name;
		this.arguments.addAll(arguments);
	}

	public List<Argument> getArguments() { return arguments; }

	/** A copy with copies of the arguments. */
	public LibMethod newLibMethod() {
		List<Argument> copies = new ArrayList<Argument>();
		for (Argument a : arguments) {
			copies.add(new Argument(a));
		}
		return new LibMethod(name, copies);
	}

	@Override
	public String toString() {
		return name + arguments;
	}
}
