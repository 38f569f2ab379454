/*
 * Shows access point names as map labels, one label per access point. Each layer shows either only
 * Bluetooth-only access points or only the others, depending on showBluetooth. A nested repository
 * listener turns repository changes into LabelData sets and hands them to the layer's
 * revalidateObjects. All labels share one offset property. That offset is recomputed whenever the
 * world-to-view transform or the map scale changes, so the gap below each point follows the zoom.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.AbstractLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.transform.TransformChangedEvent;

public class AccessPointNameLabelLayer extends AbstractLabelLayer {

    /**
     * Extra factor applied on top of the base label offset computed in revalidateScale.
     */
    private static final double AP_LABEL_OFFSET_FACTOR = 1.1;
    private final DoubleProperty labelOffsetProperty = new SimpleDoubleProperty();
    /**
     * Package-private so the nested listener can read it in createDatas; fixed by the constructor.
     */
    boolean showBluetooth = false;

    AccessPointRepositoryListener accessPointRepositoryListener;

    public AccessPointNameLabelLayer(MapModel mapModel, AccessPointRepository accessPointRepository, Optional<Runnable> pisRunnable,
            boolean showBluetooth, DefaultLayerController showApNames, Optional<Double> baseMapScale) {
        super(mapModel, pisRunnable, baseMapScale);
        this.showBluetooth = showBluetooth;
        // Only the Bluetooth variant ties its pane visibility to the showApNames controller; the
        // other variant leaves visibility alone.
        if (showBluetooth) {
            showApNames.addUpdateListener(() -> getPane().setVisible(showApNames.isLayerVisible()));
        }
        // The listener's constructor calls init on the repository before it is registered for
        // change events.
        accessPointRepositoryListener = new AccessPointRepositoryListener(this, accessPointRepository, getMapModel());
        accessPointRepository.addListener(accessPointRepositoryListener);
        getMapModel().getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event ->
            revalidateScale()
        );
        // Revalidate the label offset when the map scale changes.
        getMapModel().mapScaleProperty().addListener((ChangeListener<? super MapScale>) (observable, oldValue, newValue) -> revalidateScale());

        // Both calls fill in the current labels and the current offset, because the listeners
        // above only react to later changes.
        revalidateAllObjectsForCurrentMap();
        revalidateScale();
    }


    /**
     * Leaves the previous offset in place when either the map scale or the transform's x scale is
     * not finite. Otherwise the offset is viewScale * 0.8 * 2 * 1.1 = viewScale * 1.76; for
     * example, a viewScale of 10 gives an offset of 17.6.
     */
    private void revalidateScale() {
        double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double worldViewScale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (Double.isFinite(worldViewScale) && Double.isFinite(mapScaleUnitsPerMeter)) {
            double viewScale = ScalingUtils.calculateScale(30.0, 0.65, 7.5, mapScaleUnitsPerMeter,
                    worldViewScale);
            double labelOffset = viewScale * 0.8 * 2 * AP_LABEL_OFFSET_FACTOR;
            labelOffsetProperty.set(labelOffset);
        }
    }

    /**
     * Precondition: the AP has a position. A null name gives a label without text.
     * Every label shares labelOffsetProperty and hangs below the point via BOTTOM_CENTER.
     */
    protected LabelData createLabelData(AccessPoint accessPoint) {
        return new LabelData(accessPoint.getId(), accessPoint.getPosition().getMap().getId(),
                Optional.ofNullable(accessPoint.getAccessPointNote().getName()), accessPoint.getPosition().getPoint().getX(),
                accessPoint.getPosition().getPoint().getY(), labelOffsetProperty, Pos.BOTTOM_CENTER);
    }

    /**
     * Listens to the access point repository to add and remove the name labels of the access points.
     */
    static class AccessPointRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<AccessPoint, LabelData> {

        /**
         * Gives access to showBluetooth and to the layer's per-floor label data, which the
         * overrides below delegate to.
         */
        final AccessPointNameLabelLayer layer;
        public AccessPointRepositoryListener(AccessPointNameLabelLayer layer, EntityRepository accessPointRepository, MapModel mapModel) {
            super(mapModel);
            this.layer =layer;
            init(accessPointRepository);
        }

        @Override
        protected Collection<LabelData> createDatas(AccessPoint modelObject) {
            // Exactly one of the two branches can match for a given layer. With showBluetooth
            // false, a Bluetooth-only access point gets an empty set and so no label.
            if( layer.showBluetooth && modelObject.isOnlyBluetooth() ) {
                return Collections.singleton(layer.createLabelData(modelObject));
            }  else if(!layer.showBluetooth && !modelObject.isOnlyBluetooth()) {
                return Collections.singleton(layer.createLabelData(modelObject));
            }
            return Collections.emptySet();
        }

        @Override
        public void revalidateObjects(Set<LabelData> accessPointLabelsToBeRemoved, Set<LabelData> accessPointLabelsToBeAdded) {
            layer.revalidateObjects(accessPointLabelsToBeRemoved, accessPointLabelsToBeAdded);
        }

        @Override
        public void repoInitialized() {
            layer.layerDataInitialized();
        }

        @Override
        public Map<ID, LabelData> getOrCreateFloorPlanData(ID floorPlanId) {
            return layer.getOrCreateFloorPlanDataByFloorId(floorPlanId);
        }

        /**
         * Drops the access point's entry from mapIdByApId and removes its label from that floor's
         * data map. The remove result is wrapped in an Optional, so a null map id is skipped.
         */
        private void apRemovedFromMap(LabelData accessPointLabelToBeRemoved) {
            if (layer.accessPointRepositoryListener.getMapIdByApId().containsKey(accessPointLabelToBeRemoved.getId())) {
                Optional.ofNullable(layer.accessPointRepositoryListener.getMapIdByApId().remove(accessPointLabelToBeRemoved.getId())) //
                .ifPresent(mapId -> layer.getOrCreateFloorPlanDataByFloorId(mapId).remove(accessPointLabelToBeRemoved.getId()));
            }
        }

        @Override
        public void elementUpdated(AccessPoint accessPoint, String propertyName) {
            //AP without a name gets no label
            if (accessPoint.getAccessPointNote().getName() == null || accessPoint.getAccessPointNote().getName().isEmpty()) {
                elementRemoved(accessPoint);
            } else if (propertyName != null && propertyName.equals("position") && !accessPoint.hasPosition()) { //was on map
                // The labels are built before the deferred work runs. An access point of the other
                // Bluetooth kind yields an empty collection, so nothing happens for it.
                Collection<LabelData> accessPointLabels = createDatas(accessPoint);
                // The floor bookkeeping and the layer update are deferred to the JavaFX thread
                // through runLaterInJfxThread.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    if (!accessPointLabels.isEmpty()) {
                        LabelData accessPointLabelToBeRemoved = accessPointLabels.iterator().next();
                        apRemovedFromMap(accessPointLabelToBeRemoved);
                        layer.revalidateObjects(Collections.emptySet(), Collections.singleton(accessPointLabelToBeRemoved));
                    }
                });
            } else { //may have been added or moved, just add
                elementAdded(accessPoint);
            }
        }

    }

}
