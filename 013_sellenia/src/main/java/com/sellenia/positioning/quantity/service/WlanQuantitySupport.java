package com.sellenia.positioning.quantity.service;

import com.sellenia.math.radio.newtools.NextGenerationRadioChannelInfoProvider;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.x.CommonRadioQuantitySupport;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Lookups here take plain int quantity ids. The methods returning Stream give single-use streams,
 * so call them again for a second pass.
 */
public interface WlanQuantitySupport {

	CommonRadioQuantitySupport getCommon();
	
	String getQuantityMac(int aQuantityID);
	
	String getQuantityNetwork(int aQuantityID);

	WlanBand getQuantityWlanBand(int aQuantityID);
	
	InformationElementLookup getAdditionalProperties(int aQuantityID);
	
	int getTotalWlanQuantityCountForDebugging();
	
	NextGenerationRadioBandChannel getNextGenerationRadioBandChannel(int aQuantityID);
	
	NextGenerationRadioChannelInfoProvider getRadioChannelInfoProvider();
	
	/**
	 * @return quantity ids for all PSSIDs for all active access points
	 */
	Set<QuantityID> getActiveWlanQuantityIds();
	
	/**
	 * @return quantity ids for all PSSIDs for the given active access point.
	 */
	Stream<QuantityID> getActiveWlanQuantityIDsForAPId(UUID aLogicalSignalSourceId);

    /**
     * @return list of PSSID MAC addresses as UUIDs
     */
    Stream<UUID> getActiveWlanRadioPssidsForAPId(UUID aLogicalSignalSourceId);
	
	/**
	 * Simulated and measured radios are reported by separate flags, so a model may have both,
	 * either or neither.
	 */
	boolean hasSimulatedRadios();
	boolean hasMeasuredRadios();
}
