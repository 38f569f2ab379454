/*
 * Filter that accepts a radio when any of its access point measurements belongs to one of the
 * given networks. An empty network list accepts every radio.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.wifi.Network;

import java.util.List;

public class NetworkListSpecification implements Specification<Radio> {

	private final List<Network> networks;

	public NetworkListSpecification(List<Network> networks) {
		this.networks = networks;
	}

	public boolean matches(Radio t) {
		if (networks.size() == 0)
			return true;

		for (AccessPointMeasurement apm : t.listAccessPointMeasurements()) {
			// Uses the list's contains, so network equality decides the match.
			if (networks.contains(apm.getNetwork())) {
				return true;
			}
		}
		return false;
	}

}
