package com.st.microxplorer.codegenerator;

// Stand-in for the host program (the MCU configuration tool): the code generator's project settings and the
// per-IP state it is handed; the generation itself is the host's and is not rebuilt.

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CodeGenerator {

	/** The project's settings: its workspace folder. */
	public static class ProjectSettings {
		private String workSpace = "";

		public String getWorkSpace() { return workSpace; }
		public void setWorkSpace(String workSpace) { this.workSpace = workSpace; }
	}

	private static final ProjectSettings projectSettings = new ProjectSettings();
	private static final Set<String> gfxmmuContexts = new LinkedHashSet<String>();
	private static final Map<String, String> ipStates = new LinkedHashMap<String, String>();

	public static ProjectSettings getProjectSettings() { return projectSettings; }

	/** True when the context uses the GFXMMU (contexts are named with setGFXMMUUsed). */
	public static boolean isGFXMMUUsed(String context) { return gfxmmuContexts.contains(context); }
	public static void setGFXMMUUsed(String context, boolean used) {
		if (used) gfxmmuContexts.add(context); else gfxmmuContexts.remove(context);
	}

	/** Tells the generator a new project starts; the stand-in generates nothing. */
	public static void setflagStartProj(boolean flag) { }

	/** Marks an instance whose generated code must be written again; the stand-in generates nothing. */
	public static void addRestInstance(String instance) { }

	/** The configuration state of each IP, as the block diagram hands it for generation. */
	public static Map<String, String> getIpStates() { return ipStates; }
}
