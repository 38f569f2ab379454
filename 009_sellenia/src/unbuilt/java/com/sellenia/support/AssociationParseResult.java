/*
 * Plain holder for the fields read from one network entry of the system profiler XML;
 * PlistAssociationParser fills the fields and the monitor reads them directly.
 */
package com.sellenia.support;

import com.sellenia.wifi.MACAddress;

class AssociationParseResult {

	/**
	 * Used to match the entry against the scanning unit's MAC and as the lookup key for router and
	 * interface details.
	 */
	MACAddress adapterMac;
	MACAddress defaultRouterMac;
	String defaultRouterIp;
	String associationInterface;
	String ipAddress;
	String mediaSubType;

	@Override
	public String toString() {
		return "AssociationParseResult [adapterMac=" + adapterMac + ", defaultRouterMac=" + defaultRouterMac
				+ ", defaultRouterIP=" + defaultRouterIp + ", associationInterface=" + associationInterface
				+ ", ipAddress=" + ipAddress + ", mediaSubType=" + mediaSubType + "]";
	}

	AssociationParseResult(MacOsAssociationMonitor monitor) {
	}
}
