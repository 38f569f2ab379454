/*
 * Double factory parameter backed by the owner's neglibleWeight field, read and written directly.
 * The minimum and maximum are handed to the base class, and setValue itself checks nothing.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class NegligibleWeightParameter
    extends FactoryParameterDoubleImp
{

    final HeatmapSetup2 owner;

     NegligibleWeightParameter(HeatmapSetup2 owner,
                               String name,
                               double minimum,
                               double maximum)
    {
        super(name, minimum, maximum);
        this.owner=owner;
    }

    public double getValue()
    {
        return owner.neglibleWeight;
    }

    public void setValue(double value)
    {
        owner.neglibleWeight=value;
    }

}
