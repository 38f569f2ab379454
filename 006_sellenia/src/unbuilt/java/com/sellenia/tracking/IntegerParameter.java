/*
 * Exposes the owning ParameterHolder's intValue field as an integer factory parameter with the
 * given range, reading and writing the owner's field at every call.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterIntegerImp;

 class IntegerParameter extends FactoryParameterIntegerImp {

	final ParameterHolder owner;
	
	IntegerParameter(final ParameterHolder owner,
            final String name, final int min, final int max) {
        super(name, min, max);
        this.owner = owner;
    }

	public int getValue() {
        return owner.intValue;
    }

	public void setValue(int value) {
        owner.intValue = value;
    }

}
