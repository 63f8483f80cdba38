// Stand-in for STM32CubeMX's CommonComponentProvider (the host program that loads this plug-in):
// a plug-in that adds a tab to each peripheral's configuration dialog.
package com.st.microxplorer.util;

import com.st.microxplorer.mcu.IP;

import java.awt.Component;

public interface CommonComponentProvider {
	Component getCommonComponent(IP ip);

	Component getCommonComponentPropertyChangeFirer(IP ip);

	ActionDoneListener getActionDoneListener();

	String getCommonComponentState(IP ip);

	boolean isCommonComponentSupported(IP ip);
}
