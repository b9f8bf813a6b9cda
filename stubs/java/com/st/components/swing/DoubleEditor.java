// Stand-in for the maker's component library (com.st.components): l2fprod property editor for a
// double value, in a text field; an empty value shows an empty field.
package com.st.components.swing;

import com.l2fprod.common.beans.editor.StringConverterPropertyEditor;

/**
 * Typing a number commits a Double. An empty field gives null; text that is not a number gives
 * back the last value set (l2fprod's StringConverterPropertyEditor rule).
 */
public class DoubleEditor extends StringConverterPropertyEditor {

	public DoubleEditor() {
		super();
	}

	/** A Double (or any value whose text is a number); null or "" shows an empty field. */
	@Override
	public void setValue(Object value) {
		super.setValue("".equals(value) ? null : value);
	}

	@Override
	protected Object convertFromString(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		return Double.valueOf(text.trim());
	}

	@Override
	protected String convertToString(Object value) {
		return value == null ? "" : value.toString();
	}
}
