/*
 * Contract for one radio's placement parameters: antenna properties, channel, transmit power,
 * antenna height, information-element lookup and the source access point and radio types. Callers
 * derive variants through copy or withChannel.
 */
package com.sellenia.planning.api.requirements;

import com.sellenia.planning.api.propagation.AntennaProperties;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.InformationElementLookup;

import org.apache.log4j.Logger;

public interface DeviceRadioSettingsForPlacement {
	AntennaProperties getAntennaProperties();
	InformationElementLookup getInformationElementLookup();
	NextGenerationRadioChannel getChannel();
	double getTransmitPower_dBm(); // unit: dBm
	double getAntennaHeight(); // unit: meter
	DeviceRadioSettingsForPlacement copy();
	boolean mayBeDisabled(); // Whether the radio may be disabled
	/**
	 * The shown implementation writes nothing when the logger is null.
	 */
	void toLogDebug(Logger log);
	/**
	 * In the shown implementation this returns a new object that differs only in its channel, and
	 * the receiver stays unchanged.
	 */
	DeviceRadioSettingsForPlacement withChannel(NextGenerationRadioChannel channel);

	AccessPointType getSourceAccessPointType();
	RadioType getSourceRadioType();
}
