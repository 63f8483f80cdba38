// Stand-in for STM32CubeMX's IMXSemaphore (the host program that loads this plug-in): a named value the condition parser reads.
package com.st.microxplorer.util;

public interface IMXSemaphore {
	String getName();

	double getValue();
}
