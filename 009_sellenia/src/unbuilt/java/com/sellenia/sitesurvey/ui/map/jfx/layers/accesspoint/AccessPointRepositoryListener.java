/*
 * Turns access point repository events into AccessPointData entries for the layer. Bluetooth-only
 * access points are included per the Bluetooth flag, and all others per the access point flag. The
 * map of each added entry is recorded, so an entry can later be removed from that map's floor-plan
 * data when the access point loses its position, is hidden, or changes map. Removals are queued on
 * the JavaFX thread, while revalidation and floor-plan data are handed on to the layer.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.ObservableSet;

public class AccessPointRepositoryListener
    extends AbstractLayerMultiObjectRepositoryListener<AccessPoint, AccessPointData> {

    /**
     * When empty, entries are added without setting their selected state.
     */
    private final Optional<ObservableSet<Radio>> selectedRadioSet;

    private final AbstractAccessPointLayer layer;
    private boolean showBluetooth;
    private boolean showAccessPoints;
    /**
     * Maps an access point id to the id of the map it was last added on. Entries with a NullID map
     * are not recorded.
     */
    private final Map<ID,ID> mapIdByApId = new HashMap<>();

    public AccessPointRepositoryListener(EntityRepository<? extends AccessPoint> repository,
                                         MapModel mapModel,
                                         boolean showBluetooth,
                                         boolean showAccessPoints,
                                         AbstractAccessPointLayer layer,
                                         Optional<ObservableSet<Radio>> selectedRadioSet) {
        super(mapModel);
        this.showBluetooth = showBluetooth;
        this.showAccessPoints = showAccessPoints;
        this.layer = layer;
        this.selectedRadioSet = selectedRadioSet;
        init(repository);
    }

    @Override
    protected Collection<AccessPointData> createDatas(AccessPoint entity) {
        // Bluetooth-only APs follow the Bluetooth flag, all others the access point flag.
        if (entity.isOnlyBluetooth() && showBluetooth) {
            return Collections.singleton(new AccessPointData(entity));
        } else if (!entity.isOnlyBluetooth() && showAccessPoints) {
            return Collections.singleton(new AccessPointData(entity));
        }
        return Collections.emptySet();
    }

    @Override
    public void dataAdded(AccessPointData data) {
        if (!NullID.INSTANCE.equals(data.getMapId())) {
            mapIdByApId.put(data.getId(), data.getMapId());
        }
        if (selectedRadioSet.isPresent()) {
            // An access point counts as selected if any selected radio belongs to it. Every radio
            // in the set must have an owner, since its id is read without a null check.
            Set<ID> selectedAps = selectedRadioSet.get().stream().map(r -> r.getOwner().getId()).collect(Collectors.toSet());
            data.setSelected(selectedAps.contains(data.getId()));
        }
        super.dataAdded(data);
    }

    /**
     * Removes the entry from the base class's tracking and from the floor-plan data of the map it
     * was recorded on, and also drops that record.
     */
    private void apRemovedFromMap(AccessPointData data) {
        super.dataRemoved(data);
        if (mapIdByApId.containsKey(data.getId())) {
            Optional.ofNullable(mapIdByApId.remove(data.getId())).ifPresent(
                    mapId -> layer.getOrCreateFloorPlanData(mapId).remove(data.getId())
            );
        }
    }

    @Override
    public void elementUpdated(AccessPoint accessPoint, String propertyName) {
        if (("position".equals(propertyName) && !accessPoint.hasPosition())
                || ("hiddenAccessPoint".equals(propertyName) && accessPoint.isHiddenAccessPoint())) {
            removeAndReValidate(accessPoint);
        } else if (!Objects.equals(mapIdByApId.get(accessPoint.getId()), accessPoint.getMap().getId())) {
            removeAndReValidate(accessPoint);
            elementAdded(accessPoint);
        } else {
            elementAdded(accessPoint);
        }
    }

    private void removeAndReValidate(AccessPoint accessPoint) {
        // The entries are built right away, so the show flags apply as they are now. An access
        // point the flags filter out gives an empty list, and nothing is removed.
        final Collection<AccessPointData> dataList = createDatas(accessPoint);
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (!dataList.isEmpty()) {
                final AccessPointData data = dataList.iterator().next();
                apRemovedFromMap(data);
                revalidateObjects(Collections.emptySet(), Collections.singleton(data));
            }
        });
    }

    @Override
    public void revalidateObjects(Set<AccessPointData> insertions,
                                  Set<AccessPointData> deletions) {
        layer.revalidateObjects(insertions, deletions);
    }

    @Override
    public void repoInitialized() {
        // The layer is told its data is ready only while it is visible.
        if (layer.isLayerVisible()) {
            layer.layerDataInitialized();
        }
    }

    @Override
    public Map<ID, AccessPointData> getOrCreateFloorPlanData(ID mapModelId) {
        return layer.getOrCreateFloorPlanData(mapModelId);
    }
}
