// Stand-in for STM32CubeMX's ToolPreferences (the host program that loads this plug-in): the user's preferences, kept in memory.
package com.st.microxplorer.maingui;

import java.util.HashMap;
import java.util.Map;

public class ToolPreferences {
	private final Map<String, String> values = new HashMap<String, String>();

	public String readString(String key, String defaultValue) {
		return values.getOrDefault(key, defaultValue);
	}

	public void writeString(String key, String value) {
		values.put(key, value);
	}
}
