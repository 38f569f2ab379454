/*
 * Base for data visualizations that passes false to the parent constructor and creates a
 * DecibelRangeListener bound to this instance, which getRangeListener returns.
 */
package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;

public abstract class AbstractRangeComponent extends AbstractDataVisualization {
	private PlanningDataBase rangeListener;

	public AbstractRangeComponent(String id, ConfigurableBase config) {
		super(id, config, false);
		rangeListener = new DecibelRangeListener(this);
	}

	@Override
	public GeneralRangeListener getRangeListener() {
		return rangeListener;
	}

}
