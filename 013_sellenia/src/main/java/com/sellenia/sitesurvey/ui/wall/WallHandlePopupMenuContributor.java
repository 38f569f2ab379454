/*
 * Adds an edit-wall-type entry to a handle popup menu when the current handle selection identifies
 * wall segments. Selected segment handles give the segments directly. When there are none, two or
 * more selected point handles are looked up in the segment repository for the segments connected
 * to two of those points. The resulting set goes to a new ChangeWallTypeAction, which places its
 * popup with the same menu builder.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.WallService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointHandle;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.Collection;
import java.util.stream.Collectors;

public class WallHandlePopupMenuContributor implements HandlePopupMenuContributor {

    private final WallService wallService;
    private final CommandHistory commandExecutor;
    private final LengthUnitSetting lengthUnitSelection;

    public WallHandlePopupMenuContributor(WallService wallService, CommandHistory commandExecutor,
            LengthUnitSetting lengthUnitSelection) {
        this.wallService = wallService;
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection = lengthUnitSelection;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem) {
        // Collected into a set so that a segment reached through several handles appears once.
        Collection<WallSegment> wallSegments = handleSystem.selectedHandles()
                .filter(WallSegmentHandle.class::isInstance)
                .map(WallSegmentHandle.class::cast)
                .map(WallSegmentHandle::getSegment)
                .collect(Collectors.toSet());

        // Point handles are consulted only when no segment handle is selected. Selecting two wall
        // points gives a size of 2 and runs the repository query, while a single point skips the
        // query and the menu gets no entry.
        if (wallSegments.isEmpty()) {
            Collection<SegmentPoint> WallSegments = handleSystem.selectedHandles().filter(WallPointHandle.class::isInstance)
                    .map(WallPointHandle.class::cast).map(SegmentPointHandle::getSegmentPoint).collect(Collectors.toSet());
            if (WallSegments.size() > 1) {
                wallSegments = wallService.getWallSegmentRepository().wallSegmentsConnectedToTwoOf(WallSegments).collect(Collectors.toSet());
            }
        }

        // When no segments are found, no group or action is added to the menu.
        if (!wallSegments.isEmpty()) {
            builder.beginGroup();
            // The action name is looked up as a localized message by key.
            ChangeWallTypeAction changeWallTypeAction = new ChangeWallTypeAction(
                    Messages.getString("WallHandlePopupMenuContributor.EditWallTypeActionName" ),
                    wallSegments,
                    commandExecutor,
                    wallService,
                    builder,
                    lengthUnitSelection);
            builder.add(changeWallTypeAction);
            builder.endGroup();
        }
    }

}
