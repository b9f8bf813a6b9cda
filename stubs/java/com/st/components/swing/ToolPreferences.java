// Stand-in for the maker's component library (com.st.components): the tool's user preferences,
// key/value strings kept across runs in a java.util.prefs node.
package com.st.components.swing;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ToolPreferences {

	static final Logger log = LogManager.getLogger(ToolPreferences.class.getName());

	/** System property naming another preferences node (e.g. for tests). */
	public static final String NODE_PROPERTY = "toolPreferences.node";
	private static final String DEFAULT_NODE = "com/st/microxplorer";

	private static ToolPreferences instance;

	private final Preferences node;

	private ToolPreferences(Preferences node) {
		this.node = node;
	}

	/** The shared instance, on the node named by toolPreferences.node or the tool's own node. */
	public static synchronized ToolPreferences getPreferencesAccessor() {
		if (instance == null) {
			String name = System.getProperty(NODE_PROPERTY, DEFAULT_NODE);
			instance = new ToolPreferences(Preferences.userRoot().node(name));
		}
		return instance;
	}

	/** The stored value of key, or defaultValue when there is none (or the key is not valid). */
	public String readString(String key, String defaultValue) {
		try {
			return node.get(key, defaultValue);
		} catch (IllegalArgumentException | IllegalStateException e) {
			log.warn("Cannot read preference " + key + ": " + e.getMessage());
			return defaultValue;
		}
	}

	/** Stores value under key; a null value removes the key. */
	public void writeString(String key, String value) {
		try {
			if (value == null) {
				node.remove(key);
			} else {
				node.put(key, value);
			}
			node.flush();
		} catch (IllegalArgumentException | IllegalStateException | BackingStoreException e) {
			log.warn("Cannot write preference " + key + ": " + e.getMessage());
		}
	}
}
