package com.st.microxplorer.maingui;

// Stand-in for the host program (the MCU configuration tool): the fonts of the host's PDF report (iText).

import com.lowagie.text.Font;

public class ReportFormatManager {
	public static final Font chapterTitleFont = new Font(Font.HELVETICA, 18, Font.BOLD);
	public static final Font sectionL1TitleFont = new Font(Font.HELVETICA, 14, Font.BOLD);
	public static final Font sectionL2TitleFont = new Font(Font.HELVETICA, 12, Font.BOLD);
	public static final Font modeUnderLineFont = new Font(Font.HELVETICA, 10, Font.UNDERLINE);
	public static final Font textFont = new Font(Font.HELVETICA, 10, Font.NORMAL);
	public static final Font boldTextFont = new Font(Font.HELVETICA, 10, Font.BOLD);
	public static final Font tableHeaderFont = new Font(Font.HELVETICA, 9, Font.BOLD);
	public static final Font cellFont = new Font(Font.HELVETICA, 9, Font.NORMAL);
	public static final Font boldCellFont = new Font(Font.HELVETICA, 9, Font.BOLD);
}
