// Stand-in for STM32CubeMX's IP class (the host program that loads this plug-in): one peripheral instance of the MCU.
package com.st.microxplorer.mcu;

public class IP {
	private final String instanceName;
	protected NVICService nvic;

	public IP(String instanceName, NVICService nvic) {
		this.instanceName = instanceName;
		this.nvic = nvic;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public NVICService getNVICService() {
		return nvic;
	}

	/** Nothing is cached in the stand-in. */
	public void clearRefParameterCache() {
	}
}
