package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.LookAndFeelTweaks;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigInteger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Text field editor of an integer parameter. A popup menu (right click in the field) chooses how
 * the value is written, Hexadecimal ("0x1C200") or Decimal ("115200"), or No Check, where any text
 * is taken (a user constant, an expression). The text is committed on Enter or when the table
 * loses the focus, as with l2fprod's string editor, and when a mode is chosen. A change of the No
 * Check state is also fired as a "check" event to the listeners added with
 * addPropertyChangeListener("check", listener).
 */
public class NumberEditor extends AbstractPropertyEditor {

	/** Name of the event fired when the No Check state changes. */
	public static final String CHECK_PROPERTY = "check";

	/** Prefix of the hexadecimal values. */
	protected static final String HEXA_PREFIX = "0x";

	/** The text field, the editor component. */
	private final JTextField textField;

	/** The popup menu of the text field. */
	private final JPopupMenu popupMenu;

	private final JCheckBoxMenuItem hexaItem;
	private final JCheckBoxMenuItem decimalItem;
	private final JCheckBoxMenuItem checkItem;

	/** Mode states kept by the editor; the menu items toggle themselves when clicked. */
	private boolean lastHexaState;
	private boolean lastDecimalState;
	private boolean lastNoCheckState;

	/** True when the editor was in a checked mode before the latest No Check change. */
	private boolean previousCheckState = true;

	/** True when values are written in hexadecimal while no mode is chosen. */
	private final boolean hexaFirst;

	/** Listeners of the "check" event. */
	private final PropertyChangeSupport checkListeners = new PropertyChangeSupport(this);

	/**
	 * Instantiates a new number editor.
	 *
	 * @param hexaFirst
	 *            true to list Hexadecimal first and to write values in hexadecimal until a mode
	 *            is chosen
	 */
	protected NumberEditor(boolean hexaFirst) {
		this.hexaFirst = hexaFirst;
		textField = new JTextField();
		textField.setBorder(LookAndFeelTweaks.EMPTY_BORDER);
		editor = textField;

		hexaItem = new JCheckBoxMenuItem("Hexadecimal");
		decimalItem = new JCheckBoxMenuItem("Decimal");
		checkItem = new JCheckBoxMenuItem("No Check");
		hexaItem.setToolTipText("Write the value in hexadecimal (0x...)");
		decimalItem.setToolTipText("Write the value in decimal");
		checkItem.setToolTipText("Accept any value (a user constant, an expression) without check");

		popupMenu = new JPopupMenu();
		if (hexaFirst) {
			popupMenu.add(hexaItem);
			popupMenu.add(decimalItem);
		} else {
			popupMenu.add(decimalItem);
			popupMenu.add(hexaItem);
		}
		popupMenu.add(checkItem);
		textField.setComponentPopupMenu(popupMenu);

		ActionListener modeListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				modeChosen((JCheckBoxMenuItem) e.getSource());
			}
		};
		hexaItem.addActionListener(modeListener);
		decimalItem.addActionListener(modeListener);
		checkItem.addActionListener(modeListener);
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

	/**
	 * Shows a value (a String or a Number). A number is written in the chosen base; under No
	 * Check, and for a text that is not a number, the text is shown as it is.
	 *
	 * @param value
	 *            the value, null or "" for an empty field
	 */
	@Override
	public void setValue(Object value) {
		String text = value == null ? "" : value.toString().trim();
		if (!checkItem.getState()) {
			text = toChosenBase(text);
		}
		textField.setText(text);
	}

	/**
	 * Adds a listener of the named event ("check" is fired when the No Check state changes).
	 *
	 * @param propertyName
	 *            the event name
	 * @param listener
	 *            the listener
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		checkListeners.addPropertyChangeListener(propertyName, listener);
	}

	/** Keeps one mode, converts the text, commits it and tells a No Check change. */
	private void modeChosen(JCheckBoxMenuItem item) {
		boolean hexa = item == hexaItem;
		boolean decimal = item == decimalItem;
		boolean noCheck = item == checkItem;
		if (hexa == lastHexaState && decimal == lastDecimalState && noCheck == lastNoCheckState) {
			// the item clicked was already chosen: the click has unticked it
			item.setState(true);
			return;
		}
		boolean wasNoCheck = lastNoCheckState;

		setHexaState(hexa);
		setLastHexaState(hexa);
		setDecimalState(decimal);
		setLastDecimalState(decimal);
		setNoCheckState(noCheck);
		updateFonts();

		String oldText = textField.getText().trim();
		if (!noCheck) {
			textField.setText(toChosenBase(oldText));
		}

		if (noCheck != wasNoCheck) {
			// The states must hold the new choice before the listeners run.
			previousCheckState = !wasNoCheck;
			setLastNoCheckState(noCheck);
			commit();
			checkListeners.firePropertyChange(CHECK_PROPERTY, Boolean.valueOf(wasNoCheck), Boolean.valueOf(noCheck));
		} else {
			commit();
		}
	}

	/** Tells the cell editor that the value is final, so that it is written to the property. */
	private void commit() {
		firePropertyChange(null, getValue());
	}

	/** Shows the chosen mode in bold. */
	private void updateFonts() {
		setBold(hexaItem, hexaItem.getState());
		setBold(decimalItem, decimalItem.getState());
		setBold(checkItem, checkItem.getState());
	}

	private static void setBold(JCheckBoxMenuItem item, boolean bold) {
		Font font = item.getFont();
		if (font != null) {
			item.setFont(font.deriveFont(bold ? Font.BOLD : Font.PLAIN));
		}
	}

	/**
	 * Writes a number in the chosen base; a text that is not an integer is kept.
	 *
	 * @param text
	 *            the text
	 * @return the text in the chosen base
	 */
	protected String toChosenBase(String text) {
		BigInteger number = Parameter.parseInteger(text);
		if (number == null) {
			return text;
		}
		boolean hexa = hexaItem.getState() || (!decimalItem.getState() && hexaFirst);
		if (hexa && number.signum() >= 0) {
			return HEXA_PREFIX + number.toString(16).toUpperCase();
		}
		return number.toString();
	}

	/**
	 * Removes the No Check item from the popup menu, for the parameters that must be checked.
	 */
	public void removeNoCheckOption() {
		popupMenu.remove(checkItem);
	}

	/**
	 * Sets the default value of the parameter, shown as the field's tooltip.
	 *
	 * @param defaultValue
	 *            the default value
	 */
	public void setDefaultValue(String defaultValue) {
		textField.setToolTipText(defaultValue == null ? null : "Default value: " + defaultValue);
	}

	public JCheckBoxMenuItem getHexaItem() {
		return hexaItem;
	}

	public JCheckBoxMenuItem getDecimalItem() {
		return decimalItem;
	}

	public JCheckBoxMenuItem getCheckItem() {
		return checkItem;
	}

	public void setHexaState(boolean state) {
		hexaItem.setState(state);
	}

	public void setLastHexaState(boolean state) {
		lastHexaState = state;
	}

	public void setDecimalState(boolean state) {
		decimalItem.setState(state);
	}

	public void setLastDecimalState(boolean state) {
		lastDecimalState = state;
	}

	public void setNoCheckState(boolean state) {
		checkItem.setState(state);
	}

	public void setLastNoCheckState(boolean state) {
		lastNoCheckState = state;
	}

	/**
	 * Tells whether No Check is the chosen mode.
	 *
	 * @return true under No Check
	 */
	public boolean isLastNoCheckState() {
		return lastNoCheckState;
	}

	/**
	 * Tells whether the editor was in a checked mode (Hexadecimal or Decimal) before the latest
	 * change of the No Check state; true when there was no such change.
	 *
	 * @return false just after leaving No Check
	 */
	public boolean isPreviousCheckState() {
		return previousCheckState;
	}
}
