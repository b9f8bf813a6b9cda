// Stand-in for the maker's component library (com.st.components): callback told when a dialog
// action (OK, Apply, Cancel, Restore, Update) has been done on an IP.
package com.st.components.swing;

import javax.swing.JPanel;

public interface ActionDoneListener {

	int OK = 0;
	int APPLY = 1;
	int CANCEL = 2;
	int RESTORE = 3;
	int UPDATE = 4;

	/** The action was done on source (e.g. the IP being configured). */
	void done(int action, Object source);

	/** Same as done(action, source), with the panel the action came from. */
	void done(int action, Object source, JPanel panel);
}
