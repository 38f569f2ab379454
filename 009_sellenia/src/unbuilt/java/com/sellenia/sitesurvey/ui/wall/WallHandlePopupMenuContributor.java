/*
 * Builds the wall entries of the popup menu for the current handle selection. contribute first
 * gathers the distinct wall segments behind the selected segment handles. If there are none, it
 * turns to the selected wall point handles and asks the segment store for the segments connected
 * to two of those points. With at least one segment it adds a grouped edit-wall-type entry. A
 * calibrate-attenuation entry is added only when exactly one segment is found. The constructor
 * only stores the collaborators that the two actions receive.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointHandle;
import com.sellenia.sitesurvey.ui.wall.CalibrateWallAttenuationAction.WallAttenuationCalibrationType;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WallService;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WallHandlePopupMenuContributor implements HandlePopupMenuContributor {
    private final SiteSurveyDomain domain;
    private final BinaryStore binaryStore;
    private final MapCoordinateModel mapCoordinateModel;
    private final WallService wallService;
    private final AccessPointEditor accessPointService;
    private final ReportingHooks analyticsService;
    private final CommandHistory commandExecutor;
    private final AttenuativeElementTypeSettingsView<WallType, WallSegment> wallTypeSettingsView;

    public WallHandlePopupMenuContributor(SiteSurveyDomain domain,
                                          BinaryStore binaryStore,
                                          MapCoordinateModel mapCoordinateModel,
                                          WallService wallService,
                                          AccessPointEditor accessPointService,
                                          ReportingHooks analyticsService,
                                          CommandHistory commandExecutor,
                                          AttenuativeElementTypeSettingsView<WallType, WallSegment> wallTypeSettingsView) {
        this.domain = domain;
        this.binaryStore = binaryStore;
        this.mapCoordinateModel = mapCoordinateModel;
        this.wallService = wallService;
        this.accessPointService = accessPointService;
        this.analyticsService = analyticsService;
        this.commandExecutor = commandExecutor;
        this.wallTypeSettingsView = wallTypeSettingsView;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder popupMenuBuilder, HandleSystem handleSystem) {
        Stream<Handle> selectedHandles = handleSystem.selectedHandles();
        // Collecting into a set keeps each segment once, even when several handles point at the
        // same wall. The size check below counts distinct walls, not handles.
        Collection<WallSegment> segments = selectedHandles.filter(WallSegmentHandle.class::isInstance)
                .map(WallSegmentHandle.class::cast)
                .map(WallSegmentHandle::getSegment)
                .collect(Collectors.toSet());

        // Points are consulted only when no segment handle is selected. A mixed selection uses its
        // segment handles alone.
        if (segments.isEmpty()) {
            Collection<SegmentPoint> points = handleSystem.selectedHandles()
                    .filter(WallPointHandle.class::isInstance)
                    .map(WallPointHandle.class::cast)
                    .map(SegmentPointHandle::getSegmentPoint)
                    .collect(Collectors.toSet());
            // A single selected point cannot satisfy "two of" the points, so segments stays empty
            // and the menu gets no wall entries. With two or more points, the store decides which
            // segments qualify.
            if (points.size() > 1) {
                segments = wallService.getSegmentStore().wallSegmentsConnectedToTwoOf(points).collect(Collectors.toSet());
            }
        }

        // An empty set leaves the menu untouched, so no empty group is opened.
        if (!segments.isEmpty()) {
            popupMenuBuilder.beginGroup();
            popupMenuBuilder.add(new ChangeWallTypeAction(Messages.getString("WallHandlePopupMenuContributor.EditWallTypeActionName"), segments, commandExecutor, popupMenuBuilder, wallTypeSettingsView));
            // Calibration is offered only for a single wall. For example, three distinct selected
            // walls give just the edit-wall-type entry.
            if (segments.size() == 1) {
                // The dialog parent window is looked up from the menu's parent node at the time
                // the menu is built.
                popupMenuBuilder.add(new CalibrateWallAttenuationAction(Messages.getString("WallHandlePopupMenuContributor.CalibrateWallAttenuationAction"), commandExecutor, segments, wallService,
                        accessPointService, analyticsService, domain, binaryStore, mapCoordinateModel, WindowContext.getWindowParentForNode(popupMenuBuilder.getParent()),
                        WallAttenuationCalibrationType.ALL));
            }
            popupMenuBuilder.endGroup();
        }
    }

}
