/*
 * Turns access point repository events into map objects for an access point layer. Each
 * AccessPoint yields at most one AccessPointData, depending on whether it is Bluetooth-only and
 * which kinds this listener was told to show. The listener records which map each access point
 * sits on in mapIdByApId. That map is also handed to every AccessPointData it creates. On removal,
 * the same record is used to drop the access point from that floor plan's data. Revalidation,
 * floor plan lookup and initialization are all delegated to the layer.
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
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.ObservableSet;

public class AccessPointRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<AccessPoint, AccessPointData> {

   private final Optional<ObservableSet<Radio>> selectedRadioSet;
    private final AbstractAccessPointLayer layer;
    private boolean showBluetooth;
    private boolean showAccessPoints;
    /**
     * Filled in dataAdded for access points with a real map id and emptied entry by entry in
     * apRemovedFromMap.
     */
    private final Map<ID, ID> mapIdByApId = new HashMap<>();

    public AccessPointRepositoryListener(
            EntityRepository<? extends AccessPoint> repository, MapModel mapModel,
            final boolean showBluetooth,
            final boolean showAccessPoints,
            final AbstractAccessPointLayer layer,
            final Optional<ObservableSet<Radio>> selectedRadioSet) {
        super(mapModel);
        this.showBluetooth = showBluetooth;
        this.showAccessPoints = showAccessPoints;
        this.layer = layer;
        this.selectedRadioSet = selectedRadioSet;
        init(repository);
    }

    @Override
    protected Collection<AccessPointData> createDatas(AccessPoint entity) {
        // Bluetooth-only access points are shown only when showBluetooth is set, all others only
        // when showAccessPoints is set; an empty set means no map object.
        if (entity.isOnlyBluetooth() && showBluetooth) {
            return Collections.singleton(new AccessPointData(entity, mapIdByApId));
        }
        if (!entity.isOnlyBluetooth() && showAccessPoints) {
            return Collections.singleton(new AccessPointData(entity, mapIdByApId));
        }
        return Collections.emptySet();
    }

    @Override
    public void dataAdded(final AccessPointData apData) {
        // Access points whose map id is NullID are not recorded.
        if (!NullID.INSTANCE.equals(apData.getMapId())) {
            mapIdByApId.put(apData.getId(), apData.getMapId());
        }
        // An access point is marked selected when any of its radios is in the selected set; for
        // example, selecting one radio of access point X marks X selected.
        if (selectedRadioSet.isPresent()) {
            final Set<ID> apIdSet = selectedRadioSet.get().stream().map(radio -> radio.getOwner().getId()).collect(Collectors.toSet());
            apData.setSelected(apIdSet.contains(apData.getId()));
        }
        super.dataAdded(apData);
    }

    /**
     * Removes the data through the base listener first, then deletes it from the floor plan data
     * of the map it was recorded on, if any.
     */
    private void apRemovedFromMap(final AccessPointData accessPointData) {
        super.dataRemoved(accessPointData);
        if (mapIdByApId.containsKey(accessPointData.getId())) {
            Optional.ofNullable(mapIdByApId.remove(accessPointData.getId())).ifPresent(mapId -> {
                final Map<ID, AccessPointData> dataById = layer.getOrCreateFloorPlanData(mapId);
                dataById.remove(accessPointData.getId());
            });
        }
    }

    @Override
    public void elementUpdated(final AccessPoint element, final String propertyName) {
        // A position change that leaves the access point without a position removes it; every
        // other property change is handled as an add.
        if ("position".equals(propertyName) && !element.hasPosition()) {
           removeAndReValidate(element);
        } else {
            elementAdded(element);
        }
    }

    private void removeAndReValidate(final AccessPoint element) {
        final Collection<AccessPointData> datas = createDatas(element);
        // The data is built on the calling thread, while removal and revalidation run on the
        // JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
           if (!datas.isEmpty()) {
               final AccessPointData accessPointData = datas.iterator().next();
               apRemovedFromMap(accessPointData);
              revalidateObjects(Collections.emptySet(), Collections.singleton(accessPointData));
           }
        });
    }

    @Override
    public void revalidateObjects(final Set<AccessPointData> apsToBeRemoved, final Set<AccessPointData> apsToBeAdded) {
        layer.revalidateObjects(apsToBeRemoved, apsToBeAdded);
    }

    @Override
    public void repoInitialized() {
        // Initialization is forwarded only while the layer is visible.
        if (layer.isLayerVisible()) {
            layer.layerDataInitialized();
        }
       }

    @Override
    public Map<ID, AccessPointData> getOrCreateFloorPlanData(final ID mapId) {
        return layer.getOrCreateFloorPlanData(mapId);
    }
}
