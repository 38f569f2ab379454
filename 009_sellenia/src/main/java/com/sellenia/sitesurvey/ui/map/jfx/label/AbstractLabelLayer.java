/*
 * Keeps one label node per LabelData for the current map and sizes every label through one shared
 * Scale. Label data is held per map id in nested maps keyed by label id. Changes to the
 * world-to-view transform or the map scale recompute the shared scale and zoom level and re-clamp
 * the current map's labels. Rotation, viewport and viewport-confirmation changes refresh the
 * shared world bounds and then revalidate all objects through the superclass. Every node created
 * here reads the same scale, zoom, rotation and bounds objects, so one update reaches all of them.
 */
package com.sellenia.sitesurvey.ui.map.jfx.label;

import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class AbstractLabelLayer extends AbstractFloorPlanObjectLayer<LabelNode, LabelData> {

    public static final double NUMBER_INDICATOR_SCALE_FACTOR = 1.4;

    // Label size in pixels on screen.
    public static final double LABEL_SIZE_IN_PIXELS = 12.0;

    // Max size of label object in meters.
    public static final double MAX_LABEL_SIZE_IN_METERS = 1.0;

    // Minimum label size in pixels on screen.
    public static final double MIN_LABEL_SIZE_IN_PIXELS = 9;

    
    /**
     * Last zoom read from the world-to-view matrix; nodes multiply their offset by it.
     */
    private final DoubleProperty zoomLevelProperty = new SimpleDoubleProperty();
    
    /**
     * Label data per map id, with each inner map keyed by label id;
     * getOrCreateFloorPlanDataByFloorId creates inner maps on demand.
     */
    private final Map<ID, Map<ID, LabelData>> floorPlanDataByMapId = new HashMap<ID, Map<ID, LabelData>>();

    /**
     * Shared by all created nodes, so setting it in revalidateLabelScale resizes every label at
     * once.
     */
    private final Scale labelScale = new Scale();
    
    private final Optional<Double> reportScaleFactor;
    private final Rotate mapRotate;
    
    /**
     * World bounds used to clamp labels; null until the first revalidateAllObjectsForCurrentMap,
     * and nodes skip clamping while it is null.
     */
    private final ObjectProperty<Rectangle2D> bounds = new SimpleObjectProperty<Rectangle2D>(null);
    
    public AbstractLabelLayer(MapModel mapModel, Optional<Runnable> mouseObjectEventSuppressor) {
    	
    	this(mapModel, mouseObjectEventSuppressor, Optional.empty());
    }
    
    public AbstractLabelLayer(MapModel mapModel, Optional<Runnable> mouseObjectEventSuppressor, 
    		Optional<Double> reportScaleFactor) {
        super(mapModel, mouseObjectEventSuppressor);
        
        this.reportScaleFactor = reportScaleFactor;
        
        MapTransformModel transformModel = mapModel.getMapTransformModel();
        
        transformModel.getWorldToViewTransform()
                .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED,
                        event -> revalidateLabelScale());

        mapModel.mapScaleProperty().addListener(
                (ChangeListener<MapScale>) (observable, oldValue,
                        newValue) -> {
                    revalidateLabelScale();
                });
        
        this.mapRotate = mapModel.getMapRotate();
    	
    	// Rotation changed for current floor.
    	this.mapRotate.angleProperty().addListener(
    			(ChangeListener<Number>) (observable, oldValue, newValue) -> {
    				revalidateAllObjectsForCurrentMap();
    			});
    	
    	mapModel.addViewportChangedListener(() -> {
    		revalidateAllObjectsForCurrentMap();
    	});
    	
    	mapModel.isMapViewportConfirmedProperty().addListener(
    			(ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
    				revalidateAllObjectsForCurrentMap();
    			});

        // Computes the initial scale so labels are sized before any transform or map-scale change
        // fires.
        revalidateLabelScale();
    }

    private void revalidateLabelScale() {
        // Calculate scaling factor
        double unitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double currentZoom = getMapModel().getMapTransformModel()
                .getWorldToViewTransform().getMxx();
        
        // Skips the update when zoom or units per meter is NaN or infinite, so the previous scale
        // stays in place.
        if(Double.isFinite(currentZoom) && Double.isFinite(unitsPerMeter)) {
            // Scale to match with label size
            double scale = ScalingUtils.calculateScale(LABEL_SIZE_IN_PIXELS,
                    MAX_LABEL_SIZE_IN_METERS, MIN_LABEL_SIZE_IN_PIXELS,
                    unitsPerMeter, currentZoom);

            // Scale to match with label font size
            scale = scale / LABEL_SIZE_IN_PIXELS * reportScaleFactor.orElseGet(() -> 1.0).doubleValue();

            // Example: with unitsPerMeter 20, zoom 0.25 hits the 9-pixel minimum, giving 36 / 12 =
            // 3 times the report factor (1.0 if absent); at zoom 1 the result is 12 / 12 = 1.
            labelScale.setX(scale);
            labelScale.setY(scale);
            
            zoomLevelProperty.set(currentZoom);

            // Only labels of the current map are re-clamped, and a missing map entry is skipped.
            Map<ID, LabelData> floorPlanDataByFloorId = getFloorPlanDataByFloorId(
                    getMapModel().getMapId());
            if (floorPlanDataByFloorId != null) {
                floorPlanDataByFloorId
                        .values()
                        .forEach(
                                labelData -> {
                                    LabelNode node = getElementNode(labelData);
                                    if (node != null) {
                                        node.revalidateBounds();
                                    }
                                });
            }
        }
    }

	@Override
	public void revalidateAllObjectsForCurrentMap() {
		
		// Bounds are refreshed before delegating, so any node revalidation the superclass call
		// triggers clamps against the current world bounds.
		this.bounds.set(getMapModel().getWorldBounds());
		
		super.revalidateAllObjectsForCurrentMap();
	}
    
    @Override
    protected LabelNode createObjectNode(LabelData labelData) {

        // Throws if the data's alignment is not one that LabelNode supports.
        return new LabelNode(labelData, this.labelScale, this.zoomLevelProperty, this.mapRotate, this.bounds);
    }

    @Override
    protected void updateObjectNode(LabelNode objectNode,
            LabelData objectData) {

        objectNode.updateFrom(objectData);
    }

    @Override
    public Map<ID, LabelData> getFloorPlanDataByFloorId(ID floorPlanId) {
        return floorPlanDataByMapId.get(floorPlanId);
    }

    public Map<ID, LabelData> removeFloorPlanDataByFloorId(ID mapId) {
        return floorPlanDataByMapId.remove(mapId);
    }
    
    /**
     * Removes the label id from the first map, in hash-map iteration order, whose data contains
     * it; other maps holding the same id keep it.
     */
    protected void findRedundantFloorAndRemoveLabel(ID labelID)
    {
	     Optional<Map.Entry<ID, Map<ID, LabelData>>> redundantFloor = floorPlanDataByMapId.entrySet().stream()
	         .filter(entry -> getOrCreateFloorPlanDataByFloorId(entry.getKey()).containsKey(labelID))
	         .findFirst();
	     
	     if(redundantFloor.isPresent()) {
	    	 getOrCreateFloorPlanDataByFloorId(redundantFloor.get().getKey()).remove(labelID);
	    }
    }

    public Map<ID, LabelData> getOrCreateFloorPlanDataByFloorId(ID mapId) {
        return floorPlanDataByMapId.computeIfAbsent(mapId,
                id -> new HashMap<ID, LabelData>());
    }

	@Override
	public void subscribeToRotate(MapModel mapModel) {
	}
}
