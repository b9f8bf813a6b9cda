package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): a third-party software pack added to the project; its
// folder may hold IP plug-ins under plugins/ip/.

import java.util.ArrayList;
import java.util.List;

public class ThirdPartySw extends Middleware {
	private String packName;
	private String description = "";
	private String dbPath;
	private final ArrayList<String> files = new ArrayList<String>();

	public ThirdPartySw(Mcu mcu, String instanceName, String name) {
		super(mcu, instanceName, name);
	}

	public String getPackName() { return packName; }
	public void setPackName(String packName) { this.packName = packName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	/** The pack's folder, ending with a separator. */
	public String getDbPath() { return dbPath; }
	public void setDbPath(String dbPath) { this.dbPath = dbPath; }
	/** The pack's files, as the MCU file lists them. */
	public ArrayList<String> getFiles() { return files; }
	public boolean isChecked(String mode) { return getModesSet().contains(mode); }
}
