/*
 * Exposes a ValueEvidenceSetup's evidenceLimit as a ranged double parameter; reads and writes go
 * to the owner's field, and writes are narrowed to float.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class ScaleParameter extends FactoryParameterDoubleImp {

	final ValueEvidenceSetup owner;

	ScaleParameter(ValueEvidenceSetup setup, String name,double minValue,double maxValue) {
		super(name,  minValue, maxValue);
		this.owner = setup;
	}
	
	public double getValue() {
		return owner.evidenceLimit;
	}
	
	public void setValue(double v) {
		owner.evidenceLimit = (float) v;
	}
}
