package com.sellenia.engine;

import com.sellenia.math.series.StatisticsCalculator;
import com.sellenia.visualization.GeneralRangeListener;

/**
 * Hypothesis calculator that provides a range listener.
 *
 */
public abstract class AbstractCalculatorWithRangeListener extends
		AbstractHypothesisCalculator {
    /**
     * Each calculator gets its own BinaryRangeListener, created at construction with this
     * instance. getRangeListener returns that same object on every call.
     */
    private PlanningDataBase rangeListener = new BinaryRangeListener(this);

	/**
	 * Returns the range listener interested in range updates.
	 * @return	the range listener
	 */
	public GeneralRangeListener getRangeListener() {
		return rangeListener;
	}

	/**
	 * Creates a new <code>AbstractCalculatorWithRangeListener</code> with
	 * the given object <code>name</code> and the given <code>calculator</code>.
	 *
	 * @param	name		the object name
	 * @param	calculator	calculator used for calculation on series of values
	 * @param	settings	settings for configuring this object's behavior
	 */
	public AbstractCalculatorWithRangeListener(String name, StatisticsCalculator calculator,
			ConfigurableBase settings) {
		super(name, calculator, settings);
	}
}
