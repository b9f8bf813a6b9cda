package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;

/**
 * Editor of the "hexadecimal" parameters: Hexadecimal comes first in its popup menu, and values
 * are written in hexadecimal until a mode is chosen.
 */
public class HexaDecimalEditor extends NumberEditor {

	/**
	 * Instantiates a new hexadecimal editor.
	 */
	public HexaDecimalEditor() {
		super(true);
	}
}
