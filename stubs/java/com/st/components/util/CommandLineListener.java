// Stand-in for the maker's component library (com.st.components): handler of a command typed on
// the program's standard input (see CommandLineManager).
package com.st.components.util;

public interface CommandLineListener {

	/** Runs the command with its arguments; returns true on success. */
	boolean onCommandEntered(String[] args) throws Exception;
}
