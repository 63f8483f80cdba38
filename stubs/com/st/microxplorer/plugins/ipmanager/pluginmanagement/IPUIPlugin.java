// Stand-in for STM32CubeMX's IPUIPlugin (the host program that loads this plug-in):
// the base of a plug-in that the host hands an IP and a dialog to show its UI in.
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;

import java.awt.Component;
import java.awt.Window;

public abstract class IPUIPlugin {
	protected IP ip;
	private Window parent;

	public IP getIP() {
		return ip;
	}

	public void setIP(IP ip) {
		this.ip = ip;
	}

	public Window getParent() {
		return parent;
	}

	public void setParent(Window parent) {
		this.parent = parent;
	}

	public abstract Component getUI();

	public abstract String getConfigurationState();

	/** The host's pin-out redraw: nothing to draw in the stand-in. */
	public void updateAllDiagram() {
	}
}
