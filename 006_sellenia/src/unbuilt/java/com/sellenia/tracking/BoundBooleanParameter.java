/*
 * Exposes TrackingSetup.useCustomers as a named boolean factory parameter, reading and writing
 * that field directly on the given setup.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

class BoundBooleanParameter extends FactoryParameterBooleanImp {

    final TrackingSetup setup;
	
	BoundBooleanParameter(TrackingSetup setup, String param) {
		super(param);
		this.setup = setup;
	}

    public boolean getValue()
    {
        return setup.useCustomers;
    }

    public void setValue(boolean value)
    {
        setup.useCustomers = value;
    }

}
