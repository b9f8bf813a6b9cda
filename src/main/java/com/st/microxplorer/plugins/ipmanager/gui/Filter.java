package com.st.microxplorer.plugins.ipmanager.gui;

import java.io.Serializable;

/**
 * Filter of one category of the system view: the name of the category and whether its group is
 * shown.<br>
 * The filters are saved with the project, so only java types are kept inside.
 */
public class Filter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Name of the category (group of IPs)
	 */
	private String name;

	/**
	 * True when the group of the category is shown
	 */
	private boolean shown;

	/**
	 * Constructor
	 * @param name name of the category
	 * @param shown true when the group of the category is shown
	 */
	public Filter(String name, boolean shown) {
		this.name = name;
		this.shown = shown;
	}

	/**
	 * Copy constructor
	 * @param filter filter to copy
	 */
	public Filter(Filter filter) {
		this(filter.name, filter.shown);
	}

	/**
	 * @return the name of the category
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return true when the group of the category is shown
	 */
	public boolean isShown() {
		return shown;
	}

	/**
	 * @param shown true to show the group of the category
	 */
	public void setShown(boolean shown) {
		this.shown = shown;
	}
}
