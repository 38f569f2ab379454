/*
 * Exposes the owning AssociationRulesSetup's minimumSupport field as a double factory parameter
 * with the given name and range, reading and writing that field on the owner at every call.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

/**
 * A FactoryParameterDouble connected to a field from the AssociationRulesSetup owning class.
 * 
 */
class DoubleParameter extends FactoryParameterDoubleImp {
	final AssociationRulesSetup owner;
	
	DoubleParameter(final AssociationRulesSetup owner,
            final String name, final double min, final double max) {
        super(name, min, max);
        this.owner = owner;
    }

	public double getValue() {
		return owner.minimumSupport;
	}

	public void setValue(double value) {
		owner.minimumSupport = value;
	}

}
