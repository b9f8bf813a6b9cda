package com.st.microxplorer.customgui;

// Stand-in for the host program (the MCU configuration tool): the host's colour chart.

import java.awt.Color;

public enum STGraphicChart {
	DarkGreen(new Color(0x2E7D32)), Yellow(new Color(0xF9A825)), LightGray(new Color(0xB0B0B0)),
	Fuchsia(new Color(0xC2185B)), LightBlue(new Color(0x1E88E5)), WhiteBG(Color.WHITE);

	private final Color color;

	STGraphicChart(Color color) {
		this.color = color;
	}

	public Color getColor() { return color; }

	/** The colour as #RRGGBB, for HTML. */
	public String getHexaColor() { return String.format("#%06X", color.getRGB() & 0xFFFFFF); }

	public static Color getWhiteBackgroundColor() { return Color.WHITE; }
	public static Color getBlackFontColor() { return Color.BLACK; }
	public static Color getDarkGreyBackgroundColor() { return Color.DARK_GRAY; }
}
