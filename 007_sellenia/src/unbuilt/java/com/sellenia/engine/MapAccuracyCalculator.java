package com.sellenia.engine;

import com.sellenia.math.series.MinimumCalculator;
import com.sellenia.positioning.estimate.PositionHypothesis;

import java.util.Map;

/**
 * Calculates a map accuracy depending of the hypothesis.
 *
 */
public class MapAccuracyCalculator extends AbstractCalculatorWithRangeListener
{
	/**
	 * the owner of this calculator
	 */
	private ConfigurableComponent owner;

	/**
	 * Set only in applyModules; computeHypothesisValue needs it to be set first.
	 */
	private AreaSource trainVectorCache;
	
	/**
	 * Creates a new <code>MapAccuracyCalculator</code> with given component's configuration
	 * <code>owner</code>. MapAccuracyCalculator uses the MinimumCalculator
	 * and a BinaryRangeListener.
	 *
	 * @param owner the configurable component owner
	 */
	public MapAccuracyCalculator(ConfigurableComponent owner) {
		// With a minimum over hypotheses, a point scores 1 only if all its hypotheses are on its
		// map. One hypothesis elsewhere makes it 0.
		super("MapAccuracy", new MinimumCalculator(), owner);
		this.owner = owner;
	}
	
	/**
	 * compute the accuracy for the given hyp. 
	 *
	 * @param position     the topology point being evaluated
	 * @param hyp the current hypothese
	 * @return	1 if the hypothesis is on the point's map, 0 otherwise, or NaN if there is no data
	 */
	protected double computeHypothesisValue(MapObjectRef position, PositionHypothesis hyp)
	{
		// Without training areas, every hypothesis yields NaN.
		if (trainVectorCache.areaCount() == 0)
			return Double.NaN;
		MapLocation mloc = position.getLocation();
		return (hyp.getMapPoint().getMapId() == mloc.getMapId())? 1.0 : 0.0; 
	}

	public void applyModules(Map componentsByName)
	{
		super.applyModules(componentsByName);
		trainVectorCache = (AreaSource) componentsByName.get("trainVectorCache");
	}

}
