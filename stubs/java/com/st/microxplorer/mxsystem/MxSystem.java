package com.st.microxplorer.mxsystem;

// Stand-in for the host program (the MCU configuration tool): the project singleton: the loaded MCU, the project
// properties, the user constants store, and the property-change support that carries every
// host event to the plug-ins.

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.util.UserConstant;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;

public class MxSystem {

	/** The project's active configuration (LP-BAM scenarios); none in the stand-in. */
	public static class ProjectConfigurator {
		public String getActiveConfig() {
			return "";
		}
	}

	private static final MxSystem instance = new MxSystem();
	private static boolean loadingIOC;

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final Properties properties = new Properties();
	private final ProjectConfigurator projectConfigurator = new ProjectConfigurator();
	private Mcu mcu;
	private UserConstant userConstant;

	public static MxSystem getMxSystem() { return instance; }
	public static Mcu getMxMcu() { return instance.mcu; }
	public static boolean isloadingIOC() { return loadingIOC; }

	public static void MxFirePropertyChange(String name, Object oldValue, Object newValue) {
		instance.firePropertyChange(name, oldValue, newValue);
	}

	public Mcu getMcu() { return mcu; }

	public void setMcu(Mcu mcu) {
		this.mcu = mcu;
		this.userConstant = new UserConstant(mcu);
	}

	public UserConstant getUserConstant() { return userConstant; }
	public Properties getProperties() { return properties; }
	public String getProperty(String key, String defaultValue) { return properties.getProperty(key, defaultValue); }
	public void setProperty(String key, String value) { properties.setProperty(key, value); }
	public boolean isLPBAMSupported() { return false; }
	public ProjectConfigurator getProjectConfigurator() { return projectConfigurator; }

	/** Opens (true) or closes (false) a batch of changes; the stand-in fires each change at once. */
	public void refreshing(boolean start) { }

	public void addPropertyChangeListener(PropertyChangeListener l) { support.addPropertyChangeListener(l); }
	public void removePropertyChangeListener(PropertyChangeListener l) { support.removePropertyChangeListener(l); }
	public void firePropertyChange(String name, Object oldValue, Object newValue) { support.firePropertyChange(name, oldValue, newValue); }
}
