package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.LookAndFeelTweaks;

import javax.swing.JTextField;

/**
 * Text field editor of an "array" parameter, e.g. "0x10,0x20,0x30". The parameter checks the
 * value when it is set.
 */
public class ArrayEditor extends AbstractPropertyEditor {

	/** The text field, the editor component. */
	private final JTextField textField;

	/**
	 * Instantiates a new array editor. The description of the array is not used by the editor.
	 *
	 * @param size
	 *            the number of elements
	 * @param elementType
	 *            the type of the elements
	 * @param separator
	 *            the separator of the elements
	 * @param base
	 *            the base of integer elements
	 * @param comment
	 *            the name of the parameter
	 */
	public ArrayEditor(String size, String elementType, String separator, String base, String comment) {
		textField = new JTextField();
		textField.setBorder(LookAndFeelTweaks.EMPTY_BORDER);
		editor = textField;
	}

	/**
	 * Gets the text of the field.
	 *
	 * @return the value, as a String
	 */
	@Override
	public Object getValue() {
		return textField.getText().trim();
	}

	@Override
	public void setValue(Object value) {
		textField.setText(value == null ? "" : value.toString());
	}
}
