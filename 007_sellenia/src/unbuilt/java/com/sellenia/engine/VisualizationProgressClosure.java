/*
 * Closure that hands each non-null listener passed to execute the manager's visualization
 * progress, fetched anew on each call, through visualizationProgressListenerUpdated.
 */
package com.sellenia.engine;

import com.sellenia.visualization.VisualizationProgressListener;
import com.sellenia.visualization.administration.DefaultVisualizationManager;

import org.apache.commons.collections.Closure;

public class VisualizationProgressClosure implements Closure {

    final DefaultVisualizationManager manager;

    public VisualizationProgressClosure(DefaultVisualizationManager manager) {
        this.manager = manager;
	}

	public void execute(Object object) {
	    // Null elements are skipped; any other non-listener object fails at the cast.
	    if (object==null) return;
        VisualizationProgressListener listener =
            (VisualizationProgressListener)object;
        listener.visualizationProgressListenerUpdated(
            DefaultVisualizationManager.getVisualizationProgress(manager));
	}

}
