/*
 * Maintains the cable layer of the floor-plan map. It keeps cable data grouped by map id, creates
 * one CableNode per cable, and keeps a shared cable width and a shared label scale in step with
 * the map's zoom and scale. A CableRepositoryListener registered in the constructor fills
 * cableDatasByMapId and pushes added and removed data to the layer. Every node is handed the same
 * width property and Scale, so one recalculation in revalidateScale restyles all cables at once.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.cable;

import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class CableLayer extends AbstractFloorPlanObjectLayer<CableNode, CableData> {

    public static final double CABLE_WIDTH_IN_PIXELS = 1.5;

    public static final double MAX_CABLE_WIDTH_IN_METERS = 0.3;

    public static final double MIN_CABLE_WIDTH_IN_PIXELS = 0.5;

    /**
     * Left package-private so CableRepositoryListener can create per-map entries; maps a
     * floor-plan id to that floor's cables, keyed by cable id.
     */
    final Map<ID, Map<ID, CableData>> cableDatasByMapId = new HashMap<>();

    private final DoubleProperty cableWidth = new SimpleDoubleProperty();

    private final Scale numberIndicatorScale = new Scale();

    private final Optional<ObjectNumberLabelLayer<ID>> numberLayer;

    public CableLayer(MapModel mapModel, CustomNoteRepository customNoteRepository,
                      Optional<Runnable> modelChangedCallback, Optional<Double> scaleFactor,
                      Optional<ObjectNumberLabelLayer<ID>> numberLayer) {
        super(mapModel, modelChangedCallback);
        this.numberLayer = numberLayer;
        customNoteRepository.addListener(new CableRepositoryListener(this, customNoteRepository));
        // The scale is recalculated whenever the view transform or the map scale changes, and once
        // right away so that nodes created before any change get a valid width.
        getMapModel().getMapTransformModel().getViewToWorldTransform().addEventHandler(
                TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale(scaleFactor));
        getMapModel().mapScaleProperty().addListener((ChangeListener<MapScale>) (observable, oldValue, newValue) -> {
            revalidateScale(scaleFactor);
        });
        revalidateScale(scaleFactor);
    }

    private void revalidateScale(Optional<Double> scaleFactor) {
        double unitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double worldToView = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // When either input is not finite, the update is skipped and the previous width and label
        // scale stay in force.
        if (Double.isFinite(worldToView) && Double.isFinite(unitsPerMeter)) {
            double value = ScalingUtils.calculateScale(CABLE_WIDTH_IN_PIXELS, MAX_CABLE_WIDTH_IN_METERS,
                    MIN_CABLE_WIDTH_IN_PIXELS, unitsPerMeter, worldToView, scaleFactor);
            cableWidth.set(value);
            value = ScalingUtils.calculateScale(12.0, 1.0,
                    9.0, unitsPerMeter, worldToView, scaleFactor);
            // The label scale is normalised against the base of 12 passed above and then
            // multiplied by 1.4, so a result of 12.0 yields a factor of 1.4 and 6.0 yields 0.7.
            value = value / 12.0 * 1.4;
            numberIndicatorScale.setX(value);
            numberIndicatorScale.setY(value);
        }
    }

    @Override
    protected CableNode createObjectNode(CableData data) {
        return new CableNode(data, cableWidth, numberIndicatorScale, this.numberLayer);
    }

    @Override
    protected void updateObjectNode(CableNode node, CableData data) {
        node.updateFrom(data);
    }

    @Override
    public Map<ID, CableData> getFloorPlanDataByFloorId(ID floorPlanId) {
        // Returns null for a floor that has no entry yet, since this is a plain HashMap lookup.
        return cableDatasByMapId.get(floorPlanId);
    }

}
