/*
 * Commons Collections Closure that pushes the manager's data level range to a
 * GeneralRangeListener.
 */
package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.administration.DefaultRangeManager;

import org.apache.commons.collections.Closure;

public class DataLevelRangeClosure implements Closure {
	
	final DefaultRangeManager manager;

	public DataLevelRangeClosure(final DefaultRangeManager manager) {
		this.manager = manager;
	}

	/**
	 * The range is read from the manager at each call; any object that is not a
	 * GeneralRangeListener causes a ClassCastException.
	 */
	public void execute(final Object object) 
	{
		((GeneralRangeListener)object).dataLevelRangeUpdated(DefaultRangeManager.getDataLevelRange(manager));
	}
}
