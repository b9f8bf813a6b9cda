package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;

import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the value of a parameter as its editor shows it (a number as it is written, so in
 * hexadecimal when the current value is written in hexadecimal; a polynomial as "X7+X3+X0"). An
 * invalid value is shown in red.
 */
public class NumberCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/** Color of an invalid value. */
	private static final Color INVALID_COLOR = Color.RED;

	/** The parameter whose value is rendered. */
	private final Parameter parameter;

	/**
	 * Instantiates a new renderer.
	 *
	 * @param parameter
	 *            the parameter whose value is rendered
	 */
	public NumberCellRenderer(Parameter parameter) {
		this.parameter = parameter;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setText(getDisplayText(value));
		if (!parameter.hasValidValue()) {
			setForeground(INVALID_COLOR);
			setToolTipText(parameter.getCurrentValueComment() + " is not a valid value");
		} else {
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			setToolTipText(null);
		}
		return this;
	}

	/** The text of the value as the parameter's editor shows it. */
	private String getDisplayText(Object value) {
		if (value == null || parameter.isSubtitleType()) {
			return "";
		}
		String text = value.toString();
		if ((parameter.isPolynomialType() || parameter.isPolynomialOddType()) && parameter.getHasCheck()) {
			try {
				return PolynomialEditor.toText(Long.parseLong(text.trim()));
			} catch (NumberFormatException e) {
				return text;
			}
		}
		return text;
	}
}
