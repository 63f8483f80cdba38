// Stand-in for STM32CubeMX's ImageHelper (the host program that loads this plug-in): blank 16x16 status icons.
package com.st.microxplorer.plugins.ipmanager.util;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class ImageHelper {
	private static final ImageIcon ERROR = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "error");
	private static final ImageIcon OK = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "ok");

	public static ImageIcon getErrorIcon(String size) {
		return ERROR;
	}

	public static ImageIcon getOkIcon(String size) {
		return OK;
	}
}
