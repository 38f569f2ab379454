/*
 * Gives each newly added access point's simulated WLAN radios the configurator as their MCS
 * configuration provider. Radios that are not both WLAN and simulated are left as they are.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.survey.repository.BaseRepositoryListener;

class SimulatedRadioListener extends BaseRepositoryListener<AccessPoint> {

	final NetworkCapacityConfigurator provider;

	SimulatedRadioListener(NetworkCapacityConfigurator provider) {
		this.provider = provider;
	}

	public void applySimulatedProvider(AccessPoint accessPoint) {
		for (Radio radio : accessPoint.getRadios()) {
			if (radio.isWlanRadio() && radio.isSimulated()) {
				// Assumes every simulated WLAN radio is a SimulatedWifiRadioImpl; any other type
				// fails this cast.
				SimulatedWifiRadioImpl simRadio = (SimulatedWifiRadioImpl) radio;
				simRadio.setSimulatedRadioMcsConfigurationProvider(provider);
			}
		}
	}

	@Override
	public void elementAdded(AccessPoint accessPoint) {
		applySimulatedProvider(accessPoint);
	}

}
