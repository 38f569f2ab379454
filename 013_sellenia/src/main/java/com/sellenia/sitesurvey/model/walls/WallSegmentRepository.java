/*
 * Stores wall segments and keeps them consistent with a repository of segment points and a
 * repository of wall types. The constructor registers listeners on both: removing a type resets
 * matching segments to UnknownWallType, changing a type or a point reports the affected segments
 * as updated, and removing a point removes the segments matched for it. add refuses segments whose
 * ends or type are not known, and the query methods return iterators or streams of segments and
 * points.
 */
package com.sellenia.sitesurvey.model.walls;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

public class WallSegmentRepository extends UndoableBaseEntityRepository<WallSegment> {

    /**
     * Used both to validate new segments and as the source of points for findOrphanWallPoints.
     */
    private final UndoableBaseEntityRepository<SegmentPoint> wallPointRepository;

    private final WallTypeRepository wallTypeRepository;

    public WallSegmentRepository(UndoableBaseEntityRepository<SegmentPoint> wallPointRepository,
            WallTypeRepository wallTypeRepository) {
        this.wallPointRepository = wallPointRepository;
        this.wallTypeRepository = wallTypeRepository;

        // Registered at construction, so segments added at any later time are covered by the same
        // cascades.
        this.wallPointRepository.addListener(createWallPointRepositoryListener());
        this.wallTypeRepository.addListener(createWallTypeRepositoryListener());
    }

    private RepositoryListener<WallType> createWallTypeRepositoryListener() {
        return new BaseRepositoryListener<WallType>() {

            @Override
            public void elementAdded(WallType addedElement) {
                // do nothing
            }

            @Override
            public void elementRemoved(WallType removedElement) {
                // Each segment using the removed type falls back to the UnknownWallType singleton,
                // which add still accepts through isValidType.
                Iterator<WallSegment> iter = findWallSegmentsByType(removedElement);
                while (iter.hasNext()) {
                    WallSegment wallSegment = iter.next();
                    wallSegment.setWallType(UnknownWallType.getInstance());
                }
            }

            @Override
            public void elementUpdated(WallType updatedElement, String propertyName) {
                Iterator<WallSegment> iter = findWallSegmentsByType(updatedElement);
                // The segments themselves are not changed; they are reported in one batch so this
                // repository's listeners learn about them.
                entitiesUpdated(Lists.newArrayList(iter));
            }
        };
    }

    private RepositoryListener<SegmentPoint> createWallPointRepositoryListener() {
        return new BaseRepositoryListener<SegmentPoint>() {

            @Override
            public void elementAdded(SegmentPoint addedElement) {
                // do nothing
            }

            @Override
            public void elementRemoved(SegmentPoint removedElement) {
                wallPointRemoved(removedElement);
            }

            @Override
            public void elementUpdated(SegmentPoint updatedElement, String propertyName) {
                // Scans every segment; a point shared by two walls reports both walls.
                Iterator<WallSegment> iter = findAll();
                while (iter.hasNext()) {
                    WallSegment wallSegment = iter.next();
                    if (wallSegment.hasPoint(updatedElement)) {
                        entityUpdated(wallSegment);
                    }
                }
            }
        };
    }

    @Override
    public void add(WallSegment e) {
        // Invalid segments are dropped without an exception and nothing is stored, so callers must
        // add the points and the type first.
        if (isValidPoint(e.getP1()) && isValidPoint(e.getP2()) && isValidType(e.getWallType())) {
            super.add(e);
        }
    }

    private boolean isValidPoint(SegmentPoint p) {
        return wallPointRepository.contains(p);
    }

    private boolean isValidType(WallType type) {
        // UnknownWallType is accepted even when it is not stored in the type repository.
        return UnknownWallType.getInstance().equals(type) || wallTypeRepository.contains(type);
    }

    private void wallPointRemoved(SegmentPoint wallPoint) {
        // Deleting a point deletes each wall matched by WallSegmentByWallPointSpec for it, so no
        // stored wall keeps that point as an end.
        Iterator<WallSegment> iter = findAll(new WallSegmentByWallPointSpec(wallPoint));
        while (iter.hasNext()) {
            WallSegment segment = iter.next();
            remove(segment);
        }
    }

    public Iterator<SegmentPoint> findOrphanWallPoints() {
        // Starts with every stored point and removes each segment's ends; with points A, B, C and
        // one wall A-B only C remains. The HashSet matches points through SegmentPoint equals and
        // hashCode.
        Set<SegmentPoint> wallPoints = new HashSet<>();
        CollectionUtils.addAll(wallPoints, wallPointRepository.findAll());

        Iterator<WallSegment> segmentIter = findAll();
        while (segmentIter.hasNext()) {
            WallSegment segment = segmentIter.next();
            wallPoints.remove(segment.getP1());
            wallPoints.remove(segment.getP2());
        }

        return wallPoints.iterator();
    }

    public Iterator<SegmentPoint> findConnectedWallPoints() {
        // Keeps duplicates: walls A-B and B-C yield A, B, B, C.
        List<SegmentPoint> connectedWallPoints = new LinkedList<>();

        Iterator<WallSegment> wallSegmentIter = findAll();
        while (wallSegmentIter.hasNext()) {
            WallSegment wallSegment = wallSegmentIter.next();
            connectedWallPoints.add(wallSegment.getP1());
            connectedWallPoints.add(wallSegment.getP2());
        }
        return connectedWallPoints.iterator();
    }

    public Iterator<WallSegment> findWallSegmentsByType(WallType removedElement) {
        // Matches by equals against any given type, so it serves updated types as well as removed
        // ones.
        return findAll(wallSegment -> wallSegment.getWallType().equals(removedElement));
    }

    public Stream<WallSegment> wallSegmentsConnectedToBoth(SegmentPoint wallPoint1, SegmentPoint wallPoint2) {
        // If both arguments are the same point, every wall touching that point matches.
        return wallSegments().filter(w -> w.hasPoint(wallPoint1) && w.hasPoint(wallPoint2));
    }

    public Stream<WallSegment> wallSegmentsConnectedTo(SegmentPoint wallPoint) {
        return wallSegments().filter(w -> w.hasPoint(wallPoint));
    }

    public Stream<WallSegment> wallSegmentsConnectedToTwoOf(Collection<SegmentPoint> points) {
        // Each wall with both ends in the collection appears once per end, so points {A, B} and a
        // wall A-B give that wall twice.
        return points.stream()
                     .flatMap(point -> wallSegmentsConnectedTo(point))
                     .filter(segment ->  points.contains(segment.getP1()) && points.contains(segment.getP2()));
    }

    public Iterator<WallSegment> findWallSegmentsWithinDistance(Position position, double snapThreshold) {
        // Matches through isWithinDistance, so walls on another map than the position's are never
        // returned.
        return findAll(wallSegmentWithinDistanceSpec(position, snapThreshold));
    }

    /**
     * Passing null selects exactly the segments without a layer, since Objects.equals treats two
     * nulls as equal.
     */
    public Iterator<WallSegment> getWallSegmentsFromCadLayer(String layerName) {
        // Segments created without a CAD layer have a null layer name
        return findAll(wallSegment -> Objects.equals(wallSegment.getLayerName(), layerName));
    }

    public Specification<WallSegment> wallSegmentWithinDistanceSpec(Position position, double snapThreshold) {
        return wallSegment -> wallSegment.isWithinDistance(position, snapThreshold);
    }

    public void setWallTypeForSegments(WallType wallType, Collection<WallSegment> wallSegments) {
        // Types are set first and one batch update is reported afterwards with a copied list, so
        // listeners see every wall already changed.
        for (WallSegment wallSegment : wallSegments) {
            wallSegment.setWallType(wallType);
        }
        entitiesUpdated(Lists.newArrayList(wallSegments));
    }

    public Stream<WallSegment> wallSegments() {
        return stream();
    }

}
