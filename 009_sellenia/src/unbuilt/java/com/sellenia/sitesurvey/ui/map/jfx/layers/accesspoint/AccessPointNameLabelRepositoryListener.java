/*
 * Turns access point repository events into name labels for AccessPointNameLabelLayer, with at
 * most one LabelData per access point, filtered by the layer's Bluetooth mode. When an update
 * takes an access point off its map or hides it, its label is removed on the JavaFX thread. An
 * access point with no name loses its label, and any other update goes through elementAdded.
 * Redraws, per-floor data storage and the initialized signal are all handed to the layer.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

class AccessPointNameLabelRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<AccessPoint, LabelData> {
    final AccessPointNameLabelLayer layer;

    public AccessPointNameLabelRepositoryListener(AccessPointNameLabelLayer layer, EntityRepository repository, MapModel mapModel) {
        super(mapModel);
        this.layer = layer;
        super.init(repository);
    }

    @Override
    protected Collection<LabelData> createDatas(AccessPoint accessPoint) {
        // Gives a label only when the Bluetooth-only status matches the mode. With showBluetooth
        // false, a Bluetooth-only AP yields an empty set; with it true, an AP that is not
        // Bluetooth-only does.
        return !this.layer.showBluetooth && accessPoint.isOnlyBluetooth() || this.layer.showBluetooth && !accessPoint.isOnlyBluetooth() ? Collections.emptySet() : Collections.singleton(this.layer.createLabelData(accessPoint));
    }

    @Override
    public void revalidateObjects(Set<LabelData> objectsInFloor, Set<LabelData> allObjectsInOtherFloors) {
        this.layer.revalidateObjects(objectsInFloor, allObjectsInOtherFloors);
    }

    @Override
    public void repoInitialized() {
        this.layer.layerDataInitialized();
    }

    @Override
    public Map<ID, LabelData> getOrCreateFloorPlanData(ID floorPlanId) {
        return this.layer.getOrCreateFloorPlanDataByFloorId(floorPlanId);
    }

    private void apRemovedFromMap(final LabelData data) {
        // Does nothing when the label's ID is not in the map index; otherwise removes it from the
        // index and from that floor's data map.
        if (this.layer.accessPointRepositoryListener.getMapIdByApId().containsKey(data.getId())) {
            Optional.ofNullable((ID)this.layer.accessPointRepositoryListener.getMapIdByApId().remove(data.getId())).ifPresent((id) -> {
                Map<ID, LabelData> mapData = this.layer.getOrCreateFloorPlanDataByFloorId(id);
                mapData.remove(data.getId());
            });
        }

    }

    /**
     * Returns the label data already held for the AP, or an empty set if it has none.
     */
    private Collection<LabelData> existingDatas(final AccessPoint ap) {
        // An AP missing from the index yields no data, so no floor lookup is made with a null ID.
        ID mapId = (ID)this.layer.accessPointRepositoryListener.getMapIdByApId().get(ap.getId());
        LabelData data = mapId == null ? null : this.layer.getOrCreateFloorPlanDataByFloorId(mapId).get(ap.getId());
        return data == null ? Collections.emptySet() : Collections.singleton(data);
    }

    private boolean isUpdatedAPRemovedFromMapOrHidden(final String propertyName, final AccessPoint ap) {
        // && binds before ||, so this is true for a "position" update when the AP has no position,
        // or for a "hiddenAccessPoint" update when the AP is hidden.
        return propertyName.equals("position") && !ap.hasPosition() || propertyName.equals("hiddenAccessPoint") && ap.isHiddenAccessPoint();
    }

    @Override
    public void elementUpdated(AccessPoint ap, String propertyName) {
        // A null or empty name means no label, so the AP is handled as removed.
        if (ap.getAccessPointNote().getName() != null && !ap.getAccessPointNote().getName().isEmpty()) {
            if (propertyName != null && this.isUpdatedAPRemovedFromMapOrHidden(propertyName, ap)) {
                // The datas are built on the calling thread when the AP still has a position;
                // otherwise the existing label is looked up. Removal and redraw run on the JavaFX
                // thread. If the Bluetooth rule filtered the AP out, nothing happens.
                Collection<LabelData> datasForAp = ap.hasPosition() ? this.createDatas(ap) : null;
                JavaFXUtil.runLaterInJfxThread(() -> {
                    Collection<LabelData> datas = datasForAp != null ? datasForAp : this.existingDatas(ap);
                    // The single datum is dropped from the stores, then passed as the other-floors
                    // set together with an empty current-floor set.
                    if (!datas.isEmpty()) {
                        LabelData datumForAp = (LabelData)datas.iterator().next();
                        this.apRemovedFromMap(datumForAp);
                        this.layer.revalidateObjects(Collections.emptySet(), Collections.singleton(datumForAp));
                    }

                });
            } else {
                // Any other update, including one with a null property name, is handled as an add.
                this.elementAdded(ap);
            }

        } else {
            this.elementRemoved(ap);
        }
    }
}
