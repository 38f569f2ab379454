/*
 * Visualization of the data rate at each map point, computed by the network calculator with the
 * current network load and data rate settings added to the base parameters. Every switch update,
 * whatever its identifier, notifies the content listener and clears the cached values, so the next
 * area request recomputes with the new settings.
 */
package com.sellenia.engine;

import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.SwitchListener;
import com.sellenia.visualization.VisualizationContentChangedListener;
import com.sellenia.visualization.VisualizationVariables;

import java.util.Map;

public class SupportedTechnologyVisualization
    extends SwitchRangeEvaluator
    implements SwitchListener
{

    /**
     * Set from the networkLoad switch and passed to the parameters as the variance sum; 0 until
     * that switch arrives.
     */
    private double networkLoad = 0;
    private DataRateSettings dataRates = VisualizationVariables.DEFAULT_DATA_RATE_SETTINGS;
    
    public SupportedTechnologyVisualization(SmoothedConfiguration configuration) {
        super("SupportedTechnology", configuration);
        this.config = configuration;
    }

	public EstimationSettings createParameters()
	{
		// Builds on the base parameters so quantity ids, bands and slot model stay the same; only
		// load and data rates are added.
		EstimationSettings parameters = super.createParameters();
		parameters.setVarianceSum(networkLoad);
		parameters.setDataRateSettings(dataRates);
		return parameters;
	}
	
	protected void computeAreas(long mapIndex, SignalValues calculatorArea)
	{

		// The calculator is reset before each map computation and a task is started with taskLock
		// as its identity. Null data rates fall back to the defaults, so the parameters built
		// below never carry null settings.
		networkCalculator.reset();
		taskMonitor.taskStarted(
				taskLock, "Calculating data rate values", 100.0);

		/* Compute data rate for each area separately. */

        if(dataRates == null)
            dataRates = VisualizationVariables.DEFAULT_DATA_RATE_SETTINGS;

		// Get slot of floor map
		short slotIndex = slotResolver.getSlot(mapIndex).getIndex();

		// Amount of grid cells
		int gridMax = topology.getPointCount(slotIndex);

		// Start filling cells one by one
		EstimationSettings parameters = createParameters();
		// Points whose data rate is NaN get no value written and no progress report, so the last
		// reported step can be below gridMax - 1.
		for (int step = 0; step < gridMax; step++) {
			// Get map point to be calculated
			MapObjectRef object = topology.getPoint(slotIndex, step);
            
			/*	Get data rate of this location. */
            double dataRate = networkCalculator.getDataRate(
				object.getId(), parameters);
            
            // points without a data rate are skipped
            if(!Double.isNaN(dataRate)) {
				calculatorArea.setValue(object.getId(), dataRate);

				progressHelper.report(gridMax, step);
            }
		}
	}

	public void applyModules(Map modules) {
		super.applyModules(modules);
	}

	/* applies analysis modules which do not depend on the positioning system
	 */
	public void applyPositioningSystemIndependentModules(Map modules) {
		super.applyPositioningSystemIndependentModules(modules);
	}
    
    public void switchValueUpdated(String switchIdentifier, VisualizationContentChangedListener visualizationListener) {
        super.switchValueUpdated(switchIdentifier, visualizationListener);

    	if (switchIdentifier.equals("networkLoad"))
        {
            // The switch value must be a Double; its primitive value replaces the load used by
            // later parameter builds.
            networkLoad =
            ((Double) switchVariables.get("networkLoad")).doubleValue();
        }
    	else if(switchIdentifier.equals("dataRates"))
    	{
			dataRates = (DataRateSettings)switchVariables.get("dataRates");
    	}
        else if(switchIdentifier.equals("selectedAccessPoints"))
            invalidateCache();
    
    	// Reached for every switch, so even unrelated switches trigger a refresh and a full cache
    	// clear.
    	if(visualizationListener != null) {
    		visualizationListener.visualizationContentChanged(this);
        }
    	
    	invalidateCache();
    }

}
