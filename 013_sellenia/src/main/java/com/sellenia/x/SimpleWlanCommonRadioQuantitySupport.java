package com.sellenia.x;

import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.requirements.SimpleWlanQuantitySupport;

import java.util.UUID;

/**
 * The common radio lookups of a SimpleWlanQuantitySupport: only the channel of a quantity works, read
 * from the support's current delegate; the other lookups throw UnsupportedOperationException, as
 * the support's own do.
 */
public class SimpleWlanCommonRadioQuantitySupport implements CommonRadioQuantitySupport {

	private final SimpleWlanQuantitySupport support;

	public SimpleWlanCommonRadioQuantitySupport(SimpleWlanQuantitySupport support) {
		this.support = support;
	}

	@Override
	public QuantityID getQuantityID(RadioTechnology radioTechnology, UUID radioId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getChannel(int quantityId) {
		return support.delegate.getChannel(quantityId);
	}

	@Override
	public Object a_5(QuantityID quantityId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean d(int quantityId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SignalSourceAssociation getSignalSourceAssociation(QuantityID quantityId) {
		throw new UnsupportedOperationException();
	}
}
