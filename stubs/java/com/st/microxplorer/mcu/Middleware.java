package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): a middleware IP, with the configuration files and
// library calls that its code generation uses.

import com.st.microxplorer.codegenerator.CodeInput;
import com.st.microxplorer.codegenerator.Config;
import com.st.microxplorer.codegenerator.RefConfigFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Middleware extends IP {
	private final List<RefConfigFile> refConfigFiles = new ArrayList<RefConfigFile>();
	private final List<Config> refConfigs = new ArrayList<Config>();
	private boolean codeInputListInitialized;

	public Middleware(Mcu mcu, String instanceName, String name) {
		super(mcu, instanceName, name);
	}

	public List<RefConfigFile> getListOfRefConfigFiles() { return refConfigFiles; }
	public List<Config> getListOfRefConfigs() { return refConfigs; }
	public void setCodeInputListInitialized(boolean initialized) { this.codeInputListInitialized = initialized; }

	/** Rebuilds the code inputs, one per configuration file, unless they are already built. */
	public void initializeCodeInputList(String path) {
		if (codeInputListInitialized) {
			return;
		}
		List<CodeInput> inputs = new ArrayList<CodeInput>();
		for (RefConfigFile file : refConfigFiles) {
			inputs.add(new CodeInput(new HashMap<String, List>(), file.getTemplate(), file.getFile().getFullName()));
		}
		setCodeInputList(inputs);
		codeInputListInitialized = true;
	}
}
