/*
 * Deletes cable points as part of a handle deletion. visit collects the cable-point handles it is
 * shown, appendCommands works out which points to remove from that collection, and it adds one
 * undoable command per point. Each command deletes the point's segments and then the point itself,
 * and its undo restores the point before the segments.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.accesspoint.CableService;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointDeletion;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.UndoableCommand;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CablePointDeletion extends SegmentPointDeletion {

    final CableService cableService;
    /**
     * A set, so a handle visited twice is recorded once.
     */
    private HashSet<CablePointHandle> cablePointHandlesToBeDeleted = new HashSet<CablePointHandle>();

    public CablePointDeletion(CableService cableService) {
        this.cableService = cableService;
    }

    public Command deleteSegment(SegmentPoint point) {
        return new UndoableCommand() {
            // The segments are captured when the command is created, not when it runs, and this
            // list is what undo restores.
            final List<CableSegment> oldSegments = cableService.getCableSegmentRepository().findAllAndCollect(point.cableSegments());

            @Override
            protected void doExecute() throws Exception {
                // Segments are removed before their point so that no stored segment still refers
                // to a deleted point.
                for (CableSegment segment : oldSegments) {
                    cableService.deleteCableSegment(segment);
                }
                cableService.deleteSegmentPoint(point);
                // Each captured segment is checked again against the point repository and deleted
                // if either endpoint is no longer valid.
                for (CableSegment segment : oldSegments) {
                    if (!cableService.getCablePointRepository().isValid(segment.getStart()) || !cableService.getCablePointRepository().isValid(segment.getEnd())) {
                        cableService.deleteCableSegment(segment);
                    }
                }
            }

            @Override
            protected void undoExecute() {
                // The point is saved before its segments so that the restored segments refer to a
                // point that exists again.
                cableService.saveCablePoint(point);
                cableService.saveCableSegments(oldSegments);
            }
        };
    }

    @Override
    public void appendCommands(Collection<Command> commands) {
        // A three-step chain from the collected handles: the selected segments, then the connected
        // selected segments, then the points to delete. Each resulting point gets its own command.
        Set<CableSegment> selectedSegmentEndpoints = CablePointHandle.findSelectedSegments(cablePointHandlesToBeDeleted, cableService);
        Set<CableSegment> connectedSegments = CablePointHandle.findConnectedSelectedSegments(selectedSegmentEndpoints);
        Iterator<SegmentPoint> cablePointsToBeDeleted = CablePointHandle.findCablePointsToBeDeleted(connectedSegments, cableService).iterator();
        while (cablePointsToBeDeleted.hasNext()) {
            SegmentPoint cablePoint = cablePointsToBeDeleted.next();
            commands.add(deleteSegment(cablePoint));
        }

    }

    @Override
    public void visit(Handle handle) {
        if (handle instanceof CablePointHandle) {
            CablePointHandle cablePointHandle = (CablePointHandle) handle;
            cablePointHandlesToBeDeleted.add(cablePointHandle);
        }

    }

}
