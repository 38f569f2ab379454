/*
 * Reads three scanning settings from an Avalon configuration, each falling back to the value
 * already in its field when the child element is absent.
 */
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class ScanningConfig implements Configurable
{

    /**
     * Stays NaN unless defaultSensitivity is configured.
     */
    float sensitivity = Float.NaN;
    float emptySlotLimit = .25f;
    boolean learnScanning = false;

    /**
     * A second call uses the values from the first call as its fallbacks.
     */
    public void configure(Configuration configuration)
        throws ConfigurationException
    {
        learnScanning =
            configuration.getChild("learnDeviceSpecificScanningCapabilities")
                .getValueAsBoolean(learnScanning);
        sensitivity =
            configuration.getChild("defaultSensitivity")
                .getValueAsFloat(sensitivity);
        emptySlotLimit =
            configuration.getChild("emptySlotLimit")
                .getValueAsFloat(emptySlotLimit);
    }

}
