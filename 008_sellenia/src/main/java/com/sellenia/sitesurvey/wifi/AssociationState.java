/*
 * Reports the current Wi-Fi association by remembering the last connected interface and, once that
 * interface is no longer connected, searching the system's interfaces again. With no connected
 * interface it returns the NullAssociation singleton instead of null.
 */
package com.sellenia.sitesurvey.wifi;

import com.sellenia.nativewifi.WifiInterface;
import com.sellenia.nativewifi.WifiSystem;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;

public class AssociationState {
	
	private final WifiSystem wifiSystem;
	private WifiInterface wifiInterface;
	
	public AssociationState(WifiSystem wifiSystem) {
		this.wifiSystem = wifiSystem;
	}

	public Association getAssociation() {
		wifiInterface = findConnectedWifiInterface();
		if (wifiInterface != null) {
			return wifiInterface.getAssociation();
		}
		return NullAssociation.INSTANCE;
	}

	private WifiInterface findConnectedWifiInterface() {
		// Reusing the remembered interface skips the scan while it stays connected. Otherwise the
		// first connected interface found in list order wins.
		if (wifiInterface != null && wifiInterface.isConnected()) {
			return wifiInterface;
		}
		for(WifiInterface each : wifiSystem.listWifiInterfaces()) {
			if (each.isConnected()) {
				return each;
			}
		}
		return null;
	}

}
