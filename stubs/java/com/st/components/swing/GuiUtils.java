// Stand-in for the maker's component library (com.st.components): small dialog helpers.
package com.st.components.swing;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class GuiUtils {

	private GuiUtils() {
	}

	/**
	 * Shows a modal option dialog (JOptionPane options for optionType) and returns the chosen
	 * option, e.g. JOptionPane.YES_OPTION, or JOptionPane.CLOSED_OPTION.
	 */
	public static int showOptionDialog(Component parent, Object message, String title, int optionType,
			int messageType, Icon icon) {
		return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, null, null);
	}
}
