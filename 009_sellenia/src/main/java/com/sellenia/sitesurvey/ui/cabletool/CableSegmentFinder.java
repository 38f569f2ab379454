/*
 * Finds the cable segment that a map position picks out. It loads every cable segment on the
 * position's map from the repository and reduces them to the single nearest one. It returns that
 * segment only if it lies within the selection threshold, and otherwise returns null. The
 * ScaleTransform given at construction is used only for that final distance check; candidates are
 * compared for nearness without it.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.cables.CableSegmentRepository;
import com.sellenia.sitesurvey.ui.handle.MapCableSegmentSpecification;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.List;

public class CableSegmentFinder {

    /**
     * Passed with the transform to isWithinDistance; a nearest segment farther away than this
     * counts as no hit.
     */
    private static final double SINGLE_LINE_SEGMENT_SELECTION_THRESHOLD = 8.0;
    private final ScaleTransform transform;

    public CableSegmentFinder(ScaleTransform transform) {
        this.transform = transform;
    }

    private List<CableSegment> getAllCableSegmentsOnMap(Map map, CableSegmentRepository cableSegmentRepository) {
        
        return CollectionUtils.listFrom(cableSegmentRepository.findAll(new MapCableSegmentSpecification(map)));
    }
    
    public CableSegment findCableSegment(Position position, CableSegmentRepository cableSegmentRepository) {
        
        CableSegment foundSegment = null;
        
        List<CableSegment> segments = getAllCableSegmentsOnMap(position.getMap(), cableSegmentRepository);
        // A map without segments yields null without any distance test.
        if (segments != null && !segments.isEmpty()) {
            CableSegment segmentCandidate = findNearestCableSegmentCandidate(position, segments);
            // Only the nearest candidate is tested; if it fails, null is returned without trying
            // any other segment.
            if (segmentCandidate.isWithinDistance(position, transform, SINGLE_LINE_SEGMENT_SELECTION_THRESHOLD)) {
                foundSegment = segmentCandidate;
            }
        }
        
        return foundSegment;
    }

    private CableSegment findNearestCableSegmentCandidate(Position position, List<CableSegment> segments) {
        
        CableSegment nearestSegment = null;
        // The first segment seeds the search, and a later one replaces it only when
        // isCloserToPositionThan returns true, so when that returns false the earlier segment in
        // list order is kept.
        for (CableSegment nextCandidate : segments) {
            if (nearestSegment == null) {
                nearestSegment = nextCandidate;
            } else {
                if (nextCandidate.isCloserToPositionThan(position, nearestSegment)) {
                    nearestSegment = nextCandidate;
                }
            }
        }
        return nearestSegment;
    }
}
