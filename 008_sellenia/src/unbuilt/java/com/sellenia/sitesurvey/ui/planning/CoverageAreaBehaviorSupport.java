/*
 * Adapts coverage areas to the generic area-editing behaviour. New areas are created incomplete
 * and added to the repository, asking to edit a vertex marks the area incomplete again, and
 * complete() marks it done. Each change to an area's completed flag is reported through
 * entityUpdated so repository listeners see it. Nearest-segment lookup flattens the edges of every
 * coverage area on the position's map into CoverageAreaSegment wrappers and passes them, with a
 * SegmentNearestTo for the position, to CollectionUtils.gather.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.ui.area.AreaBehaviorSupport;
import com.sellenia.sitesurvey.ui.area.PointContainer;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CoverageAreaBehaviorSupport implements AreaBehaviorSupport<CoverageArea, Segment<CoverageArea>> {

    private final CoverageAreaRepository coverageAreaRepository;

    public CoverageAreaBehaviorSupport(CoverageAreaRepository coverageAreaRepository) {
        this.coverageAreaRepository = coverageAreaRepository;
    }

    public void add(CoverageArea it) {
        coverageAreaRepository.add(it);
    }

    public Area getAreaFrom(CoverageArea it) {
        return it.getArea();
    }

    /**
     * The area is marked incomplete and announced as soon as a container is requested, before any
     * move; later setLocation calls only change the point and send no further repository update.
     */
    public PointContainer<CoverageArea> areaPointContainerFrom(final CoverageArea coverageArea, final AreaPoint areaPoint) {
        coverageArea.setCompleted(false);
        coverageAreaRepository.entityUpdated(coverageArea);
        return new PointContainer<CoverageArea>() {

            public void setLocation(Point<Double> location) {
                areaPoint.setPoint(location);
            }

            public CoverageArea getIt() {
                return coverageArea;
            }

        };
    }

    public CoverageArea createWith(Area area) {
        return new CoverageArea(area, false);
    }

    /**
     * The raw cast turns whatever gather returns into a Segment; the selection itself is made by
     * the SegmentNearestTo built from the model position.
     */
    public Segment<CoverageArea> findNearestSegment(Position modelPosition) {
        return (Segment) CollectionUtils.gather(segmentsFrom(areasOnMap(modelPosition.getMap())), new SegmentNearestTo(modelPosition));
    }

    private Iterator<CoverageAreaSegment> segmentsFrom(Iterator<CoverageArea> areasOnMap) {
        List<CoverageAreaSegment> result = new ArrayList<CoverageAreaSegment>();
        // Adds one wrapper per edge for each area, in iteration order; an area with no segments
        // adds nothing, and the whole list is built before the iterator is returned.
        for (CoverageArea eachArea : Elements.of(areasOnMap)) {
            Iterator<AreaSegment> areaSegmentIterator = eachArea.getArea().areaSegmentIterator();
            for (AreaSegment eachSegment : Elements.of(areaSegmentIterator)) {
                result.add(new CoverageAreaSegment(eachArea, eachSegment));
            }
        }
        return result.iterator();
    }

    private Iterator<CoverageArea> areasOnMap(final Map map) {
        // Areas are kept only when their area's map equals the given map, so areas on other maps
        // never take part in the nearest-segment search.
        return coverageAreaRepository.findAll(new Specification<CoverageArea>() {
            public boolean matches(CoverageArea candidate) {
                return candidate.getArea().getMap().equals(map);
            }
        });
    }

    public void remove(CoverageArea it) {
        coverageAreaRepository.remove(it);
    }

    public void refresh(CoverageArea it) {
    }

    public CoverageArea complete(CoverageArea it) {
        it.setCompleted(true);
        coverageAreaRepository.entityUpdated(it);
        return it;
    }


}
