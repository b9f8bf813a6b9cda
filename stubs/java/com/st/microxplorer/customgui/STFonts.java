package com.st.microxplorer.customgui;

// Stand-in for the host program (the MCU configuration tool): the host's fonts.

import java.awt.Font;

public class STFonts {
	public static Font getFONT_SMALL_BOLD() { return new Font(Font.SANS_SERIF, Font.BOLD, 12); }
	public static Font getFONT_SMALL_ITALIC() { return new Font(Font.SANS_SERIF, Font.ITALIC, 12); }
	public static Font getFONT_XSMALL_BOLD() { return new Font(Font.SANS_SERIF, Font.BOLD, 11); }
	public static Font getFONT_XSMALL_REGULAR() { return new Font(Font.SANS_SERIF, Font.PLAIN, 11); }
}
