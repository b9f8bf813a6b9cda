package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

/**
 * Configuration states of an IP, as its button in the system view shows them.<br>
 * The values are the strings that the plug-ins and the parameter managers compute.
 */
public interface ButtonStateConstants {
	/**
	 * The IP has no mode set
	 */
	String NOT_USED = "NOT_USED";
	/**
	 * A parameter of the IP has no value, or a shared component is not configured
	 */
	String NOT_CONFIGURED = "NOT_CONFIGURED";
	/**
	 * Every parameter of the IP holds a valid value
	 */
	String CONFIGURED = "CONFIGURED";
	/**
	 * A parameter of the IP holds an invalid value
	 */
	String ERROR = "Error";
}
