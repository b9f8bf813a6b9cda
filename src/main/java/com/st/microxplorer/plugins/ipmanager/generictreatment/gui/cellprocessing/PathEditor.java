package com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.LookAndFeelTweaks;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Editor of the "path", "file" and "exeFile" parameters: a text field and a "..." button that
 * opens a file chooser (folders for a path, files otherwise). The chosen absolute path is
 * committed; a typed path is committed on Enter.
 */
public class PathEditor extends AbstractPropertyEditor {

	/** Logger. */
	static final Logger log = LogManager.getLogger(PathEditor.class.getName());

	/** Text shown while there is no usable path; it stands for an empty value. */
	public static final String NO_PATH_TEXT = "Select a valid path";

	private static final String PATH_TYPE = "path";
	private static final String EXE_FILE_TYPE = "exeFile";

	/** The parameter type: path, file or exeFile. */
	private final String type;

	/** For exeFile, the name of the executable offered by the chooser's filter. */
	private final String filter;

	private final JTextField textField;

	/**
	 * Instantiates a new path editor.
	 *
	 * @param type
	 *            the parameter type: "path" (a folder), "file" or "exeFile"
	 * @param filter
	 *            for "exeFile", the file name the chooser's filter accepts; may be null or empty
	 */
	public PathEditor(String type, String filter) {
		this.type = type;
		this.filter = filter;

		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.setOpaque(false);
		textField = new JTextField();
		textField.setBorder(LookAndFeelTweaks.EMPTY_BORDER);
		JButton button = new JButton("...");
		button.setMargin(new Insets(0, 4, 0, 4));
		button.setToolTipText(PATH_TYPE.equals(type) ? "Choose a folder" : "Choose a file");
		panel.add(textField, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
		editor = panel;

		// The table gives the focus to the editor component: pass it on to the text field.
		panel.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				textField.requestFocusInWindow();
			}
		});
		textField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				firePropertyChange(null, getValue());
			}
		});
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				choosePath();
			}
		});
	}

	/**
	 * Gets the path written in the field.
	 *
	 * @return the path, "" when there is none
	 */
	@Override
	public Object getValue() {
		String text = textField.getText().trim();
		return NO_PATH_TEXT.equals(text) ? "" : text;
	}

	@Override
	public void setValue(Object value) {
		textField.setText(value == null ? "" : value.toString());
	}

	/** Opens the file chooser and commits the chosen path. */
	private void choosePath() {
		JFileChooser chooser = new JFileChooser();
		String current = (String) getValue();
		if (!current.isEmpty()) {
			File file = new File(current);
			if (file.isDirectory()) {
				chooser.setCurrentDirectory(file);
			} else if (file.getParentFile() != null && file.getParentFile().isDirectory()) {
				chooser.setCurrentDirectory(file.getParentFile());
				chooser.setSelectedFile(file);
			}
		}
		if (PATH_TYPE.equals(type)) {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setDialogTitle("Select a folder");
		} else {
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setDialogTitle("Select a file");
		}
		if (EXE_FILE_TYPE.equals(type) && filter != null && !filter.trim().isEmpty()) {
			final String name = filter.trim();
			FileFilter exeFilter = new FileFilter() {
				@Override
				public boolean accept(File f) {
					return f.isDirectory() || f.getName().equalsIgnoreCase(name);
				}

				@Override
				public String getDescription() {
					return name;
				}
			};
			chooser.addChoosableFileFilter(exeFilter);
			chooser.setFileFilter(exeFilter);
		}
		if (chooser.showOpenDialog(editor) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			String path = chooser.getSelectedFile().getAbsolutePath();
			log.debug("Path chosen: " + path);
			textField.setText(path);
			firePropertyChange(null, getValue());
		}
	}
}
