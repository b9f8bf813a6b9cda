package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.LookAndFeelTweaks;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;

/**
 * Text field editor of a CRC polynomial written like "X7+X3+X0". The value is the number of the
 * polynomial: bit i is set for each term Xi, so "X7+X3+X0" is 137.
 */
public class PolynomialEditor extends AbstractPropertyEditor {

	/** One term: X followed by its power, "X" alone (power 1) or "1" (power 0). */
	private static final Pattern TERM = Pattern.compile("[xX](\\d+)?|1");

	/** Highest power a value can hold. */
	private static final int MAX_POWER = 62;

	/** The text field, the editor component. */
	private final JTextField textField;

	/**
	 * Instantiates a new polynomial editor.
	 */
	public PolynomialEditor() {
		textField = new JTextField();
		textField.setBorder(LookAndFeelTweaks.EMPTY_BORDER);
		editor = textField;
	}

	/**
	 * Gets the number of the polynomial written in the field.
	 *
	 * @return the number (a Long), or the text itself when it is not a polynomial
	 */
	@Override
	public Object getValue() {
		String text = textField.getText().trim();
		Long value = toNumber(text);
		return value != null ? value : text;
	}

	/**
	 * Shows a polynomial.
	 *
	 * @param value
	 *            its number (a Number or a String holding one), "" or null for an empty field
	 */
	@Override
	public void setValue(Object value) {
		if (value instanceof Number) {
			textField.setText(toText(((Number) value).longValue()));
		} else if (value == null || value.toString().trim().isEmpty()) {
			textField.setText("");
		} else {
			try {
				textField.setText(toText(Long.parseLong(value.toString().trim())));
			} catch (NumberFormatException e) {
				textField.setText(value.toString());
			}
		}
	}

	/**
	 * Writes the polynomial of a number, highest term first, e.g. "X7+X3+X0" for 137.
	 *
	 * @param value
	 *            the number
	 * @return the polynomial, "" for 0
	 */
	public static String toText(long value) {
		StringBuilder text = new StringBuilder();
		for (int power = 63; power >= 0; power--) {
			if ((value & (1L << power)) != 0) {
				if (text.length() > 0) {
					text.append('+');
				}
				text.append('X').append(power);
			}
		}
		return text.toString();
	}

	/**
	 * Reads a polynomial such as "X7+X3+X0".
	 *
	 * @param text
	 *            the polynomial
	 * @return its number, null when the text is not a polynomial
	 */
	public static Long toNumber(String text) {
		String polynomial = text.replaceAll("\\s", "");
		if (polynomial.isEmpty()) {
			return null;
		}
		long value = 0;
		for (String term : polynomial.split("\\+", -1)) {
			Matcher matcher = TERM.matcher(term);
			if (!matcher.matches()) {
				return null;
			}
			int power;
			if (term.equals("1")) {
				power = 0;
			} else if (matcher.group(1) == null) {
				power = 1;
			} else {
				try {
					power = Integer.parseInt(matcher.group(1));
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if (power > MAX_POWER) {
				return null;
			}
			value |= 1L << power;
		}
		return value;
	}
}
