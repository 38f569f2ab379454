package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.accesspoint.list.BoxGroupModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;

/**
 * Keeps the list's BoxGroupModel in step with the unit settings, the active map, the map
 * repository and the access point repository. Nothing is wired until start() is called.
 */
public class
AccessPointsBoxGroupModelBinding {

    final AccessPointService accessPointService;

    private final MapRepository mapRepository;
    final ActiveMapSelection activeMapSelection;
    final BoxGroupModel<Map, AccessPoint> model;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;

    public
    AccessPointsBoxGroupModelBinding(
            AccessPointService accessPointService,
            MapRepository mapRepository,
            ActiveMapSelection activeMapSelection,
            LengthUnitSetting lengthUnitSelection,
            PowerUnitSetting txPowerUnitSelection) {
        this.accessPointService  = accessPointService;
        this.mapRepository = mapRepository;
        this.activeMapSelection = activeMapSelection;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        // Access points are grouped by map, and selection counts come from the selected-radio
        // group.
        model = new BoxGroupModel<Map, AccessPoint>(new AccessPointsOfMap(accessPointService.getSelectedRadios()),
                NullMap.INSTANCE);
    }

    public BoxGroupModel<Map, AccessPoint>
    getBoxGroupModel() {
        return model;
    }

    public void
    start() {
        // A length unit change marks every access point as updated so its displayed values are
        // redrawn. The cost grows with the number of access points.
        lengthUnitSelection.addUpdateListener(new UpdateListener() {

            @Override
            public void
            stateUpdated() {
                for (AccessPoint ap : accessPointService.getAllAccessPoints()) {
                    model.elementUpdated(ap);
                }
            }

        });

        // Same as above, for the transmit power unit.
        txPowerUnitSelection.addUpdateListener(new UpdateListener() {

            @Override
            public void
            stateUpdated() {
                for (AccessPoint ap : accessPointService.getAllAccessPoints()) {
                    model.elementUpdated(ap);
                }
            }

        });

        // Selecting a map expands that map's group and collapses every other group.
        activeMapSelection.addSelectionUpdateListener(new UpdateListener() {

            @Override
            public void
            stateUpdated() {
                model.setSoleGroupExpandedByKey(activeMapSelection.getSelectedObject());
            }

        });

        // Only map updates are forwarded; adding or removing a map does not change the groups
        // here.
        mapRepository.addListener(new BaseRepositoryListener<Map>() {

            @Override
            public void
            elementUpdated(Map object, String attribute) {
                model.groupUpdated(object);
            }

        });

        // Repository events may arrive off the JavaFX thread. Each event copies the access point
        // on the calling thread, so the JavaFX task sees its state at event time. The copy keeps
        // the radio IDs, which selectionCount matches on.
        accessPointService.addAccessPointRepositoryListener(new BaseRepositoryListener<AccessPoint>() {

            @Override
            public void
            elementAdded(AccessPoint object) {
                // Creates a new AccessPoint with the same ID
                AccessPoint ap = object.copyWithIdUsingOriginalRadioIds(object.getId());
                // The model is changed only inside the JavaFX thread.
                JavaFXUtil.runLaterInJfxThread(() -> model.addElement(ap));
            }

            @Override
            public void
            elementRemoved(AccessPoint object) {
                // Creates a new AccessPoint with the same ID
                AccessPoint ap = object.copyWithIdUsingOriginalRadioIds(object.getId());
                JavaFXUtil.runLaterInJfxThread(() -> model.removeElement(ap));
            }

            @Override
            public void
            elementUpdated(AccessPoint object, String attribute) {
                // Creates a new AccessPoint with the same ID
                AccessPoint ap = object.copyWithIdUsingOriginalRadioIds(object.getId());
                JavaFXUtil.runLaterInJfxThread(() -> model.elementUpdated(ap));
            }

        });
    }

}
