// Stand-in for STM32CubeMX's SelectComboBox (the host program that loads this plug-in): a combo box that tells one listener of the picked item.
package com.st.microxplorer.util;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class SelectComboBox extends JComboBox<Object> {
	private ActionListener listener;

	public SelectComboBox() {
		addActionListener(e -> {
			if (listener != null)
				listener.actionPerformed(e);
		});
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}
}
