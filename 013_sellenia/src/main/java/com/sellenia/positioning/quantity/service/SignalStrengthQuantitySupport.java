package com.sellenia.positioning.quantity.service;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.visualization.RadioTechnology;

import java.util.Set;
import java.util.UUID;

/**
 * Maps between quantities and physical or logical signal source ids, separately for each radio
 * technology.
 */
public interface SignalStrengthQuantitySupport {

	/**
	 * 
	 * @param aRadioTechnology
	 * @param aPhysicalSignalSourceId
	 * @return quantity of an specified signal source. Null if not found.
	 */
	public QuantityID getQuantityByPhysicalSignalSourceId(RadioTechnology aRadioTechnology, UUID aPhysicalSignalSourceId);
	
	/**
	 * Reverse of getQuantityByPhysicalSignalSourceId for the same radio technology.
	 */
	public UUID getPhysicalSignalSourceId(RadioTechnology aRadioTechnology, QuantityID aQuantityID);
	
	public QuantityID getQuantityByLogicalSignalSourceId(RadioTechnology aRadioTechnology, UUID aLogicalSignalSourceId);
	
	public Set<UUID> getAllPhysicalSignalSourceIds(RadioTechnology aRadioTechnology);
}
