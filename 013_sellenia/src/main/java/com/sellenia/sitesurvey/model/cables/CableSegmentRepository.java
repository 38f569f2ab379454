package com.sellenia.sitesurvey.model.cables;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The cable segments of the project. Its points live in the cable point repository: a segment is added only when
 * both its points are there, and removing a point removes the segments that end at it.
 */
public class CableSegmentRepository extends UndoableBaseEntityRepository<CableSegment> {

    private final CablePointRepository cablePointRepository;

    public CableSegmentRepository(CablePointRepository cablePointRepository) {
        this.cablePointRepository = cablePointRepository;
        this.cablePointRepository.addListener(createCablePointRepositoryListener());
    }

    private RepositoryListener<SegmentPoint> createCablePointRepositoryListener() {
        return new BaseRepositoryListener<SegmentPoint>() {

            @Override
            public void elementAdded(SegmentPoint addedElement) {
                // do nothing
            }

            @Override
            public void elementRemoved(SegmentPoint removedElement) {
                cableSegmentsConnectedTo(removedElement).toList().forEach(segment -> remove(segment));
            }

            @Override
            public void elementUpdated(SegmentPoint updatedElement, String propertyName) {
                cableSegmentsConnectedTo(updatedElement).toList().forEach(segment -> entityUpdated(segment));
            }
        };
    }

    /**
     * Silently ignores the segment unless both end points are already in the point repository, so points must be
     * added first.
     */
    @Override
    public void add(CableSegment segment) {
        if (cablePointRepository.contains(segment.getP1()) && cablePointRepository.contains(segment.getP2())) {
            super.add(segment);
        }
    }

    /** Removes the point from the point repository; the segments ending at it go with it. */
    public void deleteCablePoint(SegmentPoint point) {
        cablePointRepository.remove(point);
    }

    public List<CableSegment> findAllAndCollect(Specification<CableSegment> specification) {
        return listAll(specification);
    }

    public Stream<CableSegment> cableSegmentsConnectedTo(SegmentPoint point) {
        return stream().filter(segment -> segment.hasPoint(point));
    }

    /**
     * A segment with both ends in the collection is reached from each end, so it appears twice.
     */
    public Stream<CableSegment> cableSegmentsConnectedToTwoOf(Collection<SegmentPoint> points) {
        return points.stream()
                .flatMap(this::cableSegmentsConnectedTo)
                .filter(segment -> points.contains(segment.getP1()) && points.contains(segment.getP2()));
    }

    /**
     * Points in the point repository that no segment uses as an end point.
     */
    public Iterator<SegmentPoint> findOrphanCablePoints() {
        Set<SegmentPoint> points = new HashSet<>(cablePointRepository.listAll());
        stream().forEach(segment -> {
            points.remove(segment.getP1());
            points.remove(segment.getP2());
        });
        return points.iterator();
    }
}
