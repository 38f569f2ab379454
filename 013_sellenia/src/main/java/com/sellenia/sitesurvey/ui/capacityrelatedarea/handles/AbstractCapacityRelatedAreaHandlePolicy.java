/*
 * Builds handle candidates for capacity related areas, taking the areas from listAreas in a
 * subclass. Each query walks those areas and wraps each point, each segment or each whole area in
 * a candidate that carries the shared service. It keeps only the candidates that the given
 * specification matches. The point and segment queries return every match, while the polygon query
 * returns at most one.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractCapacityRelatedAreaHandlePolicy extends BaseHandlePolicy {

    /**
     * Passed unchanged to every candidate built here, so the handles those candidates create later
     * can reach the area repository through it.
     */
    protected final CapacityRelatedAreaService capacityRelatedAreaService;

    public AbstractCapacityRelatedAreaHandlePolicy(CapacityRelatedAreaService capacityRelatedAreaService) {
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    /**
     * Walks the areas in listAreas order and each area's points in iterator order. The matches go
     * into a new list on each call, so an empty list of areas gives an empty iterator.
     */
    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        List<PointHandleCandidate> result = new ArrayList<>();
        for (CapacityRelatedArea capacityRelatedArea : listAreas()) {
            for (AreaPoint areaPoint : Elements.of(capacityRelatedArea.getArea().areaPointIterator())) {
                CapacityRelatedAreaPointHandleCandidate candidate =
                        new CapacityRelatedAreaPointHandleCandidate(capacityRelatedArea, areaPoint, capacityRelatedAreaService);
                if (specification.matches(candidate)) {
                    result.add(candidate);
                }
            }
        }
        return result.iterator();
    }

    /**
     * Walks the areas the same way as for points, but builds one candidate per segment of each
     * area, in area order and then segment order.
     */
    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> specification) {
        List<LineSegmentHandleCandidate> result = new ArrayList<>();
        for (CapacityRelatedArea capacityRelatedArea : listAreas()) {
            for (AreaSegment areaSegment : Elements.of(capacityRelatedArea.getArea().areaSegmentIterator())) {
                CapacityRelatedAreaSegmentHandleCandidate candidate =
                        new CapacityRelatedAreaSegmentHandleCandidate(areaSegment, capacityRelatedArea, capacityRelatedAreaService);
                if (specification.matches(candidate)) {
                    result.add(candidate);
                }
            }
        }
        return result.iterator();
    }

    /**
     * Keeps only the matching area with the smallest areaInSquareMetres. For example, if areas of
     * 50 and 20 square metres both match, the 20 one wins. The comparison is strict, so on a tie
     * the area listed first is kept.
     */
    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(Specification<PolygonHandleCandidate> specification) {
        CapacityRelatedAreaPolygonHandleCandidate polygonHandleCandidate = null;
        CapacityRelatedArea capacityRelatedArea = null;
        for (CapacityRelatedArea capacityRelatedAreaCandidate : listAreas()) {
            CapacityRelatedAreaPolygonHandleCandidate candidate =
                    new CapacityRelatedAreaPolygonHandleCandidate(capacityRelatedAreaCandidate, capacityRelatedAreaService);
            if (specification.matches(candidate)) {
                if (polygonHandleCandidate == null) {
                    polygonHandleCandidate = candidate;
                    capacityRelatedArea = polygonHandleCandidate.getCapacityRelatedArea();
                } else if (candidate.getCapacityRelatedArea().getArea().areaInSquareMetres() <
                           capacityRelatedArea.getArea().areaInSquareMetres()) {
                    polygonHandleCandidate = candidate;
                    capacityRelatedArea = polygonHandleCandidate.getCapacityRelatedArea();
                }
            }
        }
        // Returns an empty iterator when nothing matched, and otherwise a one-element iterator.
        // The cast widens the element type for Arrays.asList.
        return (polygonHandleCandidate == null ?
                new ArrayList<PolygonHandleCandidate>().iterator() :
                Arrays.asList((PolygonHandleCandidate) polygonHandleCandidate).iterator());
    }

    /**
     * Called once per query by each of the three candidate methods. Only the areas in the returned
     * list can get candidates.
     */
    protected abstract List<CapacityRelatedArea> listAreas();

}
