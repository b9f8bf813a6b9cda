package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;

/**
 * Editor of the "decimal" parameters: Decimal comes first in its popup menu, and values are
 * written in decimal until a mode is chosen.
 */
public class DecimalEditor extends NumberEditor {

	/**
	 * Instantiates a new decimal editor.
	 */
	public DecimalEditor() {
		super(false);
	}
}
