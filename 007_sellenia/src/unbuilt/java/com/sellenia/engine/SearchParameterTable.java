/*
 * Loads planning parameter sets from "configurationSet" children, keyed by each child's integer
 * "level" attribute; getSet returns null for a level that was never loaded.
 */
package com.sellenia.engine;

import java.util.HashMap;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

class SearchParameterTable {
    private HashMap sets = new HashMap();

    public void load(Configuration config) throws ConfigurationException {
        Configuration[] children = config.getChildren("configurationSet");

        for (int i = 0; i < children.length; i++) {
            // getAttribute without a default throws ConfigurationException if "level" is missing.
            // Integer.valueOf below throws NumberFormatException for non-integer text. A repeated
            // level replaces the earlier set.
            String level = children[i].getAttribute("level");
            String populationSize = children[i].getChild("PopulationSize").getValue();
            String iterations = children[i].getChild("Iterations").getValue();

            sets.put(Integer.valueOf(level), new PlanningLevelParameters(level, populationSize, iterations));
        }
    }

    public PlanningLevelParameters getSet(int level) {
        // The int argument is boxed to an Integer, which matches the keys stored by load.
        return (PlanningLevelParameters) sets.get(level);
    }
}
