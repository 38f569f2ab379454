package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

/**
 * A FactoryParameterBoolean paired to a field from the ParameterHolder owning
 * class.
 * 
 */
class BooleanParameter2 extends FactoryParameterBooleanImp {

	final ParameterHolder owner;
	
	BooleanParameter2(final ParameterHolder owner, 
			final String name)
	{
		super(name);
		this.owner = owner;
	}

	/**
	 * Get and set act on the owner's flag directly, so changes show in the owner at once.
	 */
	public boolean getValue() {
		return owner.flag;
	}

	public void setValue(boolean value) {
		owner.flag = value;
	}

}
