// Stand-in for STM32CubeMX's IconsList (the host program that loads this plug-in): a blank product icon.
package com.st.microxplorer.maingui;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class IconsList {
	public static final ImageIcon ProductIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
}
