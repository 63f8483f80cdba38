// Stand-in for STM32CubeMX's main panel (the host program that loads this plug-in): whether the project has unsaved changes.
package com.st.microxplorer.maingui;

public class MainPanel {
	private boolean modified;

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void resetModified() {
		modified = false;
	}
}
