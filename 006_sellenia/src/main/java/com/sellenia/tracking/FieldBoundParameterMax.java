/*
 * Exposes a ValueEvidenceSetup's minEvidence as a double factory parameter whose upper bound is
 * the smaller of its configured maximum and the owner's current maxEvidence; writes are narrowed
 * to float.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class FieldBoundParameterMax extends FactoryParameterDoubleImp {
	final ValueEvidenceSetup owner;
	FieldBoundParameterMax(ValueEvidenceSetup owner,String name,double min, double max) {
		 super(name,min,max);
		 this.owner=owner;
	}
		
	public double getValue() {
		return owner.minEvidence;
	}
	
	public void setValue(double value) {
		owner.minEvidence=(float)value;
	}
	
	public double getMaximumValue() {
		return Math.min(super.getMaximumValue(),owner.maxEvidence);
	}
}
