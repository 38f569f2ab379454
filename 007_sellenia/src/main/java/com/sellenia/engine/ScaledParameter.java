/*
 * Bounded double factory parameter that stores no value of its own: getValue reads the owning
 * NormalizeCriteriaSetup's criteriaSignificance and setValue writes it.
 */
package com.sellenia.engine;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class ScaledParameter extends FactoryParameterDoubleImp {
    final NormalizeCriteriaSetup owner;

    ScaledParameter(NormalizeCriteriaSetup outer, String nameResource, double min, double max) {
        super(nameResource, min, max);
        this.owner = outer;
    }

    public double getValue() {
        return owner.criteriaSignificance;
    }

    public void setValue(double value) {
        // The cast to float drops double precision, so getValue can return a slightly different
        // number than the one set.
        owner.criteriaSignificance = (float) value;
    }

}
