/*
 * Exposes the owning FilterSettings' enabled flag as a factory boolean parameter under the given
 * key, reading and writing the owner directly.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

class BooleanParameter extends FactoryParameterBooleanImp {
	final FilterSettings owner;
	
	BooleanParameter(final FilterSettings owner, final String key) {
		super(key);
		this.owner = owner;
	}

	public boolean getValue() {
		return owner.enabled;
	}
	
	public void setValue(boolean aFlag) {
		owner.enabled = aFlag;
	}
}
