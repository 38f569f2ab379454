// Written from its callers (MapEventCreatorFactory, MapStateAnalyzer): no part holds it.
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.log4j.Logger;

/**
 * Thresholds of the map event state machine (MapStateAnalyzer). Scores are on the 0..1 scale of
 * the per-map evidence; indexDecay is in steps squared, timeDecay in seconds squared.
 */
public class MapAnalysisConfig {
    double enterThreshold = 0.3;
    double maybeEnterScoreThreshold = 0.2;
    double exitThreshold = 0.3;
    double maybeExitThreshold = 0.1;
    double reenterCurrentThreshold = 0.3;
    double lostEnterScoreThreshold = 0.3;
    double stayScoreThreshold = 0.1;
    int maxLostSteps = 5;
    double bornWeight = 1.0;
    double indexDecay = 8.0;
    double timeDecay = 9.0;

    /**
     * Each key falls back to the current field value when absent.
     */
    public void loadConfiguration(Configuration configuration) throws ConfigurationException {
        enterThreshold = configuration.getChild("enterThreshold").getValueAsDouble(enterThreshold);
        maybeEnterScoreThreshold = configuration.getChild("maybeEnterScoreThreshold").getValueAsDouble(maybeEnterScoreThreshold);
        exitThreshold = configuration.getChild("exitThreshold").getValueAsDouble(exitThreshold);
        maybeExitThreshold = configuration.getChild("maybeExitThreshold").getValueAsDouble(maybeExitThreshold);
        reenterCurrentThreshold = configuration.getChild("reenterCurrentThreshold").getValueAsDouble(reenterCurrentThreshold);
        lostEnterScoreThreshold = configuration.getChild("lostEnterScoreThreshold").getValueAsDouble(lostEnterScoreThreshold);
        stayScoreThreshold = configuration.getChild("stayScoreThreshold").getValueAsDouble(stayScoreThreshold);
        maxLostSteps = configuration.getChild("maxLostSteps").getValueAsInteger(maxLostSteps);
        bornWeight = configuration.getChild("bornWeight").getValueAsDouble(bornWeight);
        indexDecay = configuration.getChild("indexDecay").getValueAsDouble(indexDecay);
        timeDecay = configuration.getChild("timeDecay").getValueAsDouble(timeDecay);
    }

    /**
     * Writes the settings to the given logger at debug level.
     */
    public void registerLogger(Logger logger) {
        logger.debug("Map events: enter " + enterThreshold + ", maybe enter " + maybeEnterScoreThreshold
                + ", exit " + exitThreshold + ", maybe exit " + maybeExitThreshold + ", reenter "
                + reenterCurrentThreshold + ", lost enter " + lostEnterScoreThreshold + ", stay "
                + stayScoreThreshold + ", max lost steps " + maxLostSteps + ", born weight " + bornWeight
                + ", index decay " + indexDecay + ", time decay " + timeDecay);
    }
}
