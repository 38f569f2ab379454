/*
 * Adapts a Delegate to QuantityProperties for the requirement calculations. It reads an id's
 * channel and band from the delegate and returns null for getAdditionalProperties. Every other
 * method throws UnsupportedOperationException, so it only works for callers that need nothing
 * beyond these lookups.
 */
package com.sellenia.visualization.requirements;

import com.sellenia.modelservice.AbstractSignalSourceProperties;
import com.sellenia.modelservice.SignalSourceService;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.WlanMeasurementBuilder;
import com.sellenia.visualization.WLAN_BAND;
import com.sellenia.engine.QuantityProperties;

/**
 * Minimal <code>QuantityProperties</code> implementation; only channel and band lookups are supported.
 */
public class SimpleWlanQuantitySupport implements QuantityProperties {

	/**
	 * Supplies the channel and band for each id; it is set once, in the constructor.
	 */
	private final Delegate delegate;

	public SimpleWlanQuantitySupport(Delegate delegate) {
		this.delegate = delegate;
	}

	public WlanMeasurementBuilder createWLANMeasurementBuilder() {
		// Building WLAN measurements is not supported, so any code path that needs a builder fails
		// here.
		throw new UnsupportedOperationException();
	}

	public void feedBuilder(int id, double signalStrength, WlanMeasurementBuilder builder) {
		throw new UnsupportedOperationException();
	}

	@Override
	public QuantityID getQuantityByPhysicalSignalSourceId(long physicalID) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getQuantityChannel(int id) {
		// Passes the id straight to the delegate, with no range check here.
		return delegate.getChannel(id);
	}

	public String getQuantityMac(int id) {
		throw new UnsupportedOperationException();
	}

	public String getQuantityNetwork(int id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public WLAN_BAND getQuantityWlanBand(int id) {
		return delegate.getWlanBand(id);
	}

	public int getWlanChannelGroupID(int channel) {
		throw new UnsupportedOperationException();
	}

	public QuantityID getWlanSignalStrengthQuantity(String mac, int channel,
			String network, WLAN_BAND band) {
		throw new UnsupportedOperationException();
	}

	public void initializeSignalSources(SignalSourceService service) {
		throw new UnsupportedOperationException();
	}

	public boolean isSimulated(int id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public AbstractSignalSourceProperties getAdditionalProperties(int id) {
		// Returns null for every id, so callers get no extra source properties from this class.
		return null;
	}

}
