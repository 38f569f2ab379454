/*
 * Abstract floor-plan layer for access points. It keeps each floor's AccessPointData in a map
 * keyed by floor ID. It recomputes the AP marker size and a shared number-indicator scale whenever
 * the world-to-view transform or the map scale changes, and multiplies both by an optional report
 * factor. If a WLAN radio group is given, its members are copied into an observable set on the
 * JavaFX thread after each group update. Before a node is updated from its data, updateObjectNode
 * marks that data as animated when the layer is animated.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public abstract class AbstractAccessPointLayer extends AbstractFloorPlanObjectLayer<AccessPointLayerNode, AccessPointData> {

    /**
     * Outer key is the floor ID. Each inner map holds that floor's AccessPointData.
     * getFloorPlanDataByFloorId returns null for a floor that getOrCreateFloorPlanData has never
     * created.
     */
    protected final Map<ID, Map<ID, AccessPointData>> accessPointDatasByMapId = new HashMap<>();
    /**
     * One Scale object whose x and y revalidateScale always sets together. Any node that holds it
     * as a transform follows zoom changes without being rebuilt.
     */
    protected final Scale numberIndicatorScale = new Scale();
    /**
     * Marker size recomputed by revalidateScale. Nodes can bind to it so they resize on zoom.
     */
    protected final DoubleProperty apSizeProperty = new SimpleDoubleProperty();
    /**
     * Mirrors the WLAN radio group's members. It is changed only on the JavaFX thread, through
     * updateSelectedRadiosGroup.
     */
    protected final ObservableSet<Radio> selectedRadiosSet = FXCollections.observableSet(new HashSet<Radio>());
    private final Optional<Double> reportScaleFactor;

    public AbstractAccessPointLayer(final MapModel aMapModel, final Optional<Runnable> aLayerPrivileges,
            final Optional<RadioGroup> aWlanRadioGroup, final Optional<Double> aReportScaleFactor) {

        super(aMapModel, aLayerPrivileges);
        reportScaleFactor = aReportScaleFactor;

        // Fires on every pan or zoom of the world-to-view transform, so marker sizes track the
        // view.
        getMapModel().getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> {
            // Factor for sizes in AP in pixel.
            revalidateScale();
        });

        getMapModel().mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateScale());

        // Initial computation so the size and scale hold values before the first transform or
        // map-scale change.
        revalidateScale();
        
        if (aWlanRadioGroup.isPresent()) {
            aWlanRadioGroup.get().addUpdateListener(() -> {
                // The member list is read in the group's listener, and only the set update is
                // posted to the JavaFX thread.
                List<Radio> radios = aWlanRadioGroup.get().listMembers();
                JavaFXUtil.runLaterInJfxThread(() -> updateSelectedRadiosGroup(radios));
            });
        }
        
    }

    private void updateSelectedRadiosGroup(final List<Radio> radios) {
        // Updates the set by difference rather than clearing and refilling it, so set listeners
        // see only real changes. Example: set {A,B} and group [B,C]: retainAll removes A, the
        // stream adds C, and B is never touched.
        selectedRadiosSet.retainAll(radios);
        radios.stream().filter(radio -> !selectedRadiosSet.contains(radio)).forEach(newRadio -> selectedRadiosSet.add(newRadio));
    }

    private void revalidateScale() {
        double units = getMapModel().getMapScaleUnitsPerMeter();
        double viewTransform = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // A non-finite scale or transform factor skips the update, so the previous size and scale
        // stay in effect.
        if (Double.isFinite(viewTransform) && Double.isFinite(units)) {

            apSizeProperty.set(2.0 * ScalingUtils.calculateScale(30.0, 0.65, 7.5, units, viewTransform));

            // Dividing by 12 turns the computed size into a factor relative to a base of 12, which
            // is then multiplied by 1.4. If calculateScale returned 12, the factor would be 1.4.
            final double numberIndicatorScale = 1.4 * (ScalingUtils.calculateScale(12.0, 1.0, 9.0, units, viewTransform) / 12.0);
            this.numberIndicatorScale.setX(numberIndicatorScale);
            this.numberIndicatorScale.setY(numberIndicatorScale);
            
            // The report factor is applied after the base values. A factor of 2 doubles both the
            // AP size and the indicator scale.
            if (reportScaleFactor.isPresent()) {
                apSizeProperty.set(apSizeProperty.get() * reportScaleFactor.get());
                this.numberIndicatorScale.setX(this.numberIndicatorScale.getX() * reportScaleFactor.get());
                this.numberIndicatorScale.setY(this.numberIndicatorScale.getY() * reportScaleFactor.get());
            }

        }

    }

    @Override
    protected void updateObjectNode(final AccessPointLayerNode node, final AccessPointData data) {
        // Only ever sets the flag to true. Once a data object is marked animated, nothing here
        // clears it.
        if (isAnimated()) {
            data.setAnimated(true);
        }
        node.updateFrom(data);
    }

    @Override
    public Map<ID, AccessPointData> getFloorPlanDataByFloorId(final ID floorId) {
        return accessPointDatasByMapId.get(floorId);
    }

    @Override
    public void revalidateAllObjectsForCurrentMap() {
        super.revalidateAllObjectsForCurrentMap();
    }

    @Override
    public void layerDataInitialized() {
        super.layerDataInitialized();
    }

    @Override
    public void revalidateObjects(final Collection<AccessPointData> toRevalidate, final Collection<AccessPointData> toRemove) {
        super.revalidateObjects(toRevalidate, toRemove);
    }

    public Map<ID, AccessPointData> getOrCreateFloorPlanData(final ID floorId) {
        // Creates and stores an empty map the first time a floor is requested. Later calls return
        // that same map.
        return accessPointDatasByMapId.computeIfAbsent(floorId, f -> new HashMap<>());
    }

}
