/*
 * Exposes a ValueEvidenceSetup's evidenceShape as a bounded double factory parameter; writes are
 * narrowed to float, so extra precision is lost.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class FieldBoundParameterD extends FactoryParameterDoubleImp {
	final ValueEvidenceSetup owner;
	FieldBoundParameterD(ValueEvidenceSetup owner, String name,double min, double max) {
		 super(name,min,max);
		 this.owner=owner;
	}
		
	public double getValue() {
		return owner.evidenceShape;
	}
	
	public void setValue(double value) {
		owner.evidenceShape=(float)value;
	}
}
