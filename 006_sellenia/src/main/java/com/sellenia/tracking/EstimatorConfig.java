package com.sellenia.tracking;

import com.sellenia.math.weight.ExponentialWeightFunction;
import com.sellenia.util.text.PrintStreamPool;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.log4j.Logger;

/**
 * estimator configuration container
 */
public class EstimatorConfig {

	// enable/disable resetting time series after every location request
	boolean resetAfterRequest = false;

	// halfing time of the signal belief weight function
	float beliefHalfingTime = 3;

	// default time of interest 
	long defaultTimeOfInterest = 0;

	// minimum number of signal objects in time series
	int minSignalCount = 1;

	// limit for signal scan history
	int maxScanHistory = 5;
	
	// probability model settings
    ProbabilityModel settings = new ProbabilityModel();
      
    // debugging: output directory for vector dumps
    String vectorDebugDir = null;
    PrintStreamPool debugOutput = null;
    
    // exponential weight function for signal belief
    ExponentialWeightFunction weightFunction;

    public EstimatorConfig() {
	    // Built from the default halving time of 3; configure rebuilds it because that value may
	    // change.
	    weightFunction = new ExponentialWeightFunction(0.0, 0.5, beliefHalfingTime);
    }

	/** load configuration into the instance
	 */
	public void configure(Configuration aConf) throws ConfigurationException {
        // A missing child falls back to the field's current value, so configuring again keeps the
        // earlier settings.
        resetAfterRequest = aConf.getChild("resetTimeSeriesAfterEveryRequest").getValueAsBoolean(resetAfterRequest);
        minSignalCount = aConf.getChild("minSignalCount").getValueAsInteger(minSignalCount);
        maxScanHistory = aConf.getChild("maxScanHistory").getValueAsInteger(maxScanHistory);
        beliefHalfingTime = aConf.getChild("signalBeliefHalfingTime").getValueAsFloat(beliefHalfingTime);
        defaultTimeOfInterest = aConf.getChild("defaultTimeOfInterest").getValueAsLong(defaultTimeOfInterest);
        
        vectorDebugDir = aConf.getChild("vectorDebugDir").getValue(vectorDebugDir);
        
        // The stream pool is created only when a directory is configured; otherwise debugOutput
        // keeps its previous value.
        if(vectorDebugDir != null) {
            debugOutput = new PrintStreamPool(vectorDebugDir);
        }
        
        // Probability settings read from the same root configuration.
        settings.configure(aConf);
        // Must come after beliefHalfingTime is read so the new halving time is used.
        weightFunction = new ExponentialWeightFunction(0.0, 0.5, beliefHalfingTime);
	}

	/** log some of the current values at debug level
	 */
	public void logConfig(Logger aLog) {
		// Only these two values are logged.
		aLog.debug("minSignalCount = " + minSignalCount);
		
		aLog.debug("maxScanHistory = " + maxScanHistory);
	}
}
