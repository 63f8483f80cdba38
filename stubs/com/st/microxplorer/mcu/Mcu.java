// Stand-in for STM32CubeMX's MCU model (the host program that loads this plug-in): holds the IPs by instance name.
package com.st.microxplorer.mcu;

import java.util.HashMap;
import java.util.Map;

public class Mcu {
	private final Map<String, IP> ips = new HashMap<String, IP>();

	public void addIP(IP ip) {
		ips.put(ip.getInstanceName(), ip);
	}

	public IP getIP(String instanceName) {
		return ips.get(instanceName);
	}
}
