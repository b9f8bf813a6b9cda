package com.st.microxplorer.codegenerator;

// Stand-in for the host program (the MCU configuration tool): one argument of a library call or a configuration
// file, bound to a parameter and a variable; it may hold sub-arguments.

import java.util.ArrayList;
import java.util.List;

public class Argument {
	private String name;
	private String parameterName;
	private String variableName;
	private final List<Argument> arguments = new ArrayList<Argument>();

	public Argument(String name, String parameterName, String variableName) {
		this.name = name;
		this.parameterName = parameterName;
		this.variableName = variableName;
	}

	/** A deep copy. */
	public Argument(Argument other) {
		this(other.name, other.parameterName, other.variableName);
		for (Argument sub : other.arguments) {
			arguments.add(new Argument(sub));
		}
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getParameterName() { return parameterName; }
	public void setParameterName(String parameterName) { this.parameterName = parameterName; }
	public String getVariableName() { return variableName; }
	public void setVariableName(String variableName) { this.variableName = variableName; }
	public List<Argument> getArgument() { return arguments; }

	@Override
	public String toString() {
		return name;
	}
}
