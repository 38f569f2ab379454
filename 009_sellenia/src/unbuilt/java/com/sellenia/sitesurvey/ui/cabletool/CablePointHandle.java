/*
 * A handle for one cable point, plus static helpers that decide which points a cable point
 * deletion removes. The helpers run in sequence. First, the points of the selected handles give
 * the segments at them. Next, those segments are narrowed to unbroken runs from either end of each
 * cable. Finally, an end point is chosen when every segment at it lies in those runs.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.core.CableService;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointHandle;
import com.sellenia.survey.command.Command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class CablePointHandle extends SegmentPointHandle {

    private final HandleSystem handleSystem;
    private final SegmentPoint cablePoint;

    public CablePointHandle(CableService cableService, SegmentPoint cablePoint, HandleSystem handleSystem) {
        super(cableService, cablePoint);
        this.cablePoint = cablePoint;
        this.handleSystem = handleSystem;
    }

    @Override
    public boolean canDelete() {
        // Looks at every selected cable point handle in the handle system, not just this one, and
        // allows deletion when any segment sits at any of those points.
        Set<SegmentPoint> selectedPoints = buildCablePointHandleSet(handleSystem);
        return !service.getSegmentsAtPoints(selectedPoints).isEmpty();
    }

    @Override
    public Command delete() {
        return null;
    }
    
    public static Set<SegmentPoint> buildCablePointHandleSet(HandleSystem handleSystem) {

        // Collected into a set, so several handles for one point give a single entry.
        return handleSystem.getHandleSelection()
                .handles()
                .filter(CablePointHandle.class::isInstance)
                .map(CablePointHandle.class::cast)
                .map(CablePointHandle::getSegmentPoint)
                .collect(Collectors.toSet());
    }

    public static Set<CableSegment> findSelectedSegments(Set<CablePointHandle> handleSelection, CableService cableService) {
        Set<SegmentPoint> points = handleSelection.stream()
                .map(CablePointHandle::getSegmentPoint)
                .collect(Collectors.toSet());
        // Every segment the service returns is cast to CableSegment, so any other segment type
        // raises ClassCastException.
        return cableService.getSegmentsAtPoints(points)
                .parallelStream()
                .map(CableSegment.class::cast)
                .collect(Collectors.toSet());
    }

    /*
     * Finds the selected segments that form an unbroken run
     * starting from either end of their cable.
     */
    public static Set<CableSegment> findConnectedSelectedSegments(Set<CableSegment> selectedSegments) {
 
       HashSet<CableSegment> connectedSelectedSegments = new HashSet<>();
 
       HashSet<Cable> selectedCables = new HashSet<>();
       
       // Collect unique cables selected
       for(CableSegment cableSegment : selectedSegments) {
           selectedCables.add(cableSegment.getCable());
       }
       
       // For all cables find selected cable segments 
       for(Cable cable : selectedCables) {
          
          List<CableSegment> segments = cable.segments().collect(Collectors.toList());
          // Skipped so that the first and last element lookups below never run on an empty list.
          if (segments.isEmpty()) continue;

          // Walk the segments from both ends of the cable.
          if (selectedSegments.contains((segments.get(0)))) {
             // Example: a cable has segments A,B,C,D,E and A,B,D,E are selected; the forward walk
             // adds A and B and stops at C, the backward walk adds E and D, while a selection of
             // only B and C adds nothing.
             processCableSegments(segments, cable, selectedSegments, connectedSelectedSegments);
          }
          if (selectedSegments.contains(segments.get(segments.size() - 1))) {
             // Builds a reversed copy by inserting each item at index 0, so [A,B,C] becomes
             // [C,B,A]; the combiner likewise prepends the second partial list.
             ArrayList<CableSegment> segmentsReversed = segments.stream().collect(
                   ArrayList::new, 
                   (list, item) -> list.add(0, item),
                   (list1, list2) -> list1.addAll(0, list2));
             processCableSegments(segmentsReversed, cable, selectedSegments, connectedSelectedSegments);
          }
       }
       return connectedSelectedSegments;
    }
        
    private static Optional<SegmentPoint> checkSegmentsRelatedToPoint(CableService cableService,
                                                          Set<CableSegment> selectedSegments, 
                                                          SegmentPoint point) {
        
        // The point qualifies only if all its segments are selected; a point with no segments also
        // qualifies, since containsAll on an empty collection is true.
        var pointSegments = cableService.getSegmentsAt(point);
        
        if(selectedSegments.containsAll(pointSegments)) {
            return Optional.of(point);
        }
        return Optional.empty();
    }
    
    public static Set<SegmentPoint> findCablePointsToBeDeleted(Set<CableSegment> selectedSegments,
                                                               CableService cableService) {
        
        // Collect the end points whose connected segments are all selected
        Set<SegmentPoint> pointsOfSelectedSegments = new HashSet<>();
        // Both end points of each segment are tested and gathered in a set, so a shared joint is
        // listed once; with A(p0-p1) and B(p1-p2) selected and C(p2-p3) not, p0 and p1 qualify but
        // p2 does not.
        for(CableSegment item : selectedSegments) {
            Optional<SegmentPoint> cablePoint = checkSegmentsRelatedToPoint(cableService, selectedSegments, item.getP1());
            if(cablePoint.isPresent()) {
                pointsOfSelectedSegments.add(cablePoint.get());
            }
            cablePoint = checkSegmentsRelatedToPoint(cableService, selectedSegments, item.getP2());
            if(cablePoint.isPresent()) {
                pointsOfSelectedSegments.add(cablePoint.get());
            }
        }
        
        return pointsOfSelectedSegments;
    }
    
    private static void processCableSegments(Iterable<CableSegment> iter, 
                                            Cable cable,
                                            Set<CableSegment> selectedSegments,
                                            Set<CableSegment> connectedSelectedSegments) {
        
       // Adds selected segments in iteration order and stops at the first unselected one, so only
       // a run touching the start of the list is taken; the cable argument is not read.
       for(CableSegment cableSegment : iter) {
          if(selectedSegments.contains(cableSegment)) {
            connectedSelectedSegments.add(cableSegment);
          } else {
            break;
          }
       }
    }
        
    @Override
    public int hashCode() {
        final int prime = 31;
        // Extends the parent hash with the point, matching equals, so handles held in the deletion
        // set hash consistently with how they compare.
        int result = super.hashCode();
        result = prime * result + ((cablePoint == null) ? 0 : cablePoint.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!super.equals(obj)) return false;
        // Checked after the parent's equality; the exact class match means a subclass instance
        // never equals this class.
        if (getClass() != obj.getClass()) return false;
        CablePointHandle other = (CablePointHandle) obj;
        if (cablePoint == null) {
            if (other.cablePoint != null) return false;
        } else if (!cablePoint.equals(other.cablePoint)) return false;
        return true;
    }

}
