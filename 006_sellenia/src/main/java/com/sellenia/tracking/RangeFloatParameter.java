/*
 * Exposes a ValueEvidenceSetup's maxEvidence as a ranged double parameter, writing through
 * narrowed to float, and reports the owner's minEvidence as its minimum.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class RangeFloatParameter extends FactoryParameterDoubleImp {

	final ValueEvidenceSetup owner;

	RangeFloatParameter(ValueEvidenceSetup setup, String name,double minValue,double maxValue) {
		super(name,  minValue, maxValue);
		this.owner = setup;
	}
	
	public double getValue() {
		return owner.maxEvidence;
	}
	
	public void setValue(double v) {
		owner.maxEvidence = (float) v;

	}

	
	public double getMinimumValue()
	{
		return owner.minEvidence;
	}
}
