/*
 * Produces handle candidates for attenuation areas by scanning every area in the repository on
 * each call. Point and segment queries return one candidate per area point or segment that the
 * caller's specification accepts. The polygon query returns at most one candidate: the accepted
 * area with the smallest size in square metres. Results are gathered eagerly into lists, so the
 * returned iterators reflect the repository at call time and later changes do not affect them.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AttenuationAreaHandlePolicy extends BaseHandlePolicy
{
    private final AttenuationAreaRepository repo;

    public AttenuationAreaHandlePolicy(AttenuationAreaRepository repo) {
        this.repo = repo;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        // Order is repository order, then point order within each area.
        List<PointHandleCandidate> candidates = new ArrayList<>();
        for (AttenuationArea attenuationArea : Elements.of(repo.findAll())) {
            for (AreaPoint areaPoint : Elements.of(attenuationArea.getArea().areaPointIterator())) {
                AttenuationAreaPointHandleCandidate candidate = new AttenuationAreaPointHandleCandidate(attenuationArea, areaPoint);
                if (specification.matches(candidate)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> specification) {
        List<LineSegmentHandleCandidate> candidates = new ArrayList<>();
        for (AttenuationArea attenuationArea : Elements.of(repo.findAll())) {
            for (AreaSegment areaSegment : Elements.of(attenuationArea.getArea().areaSegmentIterator())) {
                // This constructor takes the segment first and then the area, the reverse of the
                // point candidate's argument order.
                AttenuationAreaSegmentHandleCandidate candidate = new AttenuationAreaSegmentHandleCandidate(areaSegment, attenuationArea);
                if (specification.matches(candidate)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates.iterator();
    }

    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(Specification<PolygonHandleCandidate> specification) {
        // The best candidate so far; smallestArea holds its area for the size comparison below.
        AttenuationAreaPolygonHandleCandidate smallestHandleCandidate = null;
        AttenuationArea smallestArea = null;

        for (AttenuationArea attenuationArea : Elements.of(repo.findAll())) {
            AttenuationAreaPolygonHandleCandidate attenuationAreaPolygonHandleCandidate =
                    new AttenuationAreaPolygonHandleCandidate(attenuationArea);
            if (specification.matches(attenuationAreaPolygonHandleCandidate)) {
                // The first accepted area is taken outright, and a later one replaces it only if
                // strictly smaller. Example: accepted areas of 40, 25 and 25 m² leave the first 25
                // m² area, because the tie does not replace it.
                if (smallestHandleCandidate == null) {
                    smallestHandleCandidate = attenuationAreaPolygonHandleCandidate;
                    smallestArea = attenuationAreaPolygonHandleCandidate.getAttenuationArea();
                } else if (attenuationAreaPolygonHandleCandidate.getAttenuationArea().getArea().areaInSquareMetres()
                        < smallestArea.getArea().areaInSquareMetres())
                {
                    smallestHandleCandidate = attenuationAreaPolygonHandleCandidate;
                    smallestArea = attenuationAreaPolygonHandleCandidate.getAttenuationArea();
                }
            }
        }
        // No accepted area gives an empty iterator; otherwise a single-element iterator over an
        // immutable list.
        if (smallestHandleCandidate == null) {
            return Collections.emptyIterator();
        }
        else {
            return List.of(smallestHandleCandidate).iterator();
        }
    }
}
