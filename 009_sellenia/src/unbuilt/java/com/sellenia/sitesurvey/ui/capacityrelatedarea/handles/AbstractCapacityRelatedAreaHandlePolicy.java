/*
 * Turns the areas that a subclass supplies into point and line-segment handle candidates and keeps
 * those the given specification accepts. Subclasses choose the areas through listAreas. The shared
 * service is passed into every candidate so that the handles they create can reach it. Point
 * candidates are gathered in a HashSet, so equal candidates (same area and point) appear once.
 * Segment candidates are gathered in a list and keep the order of the areas and their segments.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import static com.sellenia.commons.iterator.Elements.of;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AbstractCapacityRelatedAreaHandlePolicy extends BaseHandlePolicy {

    protected final CapacityRelatedAreaService capacityRelatedAreaService;

    public AbstractCapacityRelatedAreaHandlePolicy(CapacityRelatedAreaService capacityRelatedAreaService) {
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(
            Specification<PointHandleCandidate> acceptanceSpecification) {

        // A set, so candidates that are equal by area and point are collapsed; the iterator
        // returned has no defined order.
        Set<PointHandleCandidate> candidates = new HashSet<>();
        for (CapacityRelatedArea area : listAreas()) {
            for (PointHandleCandidate candidate : listPointHandleCandidatesForArea(area)) {
                if (acceptanceSpecification.matches(candidate))
                    candidates.add(candidate);
            }
        }
        return candidates.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(
            Specification<LineSegmentHandleCandidate> acceptanceSpecification) {

        // A list, so equal segment candidates would both be kept; the order follows listAreas and
        // then each area's segment iterator.
        List<LineSegmentHandleCandidate> candidates = new ArrayList<>();

        for (CapacityRelatedArea area : listAreas()) {
            for (AreaSegment segment : of(area.getArea().areaSegmentIterator())) {
                CapacityRelatedAreaSegmentHandleCandidate candidate =
                        new CapacityRelatedAreaSegmentHandleCandidate(segment, area, capacityRelatedAreaService);
                if (acceptanceSpecification.matches(candidate))
                    candidates.add(candidate);
            }

        }
        return candidates.iterator();
    }

    /**
     * Called on every candidate query, so the areas it returns at that moment decide the
     * candidates.
     */
    protected abstract List<CapacityRelatedArea> listAreas();

    /**
     * Builds one candidate per area point without filtering; the caller applies the acceptance
     * specification.
     */
    private Set<PointHandleCandidate> listPointHandleCandidatesForArea(CapacityRelatedArea area) {

        Set<PointHandleCandidate> candidates = new HashSet<>();
        for (AreaPoint areaPoint : of(area.getArea().areaPointIterator()))
            candidates.add(new CapacityRelatedAreaPointHandleCandidate(area, areaPoint, capacityRelatedAreaService));

        return candidates;
    }

}
