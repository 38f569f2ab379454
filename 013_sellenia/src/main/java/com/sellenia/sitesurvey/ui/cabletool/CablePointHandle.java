/*
 * Represents a selected cable point as a handle and offers static helpers that work out, from a
 * handle selection, which cable segments and points a deletion would remove. Selected handles
 * become points, and points become segments through the CableService.
 * findConnectedSelectedSegments then keeps only the selected runs that touch a cable's start or
 * end, and findCablePointsToBeDeleted picks the points that no remaining segment uses.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.accesspoint.CableService;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointHandle;
import com.sellenia.survey.command.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class CablePointHandle extends SegmentPointHandle {

    private final SegmentPoint cablePoint;
    private final HandleSystem handleSystem;

    public CablePointHandle(CableService cableService, SegmentPoint cablePoint, HandleSystem handleSystem) {
        super(cableService, cablePoint);
        this.cablePoint = cablePoint;
        this.handleSystem = handleSystem;
    }

    @Override
    public boolean canDelete() {
        // Looks at every selected CablePointHandle, not only this one: deletion is offered when
        // the service reports at least one segment at any of those points.
        return !service.getSegmentsAtPoints(buildCablePointHandleSet(this.handleSystem)).isEmpty();
    }

    @Override
    public Command delete() {
        return null;
    }

    public static Set<SegmentPoint> buildCablePointHandleSet(HandleSystem handleSystem) {
        // Keeps only CablePointHandle entries from the selection and collects their points into a
        // set, so two handles for the same point yield one entry.
        return handleSystem.getHandleSelection()
                .handles()
                .filter(CablePointHandle.class::isInstance)
                .map(CablePointHandle.class::cast)
                .map(CablePointHandle::getSegmentPoint)
            .collect(Collectors.toSet());
    }

    public static Set<CableSegment> findSelectedSegments(Set<CablePointHandle> selectedHandles, CableService cableService) {
        Set<SegmentPoint> selectedPoints = selectedHandles.stream().map(CablePointHandle::getSegmentPoint).collect(Collectors.toSet());
        // Each returned segment is cast to CableSegment, so the service must only return cable
        // segments here; the set drops a segment found at two selected points.
        return cableService.getSegmentsAtPoints(selectedPoints).parallelStream().map(CableSegment.class::cast).collect(Collectors.toSet());
    }

    /**
     * Per cable, keeps the unbroken run of selected segments from the first segment and the one
     * from the last, dropping selected segments in between. Example: for cable A,B,C,D,E with
     * A,B,D,E selected, the front yields A,B and the back yields E,D; with only C selected nothing
     * is returned.
     */
    public static Set<CableSegment> findConnectedSelectedSegments(Set<CableSegment> selectedSegments) {
        Set<CableSegment> result = new HashSet<>();
        Set<Cable> cables = new HashSet<>();
        for (CableSegment segment : selectedSegments) {
            cables.add(segment.getCable());
        }
        for (Cable cable : cables) {
            List<CableSegment> orderedCableSegments = cable.segments().collect(Collectors.toList());
            if (orderedCableSegments.isEmpty() == false) {
                if (selectedSegments.contains(orderedCableSegments.get(0))) {
                    processCableSegments(orderedCableSegments, cable, selectedSegments, result);
                }
                // Check if the last segment is part of the remove set
                if (selectedSegments.contains(orderedCableSegments.get(orderedCableSegments.size() - 1))) {
                    // Reverses the list by inserting each element at index 0, so the same forward
                    // scan walks back from the last segment.
                    processCableSegments(
                        orderedCableSegments.stream().collect(ArrayList::new, (list, segment) -> list.add(0, segment), (list1, list2) -> list1.addAll(0, list2)),
                        cable, selectedSegments, result);
                }
            }
        }
        return result;
    }

    private static void processCableSegments(Iterable<CableSegment> segments, Cable cable, Set<CableSegment> selectedSegments, Set<CableSegment> result) {
        for (CableSegment segment : segments) {
            if (selectedSegments.contains(segment)) {
                result.add(segment);
            } else {
                break;
            }
        }
    }

    private static Optional<SegmentPoint> checkSegmentsRelatedToPoint(CableService cableService, Set<CableSegment> cableSegmentsToBeDeleted, SegmentPoint point) {
        Collection<?> segmentsToEndPoint = cableService.getSegmentsAt(point);
        // A point qualifies only if every segment at it is being deleted; an empty segment
        // collection also qualifies, since containsAll of nothing is true.
        if (cableSegmentsToBeDeleted.containsAll(segmentsToEndPoint)) {
            return Optional.of(point);
        }
        return Optional.empty();
    }

    /**
     * Checks both endpoints of each segment being deleted. Example: S1 runs from p to q and S2
     * from q to r, and only S2 is deleted; q still has S1 so it stays, while r has only S2 so it
     * is returned.
     */
    public static Set<SegmentPoint> findCablePointsToBeDeleted(Set<CableSegment> cableSegmentsToBeDeleted, CableService cableService) {
        Set<SegmentPoint> resultSet = new HashSet<>();
        for (CableSegment segment : cableSegmentsToBeDeleted) {
            Optional<SegmentPoint> optionalPointToBeRemoved = checkSegmentsRelatedToPoint(cableService, cableSegmentsToBeDeleted, segment.getP1());
            if (optionalPointToBeRemoved.isPresent()) {
                resultSet.add(optionalPointToBeRemoved.get());
            }
            optionalPointToBeRemoved = checkSegmentsRelatedToPoint(cableService, cableSegmentsToBeDeleted, segment.getP2());
            if (optionalPointToBeRemoved.isPresent()) {
                resultSet.add(optionalPointToBeRemoved.get());
            }
        }
        return resultSet;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes the point's hash into the parent's with the usual 31 multiplier, matching the
        // fields compared in equals.
        result = prime * result + ((cablePoint == null) ? 0 : cablePoint.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CablePointHandle other = (CablePointHandle) obj;
        if (cablePoint == null) {
            if (other.cablePoint != null) {
                return false;
            }
        } else if (!cablePoint.equals(other.cablePoint)) {
            return false;
        }
        return true;
    }

}
