package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGuiConst;

import javax.swing.Icon;

/**
 * Constants shared by the user constants table and its edit dialog.
 */
public interface UserConstantsInterface {
	/** Empty border around the dialog's fields. */
	int BORDERSIZE = 10;
	/** Labels of the dialog's name, value and context rows. */
	String[] constantColumnNames = { "Constant Name", "Constant Value", "Context" };
	/** Icon of the warning dialogs. */
	Icon iconImage = IconsList.PeriphWarning.getIcon(STGuiConst.resizeInt(32.0));
}
