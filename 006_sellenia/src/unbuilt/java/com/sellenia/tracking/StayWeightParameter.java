/*
 * Exposes FloatParameters.stayWeight as a named, bounded double parameter; setValue narrows the
 * value to float, so double precision is lost.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class StayWeightParameter extends FactoryParameterDoubleImp {
	final FloatParameters state;

	StayWeightParameter(FloatParameters state, String name, double min, double max) {
		super(name, min, max);
		this.state = state;
	}

	public double getValue() {
		return state.stayWeight;
	}

	public void setValue(double value) {
		state.stayWeight = (float)value;
	}
}
