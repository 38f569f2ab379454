/*
 * Exposes FloatParameters.exitWeight as a named, bounded double parameter; setValue narrows the
 * value to float, so double precision is lost.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class ExitWeightParameter extends FactoryParameterDoubleImp {
	final FloatParameters state;

	ExitWeightParameter(FloatParameters state, String name, double min, double max) {
		super(name, min, max);
		this.state = state;
	}

	public double getValue() {
		return state.exitWeight;
	}

	public void setValue(double value) {
		state.exitWeight = (float)value;
	}
}
