/*
 * Holds whether infrared processing is enabled, read from the "enable" child of the "infrared"
 * configuration node and true by default.
 */
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configuration;

/**
 * User settings relating to infrared processing.
 */

public class InfraredConfig
{

    boolean infraredEnabled=true;

    public InfraredConfig(Configuration defaults)
    {
        Configuration c=defaults.getChild("infrared");
        if (c!=null)
        {
            c=c.getChild("enable");
            // getValueAsBoolean falls back to the current value, true, when the node carries no
            // value.
            infraredEnabled=c.getValueAsBoolean(infraredEnabled);
        }

    }

    public InfraredConfig()
    {
    }

}
