/*
 * Double factory parameter that reads and writes the owner's significanceLimit field directly. The
 * minimum and maximum are passed only to the base class, and setValue itself applies no bounds.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class SignificanceLimitParameter
    extends FactoryParameterDoubleImp
{

    final SignificanceSetup owner;

    SignificanceLimitParameter(SignificanceSetup owner,
                               String name,
                               double minimum,
                               double maximum)
    {
        super(name, minimum, maximum);
        this.owner=owner;
    }

    public double getValue()
    {
        return owner.significanceLimit;
    }

    public void setValue(double value)
    {
        owner.significanceLimit=value;
    }

}
