/*
 * A do-nothing NextGenerationVisualization shared as INSTANCE: every query returns a fixed empty,
 * default or null value, and every update and listener method ignores its argument. Callers can
 * hand it out wherever a visualization is required but none is active.
 */
package com.sellenia.visualization;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.progress.MultiTaskProgressListener;
import com.sellenia.progress.SingleTaskProgressListener;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class NullNextGenerationVisualization 
implements NextGenerationVisualization
{	
    private static LinkedList[] emptyLists = new LinkedList[0];

    /**
     * The class holds no per-instance state, so one instance serves all callers.
     */
    public static final NullNextGenerationVisualization INSTANCE =
        new NullNextGenerationVisualization();

    public String getName() {
        return "Null visualization";
    }
    
    public GeneralRangeListener getRangeListener() {
        return GeneralRangeListener.NO_LISTENER;
    }
    
    public VisualizationResult getDetailedAreas(long timeout) {
        return VisualizationResult.EMPTY;
    }

    public VisualizationResult getSmoothedAreas(long timeout) {
        return VisualizationResult.EMPTY;
    }

    public VisualizationResult getZoneAreas(long timeout) {
        return VisualizationResult.EMPTY;
    }
    
    public VisualizationResult getScatterPlot(long timeout) {
        return VisualizationResult.EMPTY;
    }
    
    public void interestRegionUpdated(InterestRegion interestRegion) {
    }

    public void activeQuantitiesUpdated(TreeSet<Integer> quantityIds) {
    }

    public void activeQuantitiesUpdated(QuantityIDSet quantityIds) {
    }

    public void visualizationProgressListenerUpdated(
            SingleTaskProgressListener progressListener) 
    {
    }
    
    /**
     * Returns itself; this compiles only because the class is also a
     * VisualizationProgressListener.
     */
    public VisualizationProgressListener getVisualizationProgressListener() {
        return this;
    }
    
    public void addProgressListener(MultiTaskProgressListener progressListener) {
    }

    public void removeProgressListener(
            MultiTaskProgressListener progressListener)
    {
    }

    /**
     * Returns null rather than an empty array, so callers must check for null; the body never
     * throws InterruptedException despite the signature.
     */
    public List<MapArea>[] getAreas(long detailedAreaTimeoutMillis,
            long networkRangesTimeoutMillis) throws InterruptedException {
        return null;
    }

    public void nullify() {
        // do nothing
    }

    /**
     * Reports the selected mode even though getRanges offers no ranges and returns null.
     */
    public VisualizationRangeControl.VISUALIZATION_RANGE_MODE getVisualizationRangeMode() {
        return VisualizationRangeControl.VISUALIZATION_RANGE_MODE.VISUALIZATION_SELECTED;
    }
    
    public Range[] getRanges() {
        return null;
    }

    public boolean isDifferenceVisualization() {
        return false;
    }

    public VisualizationViewAsType getViewAsType() {
        return VisualizationViewAsType.NORMAL;
    }

    public boolean hasMissingValues() {
        return false;
    }
    
    public VisualizationProperties getVisualizationProperties() {
        return VisualizationProperties.NULL;
    }

    /**
     * There is no mapper, so callers get null and must handle it.
     */
    public DomainToModelIdMapper getDomainToModelIdMapper() {
        return null;
    }
}
