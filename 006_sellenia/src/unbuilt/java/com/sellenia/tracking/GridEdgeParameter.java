/*
 * Double factory parameter bound to the owner's gridEdgeM field. Both get and set go straight to
 * that field. The minimum and maximum go only to the base class, and setValue itself applies no
 * bounds.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class GridEdgeParameter
    extends FactoryParameterDoubleImp
{

    final HeatmapSetup2 owner;

     GridEdgeParameter(HeatmapSetup2 owner,
                       String name,
                       double minimum,
                       double maximum)
    {
        super(name, minimum, maximum);
        this.owner=owner;
    }

    public double getValue()
    {
        return owner.gridEdgeM;
    }

    public void setValue(double value)
    {
        owner.gridEdgeM=value;
    }

}
