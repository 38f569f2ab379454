/*
 * Holds the quality thresholds and the history-reset and vector-evidence limits read from an
 * Avalon configuration; when a child element gives no value, the field initializers act as
 * defaults.
 */
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.log4j.Logger;

public class QualityConfig
{
    float lowQualityThreshold = 25f;
    float highQualityThreshold = 25f;
    int historyResetSignalCountLimit = 0;
    public int minVectorEvidence = 0;
    
    public void configure(Configuration cfg) throws ConfigurationException
    {
        // Each child is read with the field's current value as fallback, so a later configure call
        // keeps earlier values for any child it leaves out.
        lowQualityThreshold = cfg.getChild("lowQualityThreshold").getValueAsFloat(lowQualityThreshold); 
        highQualityThreshold = cfg.getChild("highQualityThreshold").getValueAsFloat(highQualityThreshold); 
        historyResetSignalCountLimit = cfg.getChild("historyResetSignalCountLimit").getValueAsInteger(historyResetSignalCountLimit);
        minVectorEvidence = cfg.getChild("minVectorEvidence").getValueAsInteger(minVectorEvidence);
    }
    
    public void logSettings(Logger log)
    {
        // Emits the threshold and reset-limit settings at debug level, one line per setting.
        log.debug("lowQualityThreshold = " + lowQualityThreshold);
        log.debug("highQualityThreshold = " + highQualityThreshold);
        log.debug("historyResetSignalCountLimit = " + historyResetSignalCountLimit);        
    }

}
