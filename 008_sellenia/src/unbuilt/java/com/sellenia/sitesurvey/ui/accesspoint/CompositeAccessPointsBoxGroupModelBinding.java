/*
 * Keeps a BoxGroupModel of composite access points, grouped by map, in step with the application
 * state. The constructor builds the model with a CompositeAccessPointsOfMap strategy and already
 * listens for length-unit changes. The remaining listeners are registered only in start. Until
 * start is called the model receives no additions, removals or expansion changes, and each further
 * call to start adds another set of listeners.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.accesspoint.list.BoxGroupModel;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;

public class CompositeAccessPointsBoxGroupModelBinding {
    private final AccessPointService accessPointService;
    private final MapRepository mapRepository;
    private final ActiveMapSelection activeMapSelection;
    private final BoxGroupModel<Map, CompositeAccessPoint> model;

    public CompositeAccessPointsBoxGroupModelBinding(
            AccessPointService accessPointService,
            MapRepository mapRepository,
            ActiveMapSelection activeMapSelection,
            LengthUnitSelection lengthUnitSelection) {
        this.accessPointService = accessPointService;
        this.mapRepository = mapRepository;
        this.activeMapSelection = activeMapSelection;
        this.model = new BoxGroupModel<Map, CompositeAccessPoint>(
                new CompositeAccessPointsOfMap(
                        accessPointService.getSelectedAccessPointsGroup(),
                        accessPointService.getCompositeAccessPointRepository()));
        // A unit change alters no access point, but every access point is reported as updated so
        // the model can refresh how its lengths are shown.
        lengthUnitSelection.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                for (CompositeAccessPoint each : accessPointService.getAllCompositeAccessPoints()) {
                    model.elementUpdated(each);
                }
            }
        });
    }

    public BoxGroupModel<Map, CompositeAccessPoint> getBoxGroupModel() { return model; }

    public void start() {
        activeMapSelection.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                // The selected object is cast to Map. Whenever the active map selection changes,
                // that map is passed to the model as the key of the group to expand.
                model.setSoleGroupExpandedByKey((Map) activeMapSelection.getSelectedObject());
            }
        });

        mapRepository.addListener(new BaseRepositoryListener<Map>() {
            @Override
            public void elementUpdated(Map updatedElement, String propertyName) {
                // The property name is ignored, so any change to a map, for example a rename that
                // changes its group title and sort position, refreshes the whole group.
                model.groupUpdated(updatedElement);
            }
        });

        // The listener is registered on the filtered repository, so the model adds, removes and
        // updates only the access points the service passes through its filter.
        accessPointService.addFilteredAccessPointRepositoryListener(new RepositoryListener<CompositeAccessPoint>() {
            @Override
            public void elementAdded(CompositeAccessPoint addedElement) {
                model.addElement(addedElement);
            }
            @Override
            public void elementRemoved(CompositeAccessPoint removedElement) {
                model.removeElement(removedElement);
            }
            @Override
            public void elementUpdated(CompositeAccessPoint updatedElement, String propertyName) {
                model.elementUpdated(updatedElement);
            }
        });
    }



}
