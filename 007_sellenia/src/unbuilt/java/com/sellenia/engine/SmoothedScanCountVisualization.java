/*
 * Visualization that fills each point of a map with the network calculator's calibration quality.
 * It extends AbstractDataVisualization with smoothing turned off and always uses the raw slot
 * model, whatever extrapolation mode is set. It uses a DataLevelRangeListener as its range
 * listener, and a change of the selectedAccessPoints switch notifies the listener and clears all
 * cached map values.
 */
package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.VisualizationContentChangedListener;
import com.sellenia.visualization.VisualizationVariables.ExtrapolationMode;

import java.util.Map;

import org.apache.log4j.Logger;

public class SmoothedScanCountVisualization
    extends AbstractDataVisualization
{

	private DataSourceConfig dataSource;

	Logger logger2 = Logger.getLogger("com.sellenia.positioning.visualization");

	CalculatorFactory calculatorFactory = new NthStrongestRoamingLogic();
	
	private PlanningDataBase rangeListener = new DataLevelRangeListener(this);

	public GeneralRangeListener getRangeListener()
	{
		return rangeListener;
	}

	public SmoothedScanCountVisualization(DataSourceConfig configuration)
    {
        // false turns off smoothing for the overview areas of this visualization.
        super("SmoothedScanCountDataVisualization", configuration, false);

        this.dataSource = configuration;
    }

	/** applies analysis modules
	 */
	public void applyModules(Map map)
	{
		super.applyModules(map);
	}

	/** applies analysis modules which do not depend on the positioning system
	 */
	public void applyPositioningSystemIndependentModules(Map map)
	{
		super.applyPositioningSystemIndependentModules(map);
	}

	protected EstimationSettings createParameters()
	{
		EstimationSettings parameters = super.createParameters();
		// Overrides the radio set chosen by the current extrapolation mode, so the mode switch
		// still clears the cache but does not change the data source.
		parameters.setRadioSet(slotModelFor(ExtrapolationMode.RAW));
        return parameters;
	}

    /**
     * Resolves the map's slot, then for each topology point of that slot stores the calibration
     * quality under the point's object id in the shared value store, reporting progress after each
     * point.
     */
    protected void computeAreas(long mapIndex, SignalValues signalValues)
    {
        // Get slot of floor map
        short slotIndex = slotResolver.getSlot(mapIndex).getIndex();

        // Amount of grid cells
		int gridMax = topology.getPointCount(slotIndex);

		EstimationSettings parameters = createParameters();
		for (int step = 0; step < topology.getPointCount(slotIndex); step++)
		{
			// Get map point to be calculated
			MapObjectRef object = topology.getPoint(slotIndex, step);

			// Parameters are built once before the loop, so every point of one computation uses
			// the same settings.
			double p2Value = networkCalculator.getCalibrationQuality(object.getId(), parameters);
			signalValues.setValue(object.getId(), p2Value);

			progressHelper.report(gridMax, step);
		}
    }


	/** Notifies the listener and invalidates cached values when the
	 *  selected access points change.
	 */
	public void switchValueUpdated(String switchIdentifier, VisualizationContentChangedListener visualizationListener)
	{
		super.switchValueUpdated(switchIdentifier, visualizationListener);

		// The base class has already handled the generic switches; this adds refresh and cache
		// clearing for access point selection.
		if (switchIdentifier.equals("selectedAccessPoints"))
		{
			if (visualizationListener != null)
			{
				visualizationListener.visualizationContentChanged(this);
			}

			invalidateCache();
		}
	}
}
