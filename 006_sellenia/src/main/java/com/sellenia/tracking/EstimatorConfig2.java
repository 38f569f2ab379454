/*
 * Holds estimator option flags with defaults and overrides them from an Avalon configuration. Each
 * option is read from a child element named after the field. An absent child keeps the field's
 * current value.
 */
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

class EstimatorConfig2 {
    boolean tuneGranularity = true;
    boolean fuzzySlots = false;
    boolean recreateSignalStatistics = false;
    boolean estimateSignalSourceLocations = false;
    boolean keepCalibrationData = true;
    String forcedTrackingProfile = null;
    public int sampleCount = 300;
    int maxRandomHypotheses = 3;
    
    InfraredConfig infraredConfig;
    
    /**
     * The fields' current values serve as defaults, so a second load applies on top of the first
     * instead of restoring the initial values.
     */
    public void loadConfiguration(Configuration configuration) throws ConfigurationException {
        fuzzySlots = configuration.getChild("fuzzySlots").getValueAsBoolean(fuzzySlots);
        estimateSignalSourceLocations = configuration.getChild("estimateSignalSourceLocations").getValueAsBoolean(estimateSignalSourceLocations);
        keepCalibrationData = configuration.getChild("keepCalibrationData").getValueAsBoolean(keepCalibrationData);
        tuneGranularity = configuration.getChild("tuneGranularity").getValueAsBoolean(tuneGranularity);
        recreateSignalStatistics = configuration.getChild("recreateSignalStatistics").getValueAsBoolean(recreateSignalStatistics);
        forcedTrackingProfile = configuration.getChild("forcedTrackingProfile").getValue(forcedTrackingProfile);
        maxRandomHypotheses = configuration.getChild("maxRandomHypotheses").getValueAsInteger(maxRandomHypotheses);
        // InfraredConfig receives the whole configuration rather than a child element and is
        // rebuilt on every load.
        infraredConfig = new InfraredConfig(configuration);
    }
}
