package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import java.util.ArrayList;

/**
 * Permits to store value and context of a user constant */
public class UserConstantParam {

	/** The value of the user constant **/
	private String userConstValue;

	/** The context list of the user constant **/
	private ArrayList<String> userConstListContext = new ArrayList<String>();

	/**
	 * Getter for userConstValue field
	 * 
	 * @return userConstValue
	 */
	public String getUserConstValue() {
		return userConstValue;
	}

	/**
	 * Setter for the userConstValue field
	 * 
	 * @param userValue New value for field
	 */
	public void setUserConstValue(final String userValue) {
		this.userConstValue = userValue;
	}

	/**
	 * Getter for userConstListContext ArrayList field
	 * 
	 * @return userConstListContext
	 */
	public ArrayList<String> getUserConstListContext() {
		// Returns the live list, so changes made by callers affect this object.
		return userConstListContext;
	}

	/**
	 * Setter for the userConstListContext ArrayList field
	 * 
	 * @param f New value for field
	 */
	public void setUserConstListContext(final ArrayList<String> f) {
		// Stores the given list itself, not a copy; a null list makes later add and clean calls
		// throw.
		this.userConstListContext = f;
	}

	/**
	 * Add a new context to the userConstListContext ArrayList field
	 * 
	 * @param f Context to add
	 */
	public void addContextUserConst(final String f) {
		userConstListContext.add(f);
	}
	/**
	 * Clean all element  the ArrayList field
	 * 
	 */
	public void cleanContextUserConst() {
		userConstListContext.clear();
	}
}
