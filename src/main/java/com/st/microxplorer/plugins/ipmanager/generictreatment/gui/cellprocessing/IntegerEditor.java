package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;

/**
 * Editor of the "integer" parameters: Decimal comes first in its popup menu, and values are
 * written in decimal until a mode is chosen.
 */
public class IntegerEditor extends NumberEditor {

	/**
	 * Instantiates a new integer editor.
	 */
	public IntegerEditor() {
		super(false);
	}
}
