package com.st.microxplorer.codegenerator;

// Stand-in for the host program (the MCU configuration tool): one template to render into one output file.

import java.util.List;
import java.util.Map;

public class CodeInput {
	private final String template;
	private final String output;

	public CodeInput(Map<String, List> data, String template, String output) {
		this.template = template;
		this.output = output;
	}

	@Override
	public String toString() {
		return template + " -> " + output;
	}
}
