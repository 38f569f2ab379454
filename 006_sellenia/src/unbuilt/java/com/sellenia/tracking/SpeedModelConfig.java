/*
 * Holds one speed model's settings read from configuration.
 */
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configuration;

class SpeedModelConfig {
    String speedModelName;
    int speedModelIndex;
    float priorProb;
    float movingProb;
    final SpeedModelLoader parent;

    SpeedModelConfig(SpeedModelLoader parent) {
        this.parent = parent;
    }

    public boolean loadConfig(Configuration rootConfig) {

        try {
            // The speedModel attribute is required. Its absence lands in the catch block and makes
            // loadConfig return false, while prior and moving each default to 0.5.
            speedModelName = rootConfig.getAttribute("speedModel");
            priorProb = rootConfig.getAttributeAsFloat("prior", 0.5f);
            movingProb = rootConfig.getAttributeAsFloat("moving", 0.5f);
            SpeedModelLoader.logger.debug("SpeedModel: " + speedModelName
                    + " priorProb: " + priorProb + " movingProb: " + movingProb);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
