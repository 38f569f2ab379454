/*
 * Range-aware visualization that, for a given time, resolves a zone and writes a value for each
 * map object in it. The value is the number of access points the network calculator reports under
 * the current estimation settings. Those settings carry a signal strength lower bound of -80 by
 * default, which the "signalStrengthLowerBound" switch variable can change. A change to that
 * bound, or any update to "selectedAccessPoints", notifies the listener and invalidates the cache.
 */
package com.sellenia.engine;

import com.sellenia.visualization.VisualizationContentChangedListener;

import java.util.Map;

import org.apache.log4j.Logger;

public class SignalOverlapVisualization extends RangeAwareSubsystem {

    Logger logger3 = Logger.getLogger("com.sellenia.positioning.visualization");
    protected double signalStrengthLowerBound = -80;
    private PropagatedModelConfig manager;

    public SignalOverlapVisualization(PropagatedModelConfig manager) {
        super("SignalOverlapVisualization", manager);
		this.manager = manager;
    }


    /** Applies modules to this visualization object. */
    @Override
    public void applyModules(Map modules) {
        super.applyModules(modules);
    }



    /** Applies the modules that do not depend on a particular
     *  positioning system.
     */
    @Override
    public void applyPositioningSystemIndependentModules(Map modules) {
        super.applyPositioningSystemIndependentModules(modules);
    }


    @Override
    public EstimationSettings createParameters() {
        EstimationSettings result = super.createParameters();
        // This replaces any lower bound the superclass set with this object's current bound.
        result.setLowerBound(this.signalStrengthLowerBound);
        result.setDataRateSettings(this.dataRateSettings);
        return result;
    }

    @Override
    protected void computeAreas(
        long time, SignalValues values) {
        short zone = slotResolver.resolve(time).getZoneId();
        RenderConfig ap = currentSlotModel().getRenderConfig();
        int n = ap.getObjectCount(zone);
        // Settings are built once per call and shared by every object in the zone.
        EstimationSettings settings = createParameters();


        double[] arr = new double[1];

        for (int i = 0; i < n; i++){
            arr[0] = 0;
            MapObjectRef ar = ap.getObject(zone, i);
            double include = this.networkCalculator.getNumberOfAPs(ar.getId(),settings);
            values.setValue(ar.getId(), include);
            // Progress is reported once per object; with n = 4 it reports i = 0 to 3.
            progressHelper.reportProgress(n, i);
        }
    }

    @Override
    public void switchValueUpdated(String key, VisualizationContentChangedListener listener) {
        super.switchValueUpdated(key, listener);
        // This runs after the superclass has handled the key, and stops when no switch variables
        // map exists.
        if (switchVariables == null) {
            return;
        }
        if (key.equals("signalStrengthLowerBound")) {
            // The stored value must be a Double; a missing entry or another type fails here.
            double newValue = ((Double)switchVariables.get("signalStrengthLowerBound")).doubleValue();
            // Only a real change notifies the listener and invalidates the cache. The listener is
            // told before the new bound is stored.
            if (newValue!=this.signalStrengthLowerBound) {
                if (listener!=null) {
                    listener.visualizationContentChanged(this);
                }
                this.signalStrengthLowerBound = newValue;
                this.invalidateCache();
            }
        } else if (key.equals("selectedAccessPoints")) {
            // This key notifies and invalidates on every update, with no comparison.
            if (listener!=null) {
                listener.visualizationContentChanged(this);
            }
            this.invalidateCache();
        }


    }


}
