/*
 * Reads and writes go straight to owner.numZoneColors, so the parameter holds no value of its own;
 * min and max pass to the superclass.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterIntegerImp;

/** integer parameter bound to the owner's zone color count */
class OwnerIntegerParameter extends FactoryParameterIntegerImp {
	final SignificanceSetup owner;
	OwnerIntegerParameter(SignificanceSetup owner, String label, int min, int max) {
		super(label, min, max);
		this.owner = owner;
	}
	public int getValue() {
		return owner.numZoneColors;
	}
	public void setValue(int v) {
		owner.numZoneColors = v;	
	}
}
