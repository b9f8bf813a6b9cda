package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.LookAndFeelTweaks;
import com.st.components.swing.GuiUtils;
import com.st.microxplorer.util.MXGuiUtils;

import java.math.BigInteger;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Text field editor of an "array" parameter: a given number of elements of one type, written in
 * one base (16: "0x..") and split by a separator, e.g. "0x10,0x20,0x30". A text with another
 * number of elements or with a bad element is refused: the old value stays.
 */
public class ArrayEditor extends AbstractPropertyEditor {

	/** Logger. */
	static final Logger log = LogManager.getLogger(ArrayEditor.class.getName());

	private static final Pattern DECIMAL_INTEGER = Pattern.compile("[+-]?\\d+");
	private static final Pattern HEXA_INTEGER = Pattern.compile("0[xX][0-9a-fA-F]+");
	private static final Pattern DECIMAL_NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	/** Number of elements, -1 when not given. */
	private final int size;

	/** Type of the elements: integer, hexadecimal, double or string. */
	private final String elementType;

	/** Separator of the elements. */
	private final String separator;

	/** Base of the integer elements: 10 or 16. */
	private final int base;

	/** Name of the parameter, for the messages. */
	private final String comment;

	private final JTextField textField;

	/** The value set last, which stays when a text is refused. */
	private String lastValue = "";

	/**
	 * Instantiates a new array editor.
	 *
	 * @param size
	 *            the number of elements
	 * @param elementType
	 *            the type of the elements (integer, hexadecimal, double, string)
	 * @param separator
	 *            the separator of the elements, "," when null or empty
	 * @param base
	 *            the base of integer elements, "16" or "10" (the default)
	 * @param comment
	 *            the name of the parameter, used in the messages
	 */
	public ArrayEditor(String size, String elementType, String separator, String base, String comment) {
		this.size = toInt(size, -1);
		this.elementType = elementType == null ? "integer" : elementType.trim();
		this.separator = (separator == null || separator.isEmpty()) ? "," : separator;
		this.base = toInt(base, 10);
		this.comment = comment;
		textField = new JTextField();
		textField.setBorder(LookAndFeelTweaks.EMPTY_BORDER);
		textField.setToolTipText(getFormatText());
		editor = textField;
	}

	/**
	 * Gets the elements written in the field, joined by the separator. A text with another number
	 * of elements or with a bad element is refused: the old value is given back and shown again.
	 *
	 * @return the value, as a String
	 */
	@Override
	public Object getValue() {
		String text = textField.getText().trim();
		String value = normalize(text);
		if (value == null) {
			log.info("Refused value for " + comment + ": " + text);
			final String message = "<html>" + text + " is not a valid value.<br>" + getFormatText() + "</html>";
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					GuiUtils.showOptionDialog(null, message, "Error", JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, MXGuiUtils.getApplicationIcon());
				}
			});
			textField.setText(lastValue);
			return lastValue;
		}
		return value;
	}

	@Override
	public void setValue(Object value) {
		lastValue = value == null ? "" : value.toString();
		textField.setText(lastValue);
	}

	/** The expected format, e.g. "Thresholds takes 3 integer values in hexadecimal (0x..) separated by ','." */
	private String getFormatText() {
		StringBuilder text = new StringBuilder();
		text.append(comment == null ? "The parameter" : comment).append(" takes ");
		text.append(size >= 0 ? String.valueOf(size) : "some").append(' ').append(elementType).append(" values");
		if (isIntegerElement()) {
			text.append(base == 16 ? " in hexadecimal (0x..)" : " in decimal");
		}
		text.append(" separated by '").append(separator).append("'.");
		return text.toString();
	}

	private boolean isIntegerElement() {
		return !elementType.equalsIgnoreCase("double") && !elementType.equalsIgnoreCase("string");
	}

	/** The elements joined by the separator, integers written in the base; null when refused. */
	private String normalize(String text) {
		if (text.isEmpty()) {
			return null;
		}
		String[] elements = text.split(Pattern.quote(separator), -1);
		if (size >= 0 && elements.length != size) {
			return null;
		}
		StringBuilder value = new StringBuilder();
		for (String element : elements) {
			String e = element.trim();
			String normalized;
			if (elementType.equalsIgnoreCase("string")) {
				normalized = e.isEmpty() ? null : e;
			} else if (elementType.equalsIgnoreCase("double")) {
				normalized = DECIMAL_NUMBER.matcher(e).matches() ? e : null;
			} else if (base == 16) {
				normalized = HEXA_INTEGER.matcher(e).matches()
						? "0x" + new BigInteger(e.substring(2), 16).toString(16).toUpperCase() : null;
			} else {
				normalized = DECIMAL_INTEGER.matcher(e).matches() ? new BigInteger(e.replaceFirst("^\\+", "")).toString()
						: null;
			}
			if (normalized == null) {
				return null;
			}
			if (value.length() > 0) {
				value.append(separator);
			}
			value.append(normalized);
		}
		return value.toString();
	}

	private static int toInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
