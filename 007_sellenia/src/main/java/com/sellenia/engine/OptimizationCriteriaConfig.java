/*
 * Reads a named set of criteria from an Avalon configuration into a table keyed by criterion name,
 * and hands them out as a set of NamedValue objects.
 */
package com.sellenia.engine;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/** Configuration element used to specify a named set of named criteria/weights
 *  pairs.
 */
public class OptimizationCriteriaConfig {
    public OptimizationCriteriaConfig(Configuration config)
            throws ConfigurationException {
        name = config.getAttribute("name");
        Configuration crits[] = config.getChildren("optimizationCriteria");
        for (int i = 0; i < crits.length; i++) {
            String labelName = crits[i].getAttribute("name");
            // If the significance child has no value, the weight falls back to 1.0, and a missing
            // normalize flag falls back to true. A repeated criterion name replaces the earlier
            // entry.
            double weight = crits[i].getChild("criteriaSignificance").getValueAsFloat(1.0F);
            boolean normalize = crits[i].getChild("normalizeCriteria").getValueAsBoolean(true);
            criteria.put(labelName, new NamedValue(labelName, weight, normalize));
        }
    }

    public Set getCriteria() {
        // Returns a new set on each call, so callers who change it leave the table untouched.
        return new HashSet(criteria.values());
    }

    public String getName() {
        return name;
    }

    private String name;
    private Hashtable criteria = new Hashtable();
}
