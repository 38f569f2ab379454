/*
 * Closure that hands each non-null listener passed to execute the manager's active quantities,
 * fetched anew on each call through activeQuantitiesUpdated.
 */
package com.sellenia.engine;

import com.sellenia.visualization.ActiveQuantitiesListener;
import com.sellenia.visualization.administration.DefaultVisualizationManager;

import org.apache.commons.collections.Closure;

public class ActiveQuantitiesClosure implements Closure {

    final DefaultVisualizationManager manager;

	public ActiveQuantitiesClosure(DefaultVisualizationManager manager) {
	    this.manager = manager;
	}

	public void execute(Object object) {
	    // Null elements are skipped; any other non-listener object fails at the cast.
	    if (object==null) return;
		ActiveQuantitiesListener listener =
    	    (ActiveQuantitiesListener)object;
		listener.activeQuantitiesUpdated(
		    DefaultVisualizationManager.getActiveQuantities(manager));
	}

}
