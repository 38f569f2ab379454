// Written from its callers (ModelOption.DEFAULT, EmptyModelHandler, ModelParameters): no part holds it.
package com.sellenia.tracking;

/**
 * The option used where a map loads none: no angle dependence, so every combination gives 0 and
 * both bounds are 0.
 */
class DefaultModelOption implements ModelOption {

    public double combine(double qualityExp, double power) {
        return 0;
    }

    public double getLowerBound() {
        return 0;
    }

    public double getUpperBound() {
        return 0;
    }
}
