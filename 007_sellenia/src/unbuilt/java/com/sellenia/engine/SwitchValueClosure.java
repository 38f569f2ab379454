/*
 * Commons Collections Closure that forwards a stored switch name and content-changed listener to
 * each SwitchListener it is executed on.
 */
package com.sellenia.engine;

import com.sellenia.visualization.SwitchListener;
import com.sellenia.visualization.VisualizationContentChangedListener;
import com.sellenia.visualization.administration.DefaultVisualizationManager;

import org.apache.commons.collections.Closure;

public class SwitchValueClosure implements Closure {

	final String switchName;
	final VisualizationContentChangedListener listener;

	final DefaultVisualizationManager manager;

	public SwitchValueClosure(DefaultVisualizationManager manager, String switchName, VisualizationContentChangedListener listener) {
		this.manager = manager;
		this.switchName = switchName;
		this.listener = listener;
	}

	/**
	 * Null input is skipped; any other input must be a SwitchListener, or the cast throws
	 * ClassCastException.
	 */
	public void execute(Object input) {
		if ( input == null ) {
			return;
		}
		SwitchListener sink = (SwitchListener) input;
		// The same switch name and listener are passed on each call.
		sink.switchValueUpdated(switchName, listener);
	}

}
