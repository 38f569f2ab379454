/*
 * Exposes the owning GainSetup's extraQuantityGain as a bounded double factory parameter by
 * reading and writing that field directly.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class FloatParameter extends FactoryParameterDoubleImp
	{
	final GainSetup owner;

	FloatParameter(GainSetup owner, String description, double min, double max)
		{
		super(description, min, max);
		this.owner = owner;
		}

	public double getValue()
		{
		return owner.extraQuantityGain;
		}

	public void setValue(double newValue)
		{
		// The cast to float drops any precision beyond float.
		owner.extraQuantityGain = (float) newValue;
		}
	}
