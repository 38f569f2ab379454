/*
 * Stand-in for the visualization engine's radio channel service (com.sellenia.x.ID, in no part). Without the
 * engine no channel option is found.
 */
package com.sellenia.x;

import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.ie.InformationElementLookup;

public class ID {

    public Jb a_2(NextGenerationRadioBandChannel channel, InformationElementLookup additionalProperties,
            WlanAdapterInfo wlanAdapter) {
        return new Jb();
    }
}
