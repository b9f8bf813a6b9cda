package com.st.microxplorer.codegenerator;

// Stand-in for the host program (the MCU configuration tool): the code generator's project settings and the
// per-IP state it is handed; the generation itself is the host's and is not rebuilt.

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;

import java.util.LinkedHashMap;
import java.util.Map;

public class CodeGenerator {

	/** The project's settings: its workspace folder. */
	public static class ProjectSettings {
		private String workSpace = "";

		public String getWorkSpace() { return workSpace; }
		public void setWorkSpace(String workSpace) { this.workSpace = workSpace; }
	}

	private static final ProjectSettings projectSettings = new ProjectSettings();
	private static final Map<String, String> ipStates = new LinkedHashMap<String, String>();

	public static ProjectSettings getProjectSettings() { return projectSettings; }

	/** True when the MCU's GFXMMU IP is used in the context. */
	public static boolean isGFXMMUUsed(String context) {
		IP gfxmmu = MxSystem.getMxMcu().getIP("GFXMMU");
		if (gfxmmu != null && gfxmmu.isUsed()) {
			for (Context c : gfxmmu.getContextAllowed().getContextsContainingIP()) {
				if (c.getName().equals(context)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Tells the generator a new project starts; the stand-in generates nothing. */
	public static void setflagStartProj(boolean flag) { }

	/** Marks an instance whose generated code must be written again; the stand-in generates nothing. */
	public static void addRestInstance(String instance) { }

	/** The configuration state of each IP, as the block diagram hands it for generation. */
	public static Map<String, String> getIpStates() { return ipStates; }
}
