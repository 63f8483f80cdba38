// Stand-in for STM32CubeMX's main frame (the host program that loads this plug-in).
package com.st.microxplorer.maingui;

public interface IMainFrame {
	MainPanel getMainPanel();
}
