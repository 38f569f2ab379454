/*
 * Closure that casts each object to a RequirementsConsumer and applies the manager's requirements,
 * fetched on each call; there is no null check.
 */
package com.sellenia.engine;

import com.sellenia.visualization.administration.DefaultVisualizationManager;

import org.apache.commons.collections.Closure;

public class RequirementsClosure implements Closure {


    final DefaultVisualizationManager manager;

    public RequirementsClosure(DefaultVisualizationManager manager) {
    	this.manager = manager;
	}

	public void execute(Object visualization) {
        RequirementsConsumer consumer =
            (RequirementsConsumer)visualization;
        consumer.applyRequirements(
            DefaultVisualizationManager.getRequirements(manager));
	}

}
