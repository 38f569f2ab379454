/*
 * Holds tracking options, each with a default set in its field initializer. load copies each
 * option from the Avalon child element of the same name, and Avalon's value-with-default getters
 * keep the current value when that element or its text is absent. historyLength,
 * useAlternateMethod and verboseLogging are not read by load and keep their initial values.
 */
package com.sellenia.engine;

import java.util.HashMap;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

class TrackingSettings {
    boolean tuneGranularity = false;

    boolean fuzzySlots = false;

    boolean recreateSignalStatistics = false;

    boolean estimateSignalSourceLocations = false;

    boolean keepCalibrationData = true;

    String forcedTrackingProfile = null;

    public int historyLength = 300;

    int maxRandomHypotheses = 3;

    public boolean useAlternateMethod = false;

    float lightWeightNavigationDistance = 0.01f;

    int deltaFillingIterations = 5;

    boolean verboseLogging = false;

    private String debugDirectory = "";

    int fillDistance = 400;

    int coverageMargin = 500;

    float fillWeightKernel = 150.0f;

    /**
     * Raw map from a band element's name (String) to its absorption (Double). load adds entries
     * and never clears the map, so values from an earlier load survive unless a later one reuses
     * the name.
     */
    public HashMap airAbsorption = new HashMap();

    /**
     * Can be called more than once, and each call starts from the values the fields hold now
     * rather than from the initial defaults.
     */
    public void load(Configuration config) throws ConfigurationException {
        fuzzySlots = config.getChild("fuzzySlots").getValueAsBoolean(fuzzySlots);
        estimateSignalSourceLocations = config.getChild("estimateSignalSourceLocations")
                .getValueAsBoolean(estimateSignalSourceLocations);
        keepCalibrationData = config.getChild("keepCalibrationData").getValueAsBoolean(
                keepCalibrationData);
        tuneGranularity = config.getChild("tuneGranularity").getValueAsBoolean(tuneGranularity);
        recreateSignalStatistics = config.getChild("recreateSignalStatistics").getValueAsBoolean(
                recreateSignalStatistics);
        forcedTrackingProfile = config.getChild("forcedTrackingProfile")
                .getValue(forcedTrackingProfile);
        maxRandomHypotheses = config.getChild("maxRandomHypotheses").getValueAsInteger(
                maxRandomHypotheses);
        lightWeightNavigationDistance = config.getChild("lightWeightNavigationDistance")
                .getValueAsFloat(lightWeightNavigationDistance);
        debugDirectory = config.getChild("debugDirectory").getValue(debugDirectory);
        deltaFillingIterations = config.getChild("deltaFillingIterations").getValueAsInteger(
                deltaFillingIterations);
        fillDistance = config.getChild("fillDistance").getValueAsInteger(fillDistance);
        coverageMargin = config.getChild("coverageMargin").getValueAsInteger(coverageMargin);
        fillWeightKernel = config.getChild("fillWeightKernel").getValueAsFloat(fillWeightKernel);

        Configuration airAbsorptionConfig = config.getChild("airAbsorption");
        // An absent airAbsorption element yields an empty child configuration, so the loop below
        // does nothing.
        Configuration[] bands = airAbsorptionConfig.getChildren();

        for (Configuration band : bands) {
            String bandName = band.getName();
            // getValue() without a default throws ConfigurationException when the element has no
            // text. Double.valueOf throws NumberFormatException for non-numeric text. Either one
            // stops load partway, after every scalar field has already been updated.
            Double absorption = Double.valueOf(band.getValue());
            // A repeated band name overwrites the earlier entry, so the last element with that
            // name wins.
            airAbsorption.put(bandName, absorption);

        }
    }
}
