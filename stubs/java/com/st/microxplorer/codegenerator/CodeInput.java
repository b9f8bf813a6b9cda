package com.st.microxplorer.codegenerator;

// Stand-in for the host program (the MCU configuration tool): one template to render into one output file.

import java.util.List;
import java.util.Map;

public class CodeInput {
	private final Map<String, List> data;
	private final String template;
	private final String output;

	public CodeInput(Map<String, List> data, String template, String output) {
		this.data = data;
		this.template = template;
		this.output = output;
	}

	public Map<String, List> getData() { return data; }
	public String getTemplate() { return template; }
	public String getOutput() { return output; }

	@Override
	public String toString() {
		return template + " -> " + output;
	}
}
