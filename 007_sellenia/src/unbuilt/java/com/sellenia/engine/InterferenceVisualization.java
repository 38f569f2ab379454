/*
 * Computes an interference level for every slot on a floor and writes it into the area values.
 * Three switch values feed the estimation settings: networkLoad as the variance sum,
 * minimumDataRate as the weight and dataRates as the data rate settings. Switch updates store
 * those values, and all except dataRates also notify the listener and invalidate the cache. The
 * next computeAreas run picks the stored values up through createParameters.
 */
package com.sellenia.engine;

import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.SwitchListener;
import com.sellenia.visualization.VisualizationContentChangedListener;

import java.util.Map;

public class InterferenceVisualization extends RangeVisualization
    implements SwitchListener
{
    private double networkLoad = 0.0;
    /**
     * Stays null until a dataRates switch arrives, and no default is substituted before it is used
     * here.
     */
    private DataRateSettings dataRateSettings3 = null;
    /**
     * Zero until a minimumDataRate switch arrives.
     */
    private double  minimumDataRate;

    public InterferenceVisualization(SmoothingConfig2 config2)
    {
        super("Interference", config2);
        this.config = config2;
    }

    protected EstimationSettings createParameters()
    {
        EstimationSettings params = super.createParameters();
        params.setVarianceSum(networkLoad);
        params.setDataRateSettings(dataRateSettings3);
        // The minimum data rate travels in the settings' weight slot.
        params.setWeight(minimumDataRate);
        return params;
    }

    protected void computeAreas(long floorID, SignalValues areas)
    {
        taskMonitor.taskStarted(taskLock, "Calculating interference values", 100);

        networkCalculator.reset();

        EstimationSettings params = createParameters();

        short floorIndex = slotResolver.findFloor(floorID).getIndex();
        final int slotCount = topology.getSlotCount(floorIndex);
        double stddev = Math.sqrt(networkLoad);
        for (int i = 0; i < slotCount; i++)
        {
            MapObjectRef slot = topology.getSlot(floorIndex, i);
            // The slot model's current slot is set before the query, keeping it in step with the
            // slot whose interference is read.
            currentSlotModel().setCurrentSlot(slot.getSlotIndex());

            double interferenceLevel
                    = networkCalculator.getInterference(slot.getSlotIndex(), params);

            // NaN levels are left out of the area values and do not report progress.
            if (!Double.isNaN(interferenceLevel))
            {
                areas.setValue(slot.getSlotIndex(), interferenceLevel);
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

    /**
     * Does nothing beyond the base handling when switchVariables is null. Only networkLoad,
     * minimumDataRate and selectedAccessPoints notify the listener and invalidate the cache. A non-Double value throws
     * ClassCastException, and a missing one throws NullPointerException.
     */
    public void switchValueUpdated(String switchName,
                                   VisualizationContentChangedListener listener)
    {
        super.switchValueUpdated(switchName, listener);
        if (switchVariables == null)
        {
            return;
        }

        if (switchName.equals("minimumDataRate"))
        {
            minimumDataRate = ((Double)
                    switchVariables.get("minimumDataRate")).doubleValue();

            if (listener != null)
            {
                listener.visualizationContentChanged(this);
            }

            invalidateCache();
        }
        if (switchName.equals("networkLoad"))
        {
            networkLoad = ((Double)switchVariables.get("networkLoad")).
                    doubleValue();

            if (listener != null)
            {
                listener.visualizationContentChanged(this);
            }

            invalidateCache();
        }

        if (switchName.equals("dataRates"))
        {
            // Only stored, with no listener notice or cache invalidation, so the new settings
            // reach createParameters on the next computation; a missing value stores null.
            dataRateSettings3 = (DataRateSettings)
                              switchVariables.get("dataRates");
        }

        if (switchName.equals("selectedAccessPoints"))
        {
            if (listener != null)
            {
                listener.visualizationContentChanged(this);
            }

            invalidateCache();
        }
    }
}
