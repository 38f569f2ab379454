/*
 * Matches radios against a list of networks: an empty list lets every radio through, otherwise
 * only a WLAN radio with at least one access point measurement on a listed network matches.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.Network;

import java.util.List;

public class NetworkListSpecification implements Specification<Radio> {

	private final List<Network> networks;

	public NetworkListSpecification(List<Network> networks) {
		this.networks = networks;
	}

	@Override
	public boolean matches(Radio radio) {
		if (networks.size() == 0) {
			return true;
		} else {
			// The cast is reached only after isWlanRadio passes, and contains compares networks
			// with equals.
			return radio.isWlanRadio() && ((WifiRadio) radio).accessPointMeasurements()
					.anyMatch(apm -> networks.contains(apm.getNetwork()));
		}
	}
}
