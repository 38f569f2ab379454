/*
 * Boolean factory parameter that reads and writes the owner's useGaussianSmoothing flag directly,
 * so it holds no value of its own.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

class GaussianSmoothingParameter
    extends FactoryParameterBooleanImp
{

    final HeatmapSetup2 owner;

     GaussianSmoothingParameter(HeatmapSetup2 owner,
                                String name)
    {
        super(name);
        this.owner=owner;
    }

    public boolean getValue()
    {
        return owner.useGaussianSmoothing;
    }

    public void setValue(boolean value)
    {
        owner.useGaussianSmoothing=value;
    }

}
