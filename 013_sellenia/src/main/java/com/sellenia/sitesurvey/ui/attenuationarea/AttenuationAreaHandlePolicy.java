/*
 * Supplies the handle system with hit-test candidates drawn from every attenuation area in the
 * repository. Point and segment queries build one candidate per vertex or edge of each area, then
 * keep those the given specification accepts. Polygon queries return at most one candidate: the
 * matching area with the smallest surface. Where several matching areas overlap, the smallest one
 * wins.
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
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AttenuationAreaHandlePolicy extends BaseHandlePolicy {

    private final AttenuationAreaRepository repo;

    public AttenuationAreaHandlePolicy( AttenuationAreaRepository attenuationAreaRepository ) {
        this.repo = attenuationAreaRepository;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates( Specification<PointHandleCandidate> criteria ) {
        List<PointHandleCandidate> answer = new ArrayList<PointHandleCandidate>();
        // The repository is scanned afresh on each call, so the results reflect areas added or
        // removed since the last query.
        for ( AttenuationArea attenuationArea : Elements.of( repo.findAll() ) ) {
            for ( AreaPoint areaPoint : Elements.of( attenuationArea.getArea().areaPointIterator() ) ) {
                AttenuationAreaPointHandleCandidate cand = new AttenuationAreaPointHandleCandidate( attenuationArea,
                        areaPoint );
                if ( criteria.matches( cand ) )
                    answer.add( cand );
            }
        }
        // Candidates are gathered into a list first, so the returned iterator walks a finished
        // list rather than the live repository.
        return answer.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates( Specification<LineSegmentHandleCandidate> criteria ) {
        List<LineSegmentHandleCandidate> answer = new ArrayList<LineSegmentHandleCandidate>();
        for ( AttenuationArea attenuationArea : Elements.of( repo.findAll() ) ) {
            for ( AreaSegment segment : Elements.of( attenuationArea.getArea().areaSegmentIterator() ) ) {
                AttenuationAreaSegmentHandleCandidate cand = new AttenuationAreaSegmentHandleCandidate( segment,
                        attenuationArea );
                if ( criteria.matches( cand ) )
                    answer.add( cand );
            }
        }
        return answer.iterator();
    }

    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates( Specification<PolygonHandleCandidate> criteria ) {
        PolygonHandleCandidate result = null;
        Area currentSmallest = null;
        for ( AttenuationArea attenuationArea : Elements.of( repo.findAll() ) ) {
            AttenuationAreaPolygonHandleCandidate cand = new AttenuationAreaPolygonHandleCandidate( attenuationArea );
            if ( criteria.matches( cand ) ) {
                // The first match seeds the running minimum. A later match replaces it only when
                // strictly smaller, so on a tie the earlier area in repository order is kept. For
                // example, matches of 40, 25 and 25 square metres yield the first 25 m² area.
                if ( result == null ) {
                    currentSmallest = cand.getAttenuationArea().getArea();
                    result = cand;
                } else {
                    Area area = cand.getAttenuationArea().getArea();
                    if ( area.areaInSquareMetres() < currentSmallest.areaInSquareMetres() ) {
                        currentSmallest = area;
                        result = cand;
                    }
                }
            }
        }
        // When no area matched, an empty iterator is returned rather than null.
        if ( result == null )
            return new ArrayList<PolygonHandleCandidate>().iterator();

        // The single winner is wrapped as a one-element iterator.
        return Arrays.asList( result ).iterator();
    }

}
