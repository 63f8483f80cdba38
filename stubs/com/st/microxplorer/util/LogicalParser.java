// Stand-in for STM32CubeMX's LogicalParser (the host program that loads this plug-in):
// the parser of the MCU's conditions, here only the semaphores that it reads.
package com.st.microxplorer.util;

import java.util.HashMap;
import java.util.Map;

public class LogicalParser {
	private final Map<String, IMXSemaphore> semaphores = new HashMap<String, IMXSemaphore>();

	public void addSemaphore(String name, IMXSemaphore semaphore) {
		semaphores.put(name, semaphore);
	}

	public void removeSemaphore(String name) {
		semaphores.remove(name);
	}

	/** The stand-in evaluates no conditions, so it caches nothing. */
	public void clearCache() {
	}
}
