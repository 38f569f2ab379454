/*
 * Exposes FloatParameters.enterWeight as a named, bounded double parameter; setValue narrows the
 * value to float, so double precision is lost.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class EnterWeightParameter extends FactoryParameterDoubleImp {
	final FloatParameters state;

	EnterWeightParameter(FloatParameters state, String name, double min, double max) {
		super(name, min, max);
		this.state = state;
	}

	public double getValue() {
		return state.enterWeight;
	}

	public void setValue(double value) {
		state.enterWeight = (float)value;
	}
}
