/*
 * Exposes the minimumConfidence field of an AssociationRulesSetup as a double factory parameter
 * with the given min and max, reading and writing the holder field directly.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class ScaledDoubleParameter extends FactoryParameterDoubleImp
{

    final AssociationRulesSetup holder;

    ScaledDoubleParameter(AssociationRulesSetup holder, String name, double min,
        double max)
    {
        super(name, min, max);
        this.holder = holder;
    }
    
    public double getValue()
    {
        return holder.minimumConfidence;
    }

    @Override
    public void setValue(double number)
    {
        holder.minimumConfidence = number;
    }
}
