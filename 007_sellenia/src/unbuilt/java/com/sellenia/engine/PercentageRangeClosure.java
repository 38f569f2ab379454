/*
 * Closure that casts each object to a GeneralRangeListener and passes it the manager's percentage
 * ranges, fetched on each call; there is no null check.
 */
package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.administration.DefaultRangeManager;

import org.apache.commons.collections.Closure;

public class PercentageRangeClosure implements Closure {

	final DefaultRangeManager manager;

    public PercentageRangeClosure(DefaultRangeManager manager) {
        this.manager = manager;
    }

	public void execute(Object object) {
		GeneralRangeListener listener =
			(GeneralRangeListener)object;
		listener.percentageRangeUpdated(
			DefaultRangeManager.getPercentageRanges(manager));
	}

}
