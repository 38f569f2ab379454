package com.sellenia.engine;

import com.sellenia.math.series.StatisticsCalculator;
import com.sellenia.positioning.estimate.PositionHypothesis;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.visualization.ActiveQuantitiesListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for calculators that observe position hypotheses.
 *
 */
public abstract class AbstractHypothesisCalculator extends AbstractDataVisualization {

    StatisticsCalculator calculator;

    EstimationSink hypoCache;

	/**
	 * Creates a new <code>AbstractHypothesisCalculator</code> with the given object <code>name</code>
	 * and the given <code>calculator</code>.
	 *
	 * @param	name		the object name
	 * @param	calculator	calculator used for calculation on series of values
	 * @param	settings	settings for configuring this object's behavior
	 */
	public AbstractHypothesisCalculator(String name, StatisticsCalculator calculator,
			ConfigurableBase settings) {
		super(name, settings, false);
		this.calculator = calculator;
				
	}

    public ActiveQuantitiesListener getActiveQuantitiesListener()
    {
        return this;
    }

	public void activeQuantitiesUpdated(QuantityIDSet activeQuantityIDs) {
		// nothing to do: quantity updates are ignored
	}

	/**
	 * Resets the visualization to its initial state.
	 */
	public void reset() {
		super.reset();
	}

	public void applyModules(Map componentsByName) {
		super.applyModules(componentsByName);
		// hypoCache is looked up only once the base class reports ready. computeAreas relies on it
		// being set.
		if (!ready)
			return;
		
        hypoCache = (EstimationSink) componentsByName.get("hypoCache");
        // Every call that gets this far adds another CompletionListener to the cache.
        hypoCache.addListener(new CompletionListener( this ));
	}

	public void applyPositioningSystemIndependentModules(Map componentsByName) {
		super.applyPositioningSystemIndependentModules(componentsByName);
	}


	/**
	 * Computes the value of every topology point at the given time from the
	 * cached hypotheses and stores it in <code>values</code>.
	 * @param	timestamp	the current time
	 * @param	values		receives the computed values
	 */
	protected void computeAreas(long timestamp, SignalValues values) throws InterruptedException {
		// Holding the cache's lock keeps the timestamp and the hypotheses read under it consistent
		// with other code synchronizing on the cache.
		synchronized (hypoCache) {
			hypoCache.setTimestamp(timestamp);
	   		short slot = slotResolver.resolve(timestamp).getSlot();
	       int count = topology.getSampleCount(slot);
	   		for (int i = 0; i < count ; i++) {
	   			// Thread.interrupted clears the flag. The cache and values are reset so no partial
	   			// results are left, and the interrupt is passed on as an exception.
	   			if (Thread.interrupted()) {
					hypoCache.reset();
	   				values.reset();
	   				throw new InterruptedException();
	   			}
	   			MapObjectRef mo = topology.getMapObject(slot, i);
				List hypotheses = hypoCache.getHypotheses(mo.getLocation());

				// compute one or more hypotheses for current topology point.
				calculator.reset();
				for (Iterator hit=hypotheses.iterator(); hit.hasNext(); ) {
					PositionHypothesis hyp = (PositionHypothesis) hit.next();
					double actvalue = computeHypothesisValue(mo, hyp);
					calculator.update(actvalue);
				}
				double result = calculator.getValue(); //  can be NaN
				values.setValue(mo.getLocation(), result);
				// Progress is reported after each point, as index out of count.
				progressHelper.reportProgress(count, i);
			}
       }
   }

	protected abstract double computeHypothesisValue(MapObjectRef position, PositionHypothesis hypo);
}
