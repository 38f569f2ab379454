/*
 * Fills SignalValues with, for each point of the planner's slot, a number that encodes the fail
 * reason the RequirementsEvaluator reports for it. Requirements come in through applyRequirements,
 * positioning modules through applyModules, and switch values through switchValueUpdated. Those
 * three paths feed the evaluator and the fields passed to each check. computeAreas produces
 * nothing until requirements are set, and the signalStrengthLowerBound switch must have arrived
 * before then, because that field is unboxed on every check.
 */
package com.sellenia.engine;

import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.positioning.system.PositioningSystem;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.VisualizationContentChangedListener;
import com.sellenia.visualization.VisualizationVariables;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Visualization that shows, for each point, the reason why the
 * requirements set for the site configuration are not met.
 */
public abstract class RequirementsVisualization extends AbstractDataVisualization implements
		RequirementsConsumer {

	/**
	 * Null until applyRequirements runs, and computeAreas returns early while it is null.
	 */
	Requirements requirements;
		
    /**
     * Taken from the "SlotQuantityDataModel/Smoothed" module in applyModules.
     */
    protected RadioSet slotDataModel;

    protected QuantityProperties wlanSupport;

    /**
     * One evaluator holds the loaded requirements, access point set and network load for every
     * point check.
     */
    protected RequirementsEvaluator requirementsEvaluator = new RequirementsEvaluator();

    /**
     * Filled by the "dataRates" switch, which falls back to the default settings when the switch
     * is null.
     */
    private DataRateSettings dataRateSettings;

    /**
     * Starts at 0, and a NaN switch value is also mapped to 0.
     */
    private double minimumDataRate;

	/**
	 * Rebuilt each time the "dataRates" switch changes.
	 */
	BandAttenuationModel dataRateLookup;

    /**
     * Null until the "signalStrengthLowerBound" switch has been applied.
     */
    private Double signalStrengthLowerBound;

    public RequirementsVisualization( String visualization, ConfigurableBase setup, boolean useNormDev ) {
        super(visualization, setup, useNormDev);
    }

	protected void computeAreas(long plannerId, SignalValues values) throws InterruptedException {
        // The task starts before the requirements check, so a null requirements value ends the
        // method after the task has started.
        taskMonitor.taskStarted(taskLock,"Calculating requirements visualization",100.0);
        
        networkCalculator.reset();

        if( requirements == null ) return;

        short slot = slotResolver.resolve(plannerId).getSlot();
        final int count = topology.getPointCount(slot);
        // One holder is reused for every point; the evaluator writes the fail reason for the
        // current point into it before it is read below.
        FailReasonHolder holder = new FailReasonHolder();
        for( int i = 0; i < count; i++ ) {
            MapObjectRef p = topology.getPoint(slot, i);
            requirementsEvaluator.checkRequirements( p, networkCalculator, super.quantityIdManager, slotDataModel, wlanSupport, super.positioningModel, holder,
                    dataRateSettings, minimumDataRate, signalStrengthLowerBound.doubleValue(), super.conversionFunction );
            // The value is stored under the point id, one entry per point in the slot.
            double displayValue = failReasonToValue(holder.getFailReason());
            values.setValue(p.getPointId(), displayValue);
            progressHelper.report(count , i);
        }
    }

    /**
     * A NULL reason becomes NaN, so that point carries no failure value; any other reason becomes
     * its ordinal, so the reason at ordinal 3 yields 3.0.
     */
    private double failReasonToValue(VisualizationVariables.FailReason failReason) {
        if( VisualizationVariables.FailReason.NULL.ordinal() == failReason.ordinal() ) return Double.NaN;
        return failReason.ordinal();
    }

	/*
	 * @see com.sellenia.engine.RequirementsConsumer#applyRequirements(com.sellenia.visualization.Requirements)
	 */
	public void applyRequirements(Requirements requirements) {
		// The cache is cleared after the evaluator has loaded the new requirements, so the next
		// computeAreas uses them.
		this.requirements = requirements;
        requirementsEvaluator.loadRequirements(requirements);
        invalidateCache();
	}

	public void applyModules(Map positioningSystems) {
        super.applyModules(positioningSystems);
        
        // When the base class is not ready, the module fields keep their previous values.
        if( !ready ) return;
        
        // Expects the map to hold a PositioningSystem under "positioningSystem".
        PositioningSystem system = (PositioningSystem)positioningSystems.get("positioningSystem");
        slotDataModel = (RadioSet)system.getModule("SlotQuantityDataModel/Smoothed");
        wlanSupport = ((QuantityService)system.getModule("QuantityService")).getWlanSupport();
    }

    public void applyPositioningSystemIndependentModules(Map modules) {
		super.applyPositioningSystemIndependentModules(modules);
	}

	public void switchValueUpdated(String variableName, VisualizationContentChangedListener visualizationContentChangedListener) {
		super.switchValueUpdated(variableName,visualizationContentChangedListener);
		
		// A missing set is replaced with an empty TreeSet, so the evaluator is never handed null.
		if( variableName.equals("adapterWlanBand") ) {
            Set apSet = (Set)super.switchVariables.get( "adapterWlanBand" );
            if( apSet != null ) requirementsEvaluator.setApSet(apSet);
            else requirementsEvaluator.setApSet( new TreeSet() );
        }

        if( variableName.equals("networkLoad") ) {
            // A null networkLoad leaves the evaluator's previous value in place.
            Double sqrtPower = (Double)super.switchVariables.get( "networkLoad" );
            if( sqrtPower != null ) requirementsEvaluator.setSqrtPower(sqrtPower.doubleValue());
        }
        
        if( variableName.equals("dataRates" ) ) {
            dataRateSettings = (DataRateSettings)super.switchVariables.get("dataRates");
            // A null switch falls back to the default data rate settings before the lookup is
            // rebuilt.
            if( dataRateSettings == null ) dataRateSettings = VisualizationVariables.DEFAULT_DATA_RATE_SETTINGS;
            dataRateLookup  = new DataRateSensitivityLookup(dataRateSettings);
	    }

        if( variableName.equals("minimumDataRate") ) {
            // NaN becomes 0, and the cache is cleared so the points are checked again with the new
            // rate.
            minimumDataRate = ((Double)super.switchVariables.get("minimumDataRate")).doubleValue();
            if( Double.isNaN(minimumDataRate) ) minimumDataRate = 0.0d;
            invalidateCache();
        }
                
        if ( variableName.equals("signalStrengthLowerBound")) {
            signalStrengthLowerBound = (Double)super.switchVariables.get("signalStrengthLowerBound");
            // NaN becomes negative infinity, which keeps the value usable as a double bound.
            if( Double.isNaN(signalStrengthLowerBound.doubleValue()) ) {
                signalStrengthLowerBound = Double.NEGATIVE_INFINITY;
            }
        }

        // Here, only this switch and minimumDataRate clear the cache.
        if( variableName.equals("selectedAccessPoints")) {
        	invalidateCache();
        }
	}

}
