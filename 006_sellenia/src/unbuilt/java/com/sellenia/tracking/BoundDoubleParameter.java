/*
 * Binds a named double factory parameter with a min and max range to
 * TrackingSetup.arrowWidthAlpha, whatever name is passed in.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class BoundDoubleParameter extends FactoryParameterDoubleImp {

	final TrackingSetup setup;
	
	BoundDoubleParameter(TrackingSetup setup, String param, double minValue, double maxValue) {
		super(param, minValue, maxValue);
		this.setup = setup;		
	}
	
    public double getValue()
    {
        return setup.arrowWidthAlpha;
    }

    public void setValue(double value)
    {
        setup.arrowWidthAlpha = value;
    }
}
