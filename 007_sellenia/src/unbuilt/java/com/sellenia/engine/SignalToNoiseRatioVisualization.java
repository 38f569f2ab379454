/*
 * Range component that writes a signal-to-noise ratio value for each point of the planner's slot.
 * Switch updates store the minimum data rate, the data rate settings and the network load.
 * createParameters copies these into the EstimationSettings that computeAreas passes to the
 * network calculator for each point. Every handled switch call notifies the listener and clears
 * the cache.
 */
package com.sellenia.engine;

import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.SwitchListener;
import com.sellenia.visualization.VisualizationContentChangedListener;
import com.sellenia.visualization.VisualizationVariables;

import java.util.Map;

public class SignalToNoiseRatioVisualization extends AbstractRangeComponent implements
		SwitchListener {

    /**
     * NaN until the "minimumDataRate" switch arrives, and it is passed on as the settings weight.
     */
    private double minimumDataRate = Double.NaN;
    private DataRateSettings dataRateSettings = null;

    /**
     * Network load passed to the settings as the variance sum; 0 until the switch is set.
     */
    private double networkLoad = 0.0d;

	public SignalToNoiseRatioVisualization( SmoothingConfig setup ) {
        super("SignalToNoiseRatio", setup);
        // The setup is also kept in the config field as well as being passed to the base.
        this.config = setup;
    }
    
    /**
     * Extends the base settings with this component's three switch-driven values.
     */
    protected EstimationSettings createParameters() {
    	EstimationSettings settings = super.createParameters();
        settings.setVarianceSum( this.networkLoad );
        settings.setDataRateSettings( this.dataRateSettings );
        settings.setWeight( this.minimumDataRate );
        return settings;
    }

    protected void computeAreas(long plannerId, SignalValues values) {
        taskMonitor.taskStarted(taskLock, "Calculating interference values", 100.0);
        // The default data rate settings are filled in before createParameters runs, so the
        // settings never carry null for them.
        if( dataRateSettings == null ) {
        	dataRateSettings = VisualizationVariables.DEFAULT_DATA_RATE_SETTINGS;
        }
        
        networkCalculator.reset();

        // Built once and shared by every point in the loop.
        EstimationSettings parameters = createParameters();

        short slot = slotResolver.resolve(plannerId).getSlot();
        final int count = topology.getPointCount(slot);
        double sigma = Math.sqrt( networkLoad );
        double strength = Double.NaN;
        for( int i = 0; i < count; i++ ) {
            MapObjectRef p = topology.getPoint(slot, i);
            // The slot model's current point is set before the ratio is asked for.
            currentSlotModel().setPointId(p.getPointId());
            double signalToNoiseRatio = networkCalculator.getSignalToNoiseRatio(p.getPointId(), parameters);
            // NaN ratios leave the point unset, and progress is reported only for points that got
            // a value.
            if( !Double.isNaN( signalToNoiseRatio ) ) {
            	values.setValue(p.getPointId(), signalToNoiseRatio);
            	progressHelper.report(count, i);
            }
        }
    }

    /*
     * @see com.sellenia.engine.AbstractRangeComponent#applyModules(java.util.Map)
     */
	public void applyModules(Map positioningSystems) {
		super.applyModules(positioningSystems);
	}

	/*
     * @see com.sellenia.engine.AbstractRangeComponent#applyPositioningSystemIndependentModules(java.util.Map)
     */
	public void applyPositioningSystemIndependentModules(Map modules) {
		super.applyPositioningSystemIndependentModules(modules);
	}

	/*
	 * @see com.sellenia.visualization.SwitchListener#switchValueUpdated(java.lang.String,
	 *      com.sellenia.visualization.VisualizationContentChangedListener)
	 */
	public void switchValueUpdated(String variableName,
			VisualizationContentChangedListener visualizationContentChangedListener) {
		// The base runs first, and a null switchVariables then ends the call before any field
		// changes or notification.
		super.switchValueUpdated(variableName, visualizationContentChangedListener);
		
		if( switchVariables == null ) return;

        if( variableName.equals("minimumDataRate" ) ) {
            minimumDataRate  =(Double)switchVariables.get("minimumDataRate" );
        }
        else if( variableName.equals("dataRates" ) ) {
            dataRateSettings = (DataRateSettings)switchVariables.get("dataRates" );
        } else if ( variableName.equals("networkLoad") ) {
            networkLoad = ((Double)switchVariables.get("networkLoad")).doubleValue();
        } else if ( variableName.equals("selectedAccessPoints")) {
        	invalidateCache();            
        }
        
        // The listener is notified and the cache cleared for every variable name that gets past
        // the null check, including ones not matched above.
        if ( visualizationContentChangedListener != null ) {
        	visualizationContentChangedListener.visualizationContentChanged(this);
        }
        
        invalidateCache();
	}


}
