package com.sellenia.x;

import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.visualization.RadioTechnology;

import java.util.UUID;

/**
 * Quantity support common to every radio technology: the quantity of a radio, and per quantity its
 * channel and whether it comes from a simulated radio.
 */
public interface CommonRadioQuantitySupport {

	/**
	 * @return the quantity of the radio with the given id, or null when it has none.
	 */
	QuantityID getQuantityID(RadioTechnology radioTechnology, UUID radioId);

	/**
	 * @return the channel number of the quantity.
	 */
	int getChannel(int quantityId);

	/**
	 * @return the radio properties of the quantity, or null when it has none.
	 */
	Object a_5(QuantityID quantityId);

	/**
	 * @return true when the quantity comes from a simulated radio.
	 */
	boolean d(int quantityId);

	/**
	 * @return the signal source association (logical and physical source ids) of the quantity.
	 */
	SignalSourceAssociation getSignalSourceAssociation(QuantityID quantityId);
}
