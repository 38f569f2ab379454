/*
 * Public-field record for one interferer template: frequency span, resolution bandwidth, signature
 * samples and descriptive text; no behavior.
 */
package com.sellenia.sitesurvey.interference;

public class InterfererTemplate {
    public String devicetype;
    public String identifier;
    public double freqFrom;
    public double freqTo;
    public double resolutionBandwidth;
    public double[] signature;
    public int band;
    public String description;

}
