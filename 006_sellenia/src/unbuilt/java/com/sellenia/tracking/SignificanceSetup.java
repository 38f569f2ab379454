/*
 * Holds a significance limit defaulting to 0.1, bounded 0 to 1, and a zone colour count defaulting
 * to 6, bounded 1 to 20, both published as named parameters.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;

import java.util.ArrayList;
import java.util.List;

public class SignificanceSetup extends AbstractObjectFactorySetup {
    double significanceLimit = 0.1;
    int numZoneColors = 6;

    public SignificanceSetup() {
    }

    @Override
    public List getParameters() {
        ArrayList parameters = new ArrayList(1);
        parameters.add(new ZDoubleParameter(this, "significanceLimit", 0.0, 1.0));
        parameters.add(new OwnerIntegerParameter(this, "numZoneColors", 1, 20));
        return parameters;
    }
}
