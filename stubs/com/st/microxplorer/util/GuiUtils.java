// Stand-in for STM32CubeMX's GuiUtils (the host program that loads this plug-in).
package com.st.microxplorer.util;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class GuiUtils {
	public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
			Image icon) {
		return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType,
				icon == null ? null : new ImageIcon(icon), null, null);
	}
}
