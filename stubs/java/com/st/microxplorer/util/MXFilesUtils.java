package com.st.microxplorer.util;

// Stand-in for the host program (the MCU configuration tool): file helpers.

import java.io.File;
import java.io.IOException;

public class MXFilesUtils {
	/** A new temporary file with that extension (".png"), deleted when the program ends. */
	public static File getTempFile(String extension) throws IOException {
		File file = File.createTempFile("mxtmp", extension);
		file.deleteOnExit();
		return file;
	}
}
