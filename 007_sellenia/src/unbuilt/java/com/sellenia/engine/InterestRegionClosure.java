/*
 * Closure that casts each object to an InterestRegionListener and passes it the manager's interest
 * region, fetched on each call; there is no null check.
 */
package com.sellenia.engine;

import com.sellenia.visualization.InterestRegionListener;
import com.sellenia.visualization.administration.DefaultVisualizationManager;

import org.apache.commons.collections.Closure;

public class InterestRegionClosure implements Closure {

    final DefaultVisualizationManager manager;

	public InterestRegionClosure(DefaultVisualizationManager manager) {
	    this.manager = manager;
	}

	public void execute(Object object) {
		InterestRegionListener listener =
	    	(InterestRegionListener)object;
		listener.interestRegionUpdated(DefaultVisualizationManager.getInterestRegion(manager));
	}

}
