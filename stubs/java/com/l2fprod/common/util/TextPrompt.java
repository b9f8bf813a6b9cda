// Stand-in for the maker's change to l2fprod: a hint label painted inside an empty text field.
package com.l2fprod.common.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Adds itself inside the text component and is shown only while the component is empty, and,
 * depending on Show, while it has (FOCUS_GAINED) or has not (FOCUS_LOST) the focus.
 */
public class TextPrompt extends JLabel implements FocusListener, DocumentListener {

	private static final long serialVersionUID = 1L;

	/** When the prompt may be shown (always only while the field is empty). */
	public enum Show {
		ALWAYS, FOCUS_GAINED, FOCUS_LOST
	}

	private final JTextComponent component;
	private Show show = Show.ALWAYS;

	public TextPrompt(String text, JTextComponent component) {
		super(text);
		this.component = component;
		setFont(component.getFont());
		setForeground(component.getForeground());
		setBorder(new EmptyBorder(component.getInsets()));
		setHorizontalAlignment(LEADING);

		component.addFocusListener(this);
		component.getDocument().addDocumentListener(this);
		component.setLayout(new BorderLayout());
		component.add(this);
		checkForPrompt();
	}

	/** Sets the prompt's text transparency, 0 (invisible) to 1 (opaque). */
	public void changeAlpha(float alpha) {
		int value = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
		Color c = getForeground();
		setForeground(new Color(c.getRed(), c.getGreen(), c.getBlue(), value));
	}

	/** Sets the prompt's font style, e.g. Font.ITALIC. */
	public void changeStyle(int style) {
		setFont(getFont().deriveFont(style));
	}

	public void setShow(Show show) {
		this.show = show;
		checkForPrompt();
	}

	private void checkForPrompt() {
		if (component.getDocument().getLength() > 0) {
			setVisible(false);
			return;
		}
		switch (show) {
		case FOCUS_GAINED:
			setVisible(component.hasFocus());
			break;
		case FOCUS_LOST:
			setVisible(!component.hasFocus());
			break;
		default:
			setVisible(true);
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		checkForPrompt();
	}

	@Override
	public void focusLost(FocusEvent e) {
		checkForPrompt();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		checkForPrompt();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		checkForPrompt();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}
}
