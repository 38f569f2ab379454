/*
 * Receives a Requirements object to apply; each implementer decides what applying means.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Requirements;

public interface RequirementsConsumer
{
    public void applyRequirements(Requirements requirements);
}
