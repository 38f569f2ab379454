/*
 * Provides one shared log4j logger for visualization code under a fixed category.
 */
package com.sellenia.engine;

import org.apache.log4j.Logger;

public class VisualizationLog
{
    public static Logger logger
        = Logger.getLogger("com.sellenia.positioning.visualization");
}
