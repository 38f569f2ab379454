/*
 * Draws the access points of the current map and keeps their nodes in step with repository
 * changes, radio selection and the access point layer controller. A repository listener feeds
 * AccessPointData into the inherited per-map index. A listener on the selected radios marks the
 * owning access point's data as selected or not. The controller triggers a redraw of the whole
 * current map. Data is redrawn only when it belongs to the map on screen; changes on other maps
 * only update the stored data.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.javafx.animations.CircleRadiusAnimation;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class AccessPointLayer extends AbstractAccessPointLayer {
    private final Optional<ObjectNumberLabelLayer<ID>> numberLayer;
    private final boolean showCustomColors;
    private final LayerController myAccessPointsLayerController;

    public AccessPointLayer(final MapModel mapModel,
                            final Optional<Runnable> spotlightCallback,
                            final EntityRepository<AccessPoint> repo,
                            final RadioGroup radioGroup,
                            final boolean showBluetooth,
                            final boolean showHiddenAPs,
                            final Optional<Double> labelDiameter,
                            final Optional<ObjectNumberLabelLayer<ID>> accessPointNumberLabelLayer,
                            final boolean showCustomColors,
                            final LayerController myAccessPointsLayerController) {
        super(mapModel, spotlightCallback, Optional.of(radioGroup), labelDiameter);
        this.numberLayer = accessPointNumberLabelLayer;
        this.showCustomColors = showCustomColors;
        this.myAccessPointsLayerController = myAccessPointsLayerController;

        // Repository events go through this listener, which is given this layer and the selected
        // radios set.
        repo.addListener(new AccessPointRepositoryListener(repo, mapModel, showBluetooth, showHiddenAPs, this, Optional.of(this.selectedRadiosSet)));

        this.selectedRadiosSet.addListener(change -> {
            // The data is looked up by the radio owner's map ID and access point ID; a radio whose
            // owner has no data on that map is ignored.
            if(change.wasAdded()) {
                final Radio addedRadio = change.getElementAdded();
                final ID mapId = addedRadio.getOwner().getPosition().getMap().getId();
                final AccessPointData addedData = accessPointDatasByMapId.getOrDefault(mapId, Collections.emptyMap()).get(addedRadio.getOwner().getId());
                if(null != addedData) {
                    updateSelection(addedData, true);
                    // A redraw happens only when the owner is placed on a real map that is the one
                    // currently shown; otherwise only the selected flag changes.
                    if(!NullID.INSTANCE.equals(mapId) && getMapModel().getMapId().equals(mapId)) {
                        revalidateObjects(Collections.singleton(addedData), Collections.emptySet());
                    }
                }
            }
            // A removed radio with no owner is skipped, because the owner's ID is needed to find
            // the data.
            if(change.wasRemoved() && change.getElementRemoved().getOwner() != null) {
                final Radio removedRadio = change.getElementRemoved();
                final ID mapId = removedRadio.getPosition().getMap().getId();
                final AccessPointData removedData = accessPointDatasByMapId.getOrDefault(mapId, Collections.emptyMap()).get(removedRadio.getOwner().getId());
                if(null != removedData) {
                    updateSelection(removedData, false);
                    if(!NullID.INSTANCE.equals(mapId) && getMapModel().getMapId().equals(mapId)) {
                        revalidateObjects(Collections.singleton(removedData), Collections.emptySet());
                    }
                }
            }
        });
        // Any change reported by the controller redraws every access point on the current map.
        myAccessPointsLayerController.addUpdateListener(this::revalidateAllObjectsForCurrentMap);
    }

    /**
     * Returns null when the access point has no data on its map or no node has been created for
     * it.
     */
    public Node getAccessPointNode(final AccessPoint accessPoint) {
        final AccessPointData accessPointData = accessPointDatasByMapId.getOrDefault(accessPoint.getPosition().getMap().getId(), Collections.emptyMap()).get(accessPoint.getId());
        if(null != accessPointData) {
            final AccessPointLayerNode node = getElementNode(accessPointData);
            if(null != node) { return node.getNode(); }
        }
        return null;
    }

    private void updateSelection(final AccessPointData data, final boolean selected) { data.setSelected(selected); }

    @Override
    protected AccessPointNode createObjectNode(final AccessPointData data) {
        // Only ever sets the flag; a layer that is not animated leaves an earlier true value in
        // place.
        if(isAnimated()) { data.setAnimated(true); }
        return new AccessPointNode(data, this.apSizeProperty, this.numberIndicatorScale, this.getMapModel().getMapRotate(), this.numberLayer, this.showCustomColors, this.myAccessPointsLayerController);
    }

    @Override
    public void removeNodeFor(final Collection<AccessPointData> datas) {
        //Animate the removal when only a few elements are removed
        if(datas.size() < 3 && isAnimated()) {
            for (final AccessPointData data : datas) {
                final Point2D position = data.getPosition();
                // The marker starts at one eighth of the AP size and grows to 1.5 times it, so a
                // size of 40 gives radius 5 growing to 60. The circle removes itself from the pane
                // when the animation finishes.
                final Circle removedCircle = new Circle(position.getX(), position.getY(), this.apSizeProperty.get() * 0.125, Color.RED);
                removedCircle.setOpacity(0.5);
                addNodeToPane(removedCircle);
                // The real node is removed right away; only the red circle stays on the pane until
                // the animation ends.
                super.removeNodeFor(Collections.singleton(data));
                    new CircleRadiusAnimation(removedCircle, this.apSizeProperty.get() * 1.5, 1.0, () -> {
                        getPane().getChildren().remove(removedCircle);
                    }).play();
            }
        } else {
            //Default behaviour
            super.removeNodeFor(datas);
        }
    }

    /**
     * Does nothing for a null access point or one with no data on its map; the redraw happens only
     * when that map is the one shown.
     */
    public void updateAccessPointInspectRelevant(final AccessPoint accessPoint, final boolean inspectRelevant) {
        if(null != accessPoint) {
            final ID mapId = accessPoint.getPosition().getMap().getId();
            final AccessPointData data = accessPointDatasByMapId.getOrDefault(mapId, Collections.emptyMap()).get(accessPoint.getId());
            if(data != null) {
                data.setInspectRelevant(inspectRelevant);
                if (!NullID.INSTANCE.equals(mapId) && getMapModel().getMapId().equals(mapId)) {
                    revalidateObjects(Collections.singleton(data), Collections.emptySet());
                }
            }
        }
    }

    /**
     * Clears the animated flag on every access point data of the given floor; an unknown floor ID
     * does nothing. createObjectNode sets the flag again whenever the layer is animated.
     */
    public void disableFloorAnimatingDatas(final ID evenFloorId) {
        final Map<ID, AccessPointData> floorList = accessPointDatasByMapId.get(evenFloorId);
        if(null != floorList) {
            for(final AccessPointData data: floorList.values()) {
                data.setAnimated(false);
            }
        }
    }

}
