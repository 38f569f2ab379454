package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configuration;

public class ModelParameters {

    float smallMoveProb = 0.15f;
    float tribeChangeProb = 0.33f;

    boolean useOccupiedSlots = true;

    int distanceDeviationPerSec = 10;

    public ModelParameters() {
    }

    /**
     * A missing child keeps the current value, so a partial configuration changes only the keys it
     * names. Repeated calls keep earlier values.
     */
    public void configure(Configuration conf) {
        smallMoveProb = conf.getChild("smallMoveProb").getValueAsFloat(smallMoveProb);
        tribeChangeProb = conf.getChild("tribeChangeProb").getValueAsFloat(tribeChangeProb);
        useOccupiedSlots = conf.getChild("useOccupiedSlots").getValueAsBoolean(useOccupiedSlots);
        distanceDeviationPerSec = conf.getChild("distanceDeviationPerSec").getValueAsInteger(distanceDeviationPerSec);
    }

}
