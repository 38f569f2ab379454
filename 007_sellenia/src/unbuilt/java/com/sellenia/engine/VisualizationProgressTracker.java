package com.sellenia.engine;

import com.sellenia.visualization.VisualizationProgress;
import com.sellenia.visualization.VisualizationProgressListener;

/**
 * Tracks the progress of generating a visualization.
 * 
 */
public class VisualizationProgressTracker implements VisualizationProgressListener {

	protected VisualizationProgress progress;
	protected int lastPercent;
	protected boolean active;

	final AbstractDataVisualization owner;
	
	
	/**
	 * Create a progress tracker to monitor the progress of task.
	 */
	public VisualizationProgressTracker(AbstractDataVisualization owner) {
		this.owner = owner;
		// Starts at the sentinel, so report can tell that no progress object was set.
		this.progress = AbstractDataVisualization.UNINITIALIZED_PROGRESS;
		// -1 means nothing has been reported yet, so the first report always goes through, even at
		// 0%.
		this.lastPercent = -1;
		this.active = false;
	}

	/**
	 * Sets the progress object that updates are reported to.
	 */
	public void visualizationProgressListenerUpdated(VisualizationProgress progress) {
		this.progress = progress;
	}

	/**
	 * Reset the progress.
	 */
	public synchronized void reset() {
		lastPercent = -1;
	}

	
	/**
	 * Report progress as value out of max, only when the percentage grows.
	 */
	public void report(int max, int value) {
		// Example: value 37 of max 200 gives 18.
		int newPercent = (int)(100*(double)value/max);
		// Only strictly growing percentages are forwarded. Repeats and drops are ignored.
		if ( (lastPercent < 0) || (newPercent > lastPercent) ) { 
			if ( progress != null ) {
				progress.update(newPercent);
				owner.taskMonitor.taskProgress(owner.taskLock,newPercent);
			}
			// This warning is emitted only when debug logging is enabled.
			if ( progress == AbstractDataVisualization.UNINITIALIZED_PROGRESS ) {
				if ( owner.logger.isDebugEnabled() ) {
				owner.logger.warn("VisualizationProgress has not been initialized in VisualizationManager.setVisualizationProgress");	
				}
			}
			// Recorded even when progress is null, so skipped updates are not retried.
			lastPercent = newPercent;
		}
	}
	

}
