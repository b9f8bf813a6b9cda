package com.st.microxplorer.codegenerator;

// Stand-in for the host program (the MCU configuration tool): a configuration file of a middleware: its template,
// the generated file and the arguments it takes from the parameters.

import java.util.ArrayList;
import java.util.List;

public class RefConfigFile {
	private final String name;
	private final String template;
	private final MwFile file;
	private final List<Argument> arguments;

	public RefConfigFile(String name, String template, MwFile file, List<Argument> arguments) {
		this.name = name;
		this.template = template;
		this.file = file;
		this.arguments = new ArrayList<Argument>(arguments);
	}

	public String getName() { return name; }
	public String getTemplate() { return template; }
	public MwFile getFile() { return file; }
	public List<Argument> getArguments() { return arguments; }
	public void addArgument(Argument argument) { arguments.add(argument); }
	public void deleteArgument(Argument argument) { arguments.remove(argument); }

	@Override
	public String toString() {
		return name;
	}
}
