package com.st.microxplorer.plugins.ipmanager.util;

import com.st.microxplorer.codegenerator.LibMethod;
import com.st.microxplorer.mcu.RefParameter;

import java.util.List;

/**
 * Describes what is needed to duplicate the tab or group of an I/O pin: the origin parameters and
 * methods, the base names used to build new names, and the reference tab, group, method and conf
 * file.
 */
public interface DuplicationUtils {

	/*
	 * @return A list that contains all the parameters originating from a I/O pin
	 */
	public List<RefParameter> getAllRefParamOriginTab();
	
	
	/**
	 * Returns the parameters of the origin group, alongside the tab-level list above.
	 */
	public List<RefParameter> getAllRefParamOriginGroup();
	/*
	 * @return A list that contains all the methods specific to a I/O pin
	 */
	public List<LibMethod> getAllLibMethodOriginTab();
	
	
	/*
	 * @return The number of parameters existing at the origin
	 */
	public Integer getInitialNumber();
	
	/*
	 * @return The ID or the I/O pin
	 */
	public String getID();
	
	/*
	 * @return The base name for each tab of I/O pin - Example : For MC_IO in Power Stage, the name is "MC_IO" (incrementation then)
	 */
	public String getTabNameBase();
	
	/*
	 * @return The base name for each group of parameters
	 */
	public String getGroupBaseName();
	
	/*
	 * @return The base name for each parameter RefParameter object in the group.
	 */
	public String getGroupParamNameBase();
	
	/*
	 * @return The visible base group name which appears in the tab.
	 */
	public String getGroupBaseNameVisible();
	
	/*
	 * @param tabName The name of the tab
	 * @return The displayed tab name (with white space - Example : MDE_ShortCircuit1 --> MDE Short Circuit)
	 */
	public String getDisplayedTabName(String tabName);
	
	/*
	 * @return The Tab Name that serves as reference in the case of the duplication. The value is empty if the tab duplicated is the current tab.
	 */
	public String getTabNameRef();

	/*
	 * @return The group name of reference (only for global i/o pin duplication) in the case of the duplication, otherwise it is empty.
	 */
	public String getGroupNameRef();

	/*
	 * @return The mode which is duplicated
	 */
	public String getDuplicatedTabMode();

	/*
	 * @return The method name that contains the key information
	 */
	public String getMethodNameBase();

	/*
	 * @return The method name reference that serves to generate other methods.
	 */
	public String getMethodNameref();

	/*
	 * @return The tab name of the last tab in the specified mode
	 */
	public String getLatestTab();

	/*
	 * @return The conf file associated to this duplication or null if not applicable
	 */
	public List<String> getRefConfigFile();
	
	/*
	 * @return The name of the conf file that contains the reference parameter. This file will be duplicated.
	 */
	public String getRefConfig();
	
	/*
	 * @return True if the conf file associated to this duplication must be duplicated, false otherwise
	 */
	public boolean isRefConfigFileMustBeDuplicated();
	
	/*
	 * @return a boolean indicating whether the method is for ZigBee or PDM to PCM instance
	 */
	public boolean isMethodForZigBeeOrPdmToPcm();

}
