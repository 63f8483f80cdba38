// Stand-in for STM32CubeMX's ActionDoneListener (the host program that loads this plug-in):
// told of the buttons of a peripheral's configuration dialog.
package com.st.microxplorer.util;

import com.st.microxplorer.mcu.IP;

public interface ActionDoneListener {
	String OK = "OK";
	String APPLY = "APPLY";
	String CANCEL = "CANCEL";
	String UPDATE = "UPDATE";

	void done(Object action, IP ip);
}
