/*
 * Holds the two thresholds used when generating association rules, minimum confidence 0.5 and
 * minimum support 0.075, and publishes both as named double parameters bounded to the range 0 to
 * 1.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;

import java.util.ArrayList;
import java.util.List;

public class AssociationRulesSetup extends AbstractObjectFactorySetup {
    double minimumConfidence = 0.5;
    double minimumSupport = 0.075;

    public AssociationRulesSetup() {
    }

    @Override
    public List getParameters() {
        ArrayList parameters = new ArrayList(1);
        parameters.add(new ScaledDoubleParameter(this, "minimumConfidence", 0.0, 1.0));
        parameters.add(new DoubleParameter(this, "minimumSupport", 0.0, 1.0));
        return parameters;
    }
}
