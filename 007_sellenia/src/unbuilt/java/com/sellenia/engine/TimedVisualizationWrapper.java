/*
 * Decorator that forwards every NextGenerationVisualization call to a ModuleBasedVisualization.
 * Area, smoothed-area and zone-area fetches are timed with the wall clock and logged at debug
 * level in milliseconds. Id-based fetches first turn the planner id into a map id through the
 * manager's mapping, keeping the planner id when there is no mapping. When the wrapped
 * visualization is an AbstractDataVisualization, the ForMap methods call its Between variant with
 * both ids; any other visualization gets only the map id.
 */
package com.sellenia.engine;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.visualization.ActiveQuantitiesListener;
import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.InterestRegion;
import com.sellenia.visualization.ModuleBasedVisualization;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.VisualizationProgress;
import com.sellenia.visualization.VisualizationProgressListener;
import com.sellenia.visualization.administration.DefaultVisualizationManager;

import java.util.List;

/**
 * This class wraps a visualization to print out timing information.
 */
public class TimedVisualizationWrapper implements NextGenerationVisualization {

	/**
	 * Every call is forwarded to this object.
	 */
	final ModuleBasedVisualization visualization;

	/**
	 * Used only to reach its planner-to-map id mapping.
	 */
	final DefaultVisualizationManager manager;
	
    public TimedVisualizationWrapper(DefaultVisualizationManager defaultVisualizationManager, ModuleBasedVisualization visualization) {
    	this.manager = defaultVisualizationManager;
    	this.visualization = visualization;
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#getActiveQuantitiesListener()
     */
    public ActiveQuantitiesListener getActiveQuantitiesListener() {
        // Returns the wrapped visualization's listener itself, not a timed wrapper.
        return visualization.getActiveQuantitiesListener();
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#nullify()
     */
    public void nullify() {
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#getAreas(long)
     */
    public List[] getAreas(long plannerId) throws InterruptedException  {
        // With no mapping, the planner id is used unchanged as the map id; with one, planner 7
        // might map to map 3, and both ids go on to getAreasForMap.
        long mapId = plannerId;
        if( DefaultVisualizationManager.getMapping(manager) != null ) {
            mapId = DefaultVisualizationManager.getMapping(manager).toMapId(plannerId);
        }
        return getAreasForMap(plannerId, mapId);
    }

    /*
     * Timed area fetch for the given planner id and its mapped map id.
     */
    public List[] getAreasForMap(long plannerId, long mapId)
            throws InterruptedException {
        // The elapsed time covers only the fetch itself, measured in whole milliseconds.
        long t1 = System.currentTimeMillis();
        List[] areas;
        // Only AbstractDataVisualization has the two-id variant; other visualizations see just the
        // map id, so the planner id is lost for them.
        if (visualization instanceof AbstractDataVisualization ) {
            AbstractDataVisualization areaModule = (AbstractDataVisualization) this.visualization;
            areas = areaModule.areasBetween(plannerId, mapId);
        } else {
            areas = visualization.getAreas(mapId);
        }
        long t2 = System.currentTimeMillis();
        // The message is built on every call, even when debug logging is off.
        DefaultVisualizationManager.logger.debug("Visualization " + getName() + " getAreas(mapId) called, " + (t2-t1) + " ms");
        return  areas;
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#getAreas()
     */
    public List[] getAreas() throws InterruptedException  {
        // The no-argument form is delegated directly and skips any id mapping.
        long t1 = System.currentTimeMillis();
        List[] areas = visualization.getAreas();
        long t2 = System.currentTimeMillis();
        DefaultVisualizationManager.logger.debug("Visualization " + getName() + " getAreas() called, " + (t2-t1) + " ms");
        return  areas;
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#getName()
     */
    public String getName() {
        // Used in every log line, so each message names the wrapped visualization.
        return visualization.getName();
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#getRangeListener()
     */
    public GeneralRangeListener getRangeListener() {
        // Returned directly from the wrapped visualization.
        return visualization.getRangeListener();
    }

    /*
     * Timed smoothed area fetch for the given planner id and its mapped map id.
     */
    public List[] getSmoothedAreasForMap(long plannerId, long mapId,
            double smoothingValue) throws InterruptedException {
        // Same dispatch as getAreasForMap, with the smoothing value also passed through.
        long t1 = System.currentTimeMillis();
        List[] areas;
        if (visualization instanceof AbstractDataVisualization ) {
            AbstractDataVisualization areaModule = (AbstractDataVisualization) this.visualization;
            // The Between variant gets both ids and the smoothing value.
            areas = areaModule.smoothedAreasBetween(plannerId, mapId, smoothingValue);
        } else {
            areas = visualization.getSmoothedAreas(mapId, smoothingValue);
        }
        long t2 = System.currentTimeMillis();
        // Logged after the smoothed fetch returns, with its elapsed time.
        DefaultVisualizationManager.logger.debug("Visualization " + getName() + " getSmoothedAreas(mapId,edge) called, " + (t2-t1) + " ms");
        return areas;
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#getSmoothedAreas(long, double)
     */
    public List[] getSmoothedAreas(long plannerId, double smoothingValue) throws InterruptedException {
        // Same planner-to-map translation as getAreas(long), applied before the smoothed fetch.
        long mapId = plannerId;
        if( DefaultVisualizationManager.getMapping(manager) != null ) {
            mapId = DefaultVisualizationManager.getMapping(manager).toMapId(plannerId);
        }
        return getSmoothedAreasForMap(plannerId,mapId,smoothingValue);
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#getSmoothedAreas(double)
     */
    public List[] getSmoothedAreas(double smoothingValue) throws InterruptedException  {
        long t1 = System.currentTimeMillis();
        // Timed direct delegation with no id translation.
        List[] areas = visualization.getSmoothedAreas(smoothingValue);
        long t2 = System.currentTimeMillis();
        DefaultVisualizationManager.logger.debug("Visualization " + getName() + " getSmoothedAreas(edge) called, " + (t2-t1) + " ms");
        return areas;
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#getZoneAreas(long)
     */
    public List[] getZoneAreas(long plannerId) throws InterruptedException {
        // Same planner-to-map translation as getAreas(long), applied before the zone fetch.
        long mapId = plannerId;
        if( DefaultVisualizationManager.getMapping(manager) != null ) {
            mapId = DefaultVisualizationManager.getMapping(manager).toMapId(plannerId);
        }
        return getZoneAreasForMap(plannerId,mapId);
    }

    /*
     * Timed zone area fetch for the given planner id and its mapped map id.
     */
    public List[] getZoneAreasForMap(long plannerId, long mapId)
            throws InterruptedException {
        // Same dispatch as getAreasForMap, but for zone areas.
        long t1 = System.currentTimeMillis();
        List[] areas;
        if (visualization instanceof AbstractDataVisualization ) {
            AbstractDataVisualization areaModule = (AbstractDataVisualization) this.visualization;
            // Uses the two-id zone variant of AbstractDataVisualization.
            areas = areaModule.zoneAreasBetween(plannerId, mapId);
        } else {
            areas = visualization.getZoneAreas(mapId);
        }
        long t2 = System.currentTimeMillis();
        // The log tags this call as getZoneAreas(mapId).
        DefaultVisualizationManager.logger.debug("Visualization " + getName() + " getZoneAreas(mapId) called, " + (t2-t1) + " ms");
        return areas;
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#getZoneAreas()
     */
    public List[] getZoneAreas() throws InterruptedException  {
        long t1 = System.currentTimeMillis();
        // Timed direct delegation with no id translation.
        List[] areas = visualization.getZoneAreas();
        long t2 = System.currentTimeMillis();
        DefaultVisualizationManager.logger.debug("Visualization " + getName() + " getZoneAreas() called, " + (t2-t1) + " ms");
        return  areas;
   }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#interestRegionUpdated(com.sellenia.visualization.InterestRegion)
     */
    public void interestRegionUpdated(InterestRegion ir) {
        // Delegated first, then logged without timing.
        visualization.interestRegionUpdated(ir);
        DefaultVisualizationManager.logger.debug("Visualization " + getName() + " interestRegionUpdated called");
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#activeQuantitiesUpdated(com.sellenia.positioning.quantity.QuantityIDSet)
     */
    public void activeQuantitiesUpdated(QuantityIDSet ids) {
        // Delegated first, then logged without timing.
        visualization.activeQuantitiesUpdated(ids);
        DefaultVisualizationManager.logger.debug("Visualization " + getName() + " activeQuantitiesUpdated called");
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#getVisualizationProgressListener()
     */
    public VisualizationProgressListener getVisualizationProgressListener() {
        // Returned directly from the wrapped visualization.
        return visualization.getVisualizationProgressListener();
    }

    /* (non-Javadoc)
     * @see com.sellenia.visualization.NextGenerationVisualization#visualizationProgressListenerUpdated(com.sellenia.visualization.VisualizationProgress)
     */
    public void visualizationProgressListenerUpdated(VisualizationProgress progress) {
        // The progress object goes straight to the wrapped visualization, with no logging.
        visualization.visualizationProgressListenerUpdated( progress );
    }

	

}
