package com.sellenia.tracking;

import com.sellenia.math.PDF;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

// Written from its callers (EstimatorConfig, ProbabilityAccumulator).

/**
 * How much a signal sample counts for a time of interest: samples within halfWindow milliseconds
 * of it are used, each standing for slotSpan seconds at most and never for more than maxOffset
 * seconds from it, weighted by the probability mass the distribution (over the offset in seconds)
 * gives that span.
 */
public class ProbabilityModel {

    long halfWindow = 5000;

    double slotSpan = 1.0;

    double maxOffset = 5.0;

    double deviation = 2.0;

    PDF distribution = new NormalDistribution(0.0, deviation);

    /**
     * A missing child keeps the current value.
     */
    public void configure(Configuration aConf) throws ConfigurationException {
        halfWindow = aConf.getChild("halfWindow").getValueAsLong(halfWindow);
        slotSpan = aConf.getChild("slotSpan").getValueAsFloat((float) slotSpan);
        maxOffset = aConf.getChild("maxOffset").getValueAsFloat((float) maxOffset);
        deviation = aConf.getChild("timeDeviation").getValueAsFloat((float) deviation);
        distribution = new NormalDistribution(0.0, deviation);
    }
}
