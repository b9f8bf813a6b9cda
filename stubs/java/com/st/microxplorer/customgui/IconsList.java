package com.st.microxplorer.customgui;

// Stand-in for the host program (the MCU configuration tool): the host's icon set. The art is not part of this
// project: every icon is a blank placeholder drawn in code, and getUrl() names a blank PNG
// written once to a temporary file, so that HTML can still load it.

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum IconsList {
	Expand, Collapse, ConfigOK, PeriphWarning, ToConfigureIcon, ConfigIssue, ErrorSmall;

	private static final int URL_ICON_SIZE = 12;

	public Icon getIcon(int size) {
		return new ImageIcon(new BufferedImage(Math.max(size, 1), Math.max(size, 1), BufferedImage.TYPE_INT_ARGB));
	}

	public URL getUrl() {
		try {
			File file = new File(System.getProperty("java.io.tmpdir"), "mx-icon-" + name() + ".png");
			if (!file.exists()) {
				ImageIO.write(new BufferedImage(URL_ICON_SIZE, URL_ICON_SIZE, BufferedImage.TYPE_INT_ARGB), "png", file);
			}
			return file.toURI().toURL();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
