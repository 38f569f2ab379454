/*
 * Adapts the owner's float criteriaSignificance field to a titled double parameter with a min/max
 * range.
 */
package com.sellenia.engine;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class CriteriaSignificanceParameter extends FactoryParameterDoubleImp {
    final CriteriaSetup owner;

    CriteriaSignificanceParameter(CriteriaSetup owner2,
                                  String title,
                                  double min, double max)
    {
        super(title, min, max);
        owner = owner2;
    }

    public double getValue()
    {
        return owner.criteriaSignificance;
    }

    public void setValue(double people)
    {
        // Narrowed to float, so a value such as 0.1 is stored as the nearest float and reads back
        // slightly different.
        owner.criteriaSignificance = (float) people;
    }

}
