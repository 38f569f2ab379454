/*
 * Computes a data rate for every slot on a floor and writes it into the area values, driven by
 * switch changes from the visualization. A switch update stores the network load, notifies the
 * listener and invalidates the cache. The next computeAreas run then builds estimation settings
 * from the stored load and the data rate settings.
 */
package com.sellenia.engine;

import com.sellenia.visualization.SwitchListener;
import com.sellenia.visualization.VisualizationContentChangedListener;
import com.sellenia.visualization.VisualizationVariables;

import java.util.Map;

public class DataRateVisualization extends SwitchRangeEvaluator
    implements SwitchListener
{
    private double networkLoad = 0.0;

    public DataRateVisualization(SmoothedModelConfigurator config)
    {
        super("DataRate", config);
        this.config = config;
    }

    public EstimationSettings createParameters()
    {
        EstimationSettings params = super.createParameters();
        // The network load is passed to the estimation as its variance sum.
        params.setVarianceSum(networkLoad);
        params.setDataRateSettings(dataRateSettings);
        return params;
    }

    protected void computeAreas(long floorID, SignalValues areas)
    {
        networkCalculator.reset();

        taskMonitor.taskStarted(this.taskLock,
                           "Calculating data rate values", 100);

        // Defaulting happens before createParameters, so the parameters built below carry the
        // default settings instead of null.
        if (dataRateSettings == null)
        {
            dataRateSettings = VisualizationVariables.DEFAULT_DATA_RATE_SETTINGS;
        }
        short floorIndex = slotResolver.findFloor(floorID).getIndex();
        int slotCount = topology.getSlotCount(floorIndex);

        EstimationSettings params = createParameters();

        for (int i = 0; i < slotCount; i++)
        {
            MapObjectRef slot = topology.getSlot(floorIndex, i);

            double dataRate = networkCalculator.getDataRate(slot.getSlotIndex(), params);

            // Slots whose rate is NaN are not written to the area values and do not report
            // progress.
            if (!Double.isNaN(dataRate))
            {
                areas.setValue(slot.getSlotIndex(), dataRate);
                progressHelper.reportProgress(slotCount, i);
            }
        }
    }


    public void applyModules(Map modules)
    {
        super.applyModules(modules);
    }

    public void applyPositioningSystemIndependentModules(Map mods)
    {
        super.applyPositioningSystemIndependentModules(mods);
    }

    public void switchValueUpdated(String id, VisualizationContentChangedListener listener)
    {
        super.switchValueUpdated(id, listener);
        if (id.equals("networkLoad"))
        {
            // A value that is not a Double throws ClassCastException, and a missing one throws
            // NullPointerException.
            networkLoad = ((Double)switchVariables.get("networkLoad")).
                doubleValue();
        }
        else if (id.equals("selectedAccessPoints"))
        {
            invalidateCache();
        }

        if (listener != null)
        {
            listener.visualizationContentChanged(this);
        }
        invalidateCache();
    }
}
