/*
 * Shows a radios node beside each access point on the current map, and one shared
 * ApRadioGraphicsPositionManager positions and sizes every node, following the view transform and
 * map scale. Each node gets its own listener on the inherited selectedRadiosSet, recorded by AP id
 * so removeNodeFor can detach it before the base class drops the node. Bluetooth layer updates,
 * viewport confirmation, map rotation and viewport changes all rebuild every object for the
 * current map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.SetChangeListener;

/**
 * Layer that displays {@link AccessPointRadiosNode}s for the access points on the current map.
 */
public class RadioLabelLayer extends AbstractAccessPointLayer {

    private final DefaultLayerController bluetoothLayerController;
    private final ApRadioGraphicsPositionManager positionManager;
    /**
     * One selection listener per AP id; entries are added in createObjectNode and removed in
     * removeNodeFor.
     */
    private final Map<ID, SetChangeListener<Radio>> listenerByApId = new HashMap<>();

    public RadioLabelLayer(MapModel mapModel,
                           AccessPointRepository accessPointRepository,
                           DefaultLayerController bluetoothLayerController,
                           RadioGroup radioGroup,
                           Optional<Runnable> onUpdate,
                           Optional<Double> reportScale) {
        super(mapModel, onUpdate, Optional.of(radioGroup), reportScale);

        // A local property mirrors the map scale's units per meter, seeded from the current value,
        // so the position manager can observe a plain ReadOnlyDoubleProperty.
        DoubleProperty mapScaleUnitsPerMeter = new SimpleDoubleProperty(mapModel.getMapScaleUnitsPerMeter());
        mapModel.mapScaleProperty().addListener((observable, oldValue, newValue) -> mapScaleUnitsPerMeter.set(newValue.getUnitsPerMeter()));
        positionManager = new ApRadioGraphicsPositionManager(mapModel.getMapTransformModel().getWorldToViewTransform(), mapScaleUnitsPerMeter, reportScale);
        // Started here so radio box bindings update on every later zoom or map scale change.
        positionManager.followTransforms();

        accessPointRepository.addListener(new AccessPointRepositoryListener(accessPointRepository, mapModel, true, true, this, Optional.of(selectedRadiosSet)));
        this.bluetoothLayerController = bluetoothLayerController;
        bluetoothLayerController.addUpdateListener(() -> revalidateAllObjectsForCurrentMap());
        mapModel.isMapViewportConfirmedProperty().addListener((observable, oldValue, newValue) -> revalidateAllObjectsForCurrentMap());
        mapModel.getMapRotate().angleProperty().addListener((observable, oldValue, newValue) -> revalidateAllObjectsForCurrentMap());
        mapModel.addViewportChangedListener(() -> revalidateAllObjectsForCurrentMap());
    }

    @Override
    protected AccessPointRadiosNode createObjectNode(AccessPointData data) {
        AccessPointRadiosNode accessPointRadiosNode = new AccessPointRadiosNode(data, bluetoothLayerController, positionManager, selectedRadiosSet, getMapModel().getMapRotate());
        // Each node hears every change to the shared selection set and is handed the set itself to
        // update its own selection.
        SetChangeListener<Radio> setChangeListener = change -> accessPointRadiosNode.updateSelection(change, selectedRadiosSet);
        selectedRadiosSet.addListener(setChangeListener);
        listenerByApId.put(accessPointRadiosNode.getAccessPointId(), setChangeListener);
        return accessPointRadiosNode;
    }

    @Override
    public void removeNodeFor(Collection<AccessPointData> accessPoints) {
        for (AccessPointData accessPoint : accessPoints) {
            if (listenerByApId.containsKey(accessPoint.getId())) {
                // The listener is removed before super.removeNodeFor, so a removed node no longer
                // reacts to selection changes; APs without a recorded listener are skipped.
                selectedRadiosSet.removeListener(listenerByApId.remove(accessPoint.getId()));
            }
        }
        super.removeNodeFor(accessPoints);
    }

    /**
     * Rotation is handled by the angle listener in the constructor, which rebuilds all objects,
     * and by passing the map rotate to each node.
     */
    @Override
    public void subscribeToRotate(MapModel mapModel) {
        // no-op
    }
}
