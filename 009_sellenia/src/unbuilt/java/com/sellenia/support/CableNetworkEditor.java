/*
 * Edits a cable network held in three repositories: cables live in the note container repository,
 * their segments in the cable segment repository and the points in the cable point repository.
 * Adding a segment registers it with both its cable and the segment repository, creating a black
 * cable when none is given. Removals cascade through cleanup steps that drop orphan points,
 * dangling segments and cables left without segments. Map-based specifications select segments and
 * points for bulk removal.
 */
package com.sellenia.support;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CablePointRepository;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.cables.CableSegmentRepository;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.cabletool.CableSegmentFinder;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class CableNetworkEditor extends SegmentStore {

    private final NoteContainerRepository noteContainerRepository;
    private final CablePointRepository cablePointRepository;
    private final CableSegmentRepository cableSegmentRepository;

    /**
     * Takes all three repositories from one domain, so every edit here lands in that domain.
     */
    public static CableNetworkEditor create(SiteSurveyDomain domain) {
        return new CableNetworkEditor(domain.getNoteContainerRepository(), domain.getCablePointRepository(), domain.getCableSegmentRepository());
    }

    public CableNetworkEditor(NoteContainerRepository noteContainerRepository,
            CablePointRepository cablePointRepository, CableSegmentRepository cableSegmentRepository) {
        this.noteContainerRepository = noteContainerRepository;
        this.cablePointRepository = cablePointRepository;
        this.cableSegmentRepository = cableSegmentRepository;
    }

    public NoteContainerRepository getNoteContainerRepository() {
        return this.noteContainerRepository;
    }

    public CableSegmentRepository getCableSegmentRepository() {
        return this.cableSegmentRepository;
    }

    public CablePointRepository getCablePointRepository() {
        return this.cablePointRepository;
    }

    /**
     * Same as the Cable-last overload; only the argument order differs.
     */
    public CableSegment addCableSegment(Cable cable, SegmentPoint p1, SegmentPoint p2) {
        return addCableSegment(p1, p2, cable);
    }

    /**
     * A null color falls back to black; the new cable is stored in the note container repository
     * before its first segment is attached.
     */
    public CableSegment addCableSegment(SegmentPoint p1, SegmentPoint p2, Color color) {
        if (color == null) {
            color = Color.BLACK;
        }
        Cable newCable = new Cable(color);
        this.getNoteContainerRepository().add(newCable);
        return addCableSegment(p1, p2, newCable);
    }

    public CableSegment addCableSegment(SegmentPoint p1, SegmentPoint p2, Cable cable) {
        // A null cable gets the same black default as the color overload.
        if (cable == null) {
            cable = new Cable(Color.BLACK);
            this.getNoteContainerRepository().add(cable);
        }
        CableSegment segment = new CableSegment(cable, p1, p2);
        // Recorded on both sides, the cable's own segments and the repository;
        // removeCablesWithoutSegments reads the former, removeDanglingSegments the latter.
        cable.addCableSegment(segment);
        this.getCableSegmentRepository().add(segment);
        return segment;
    }

    public Specification<CableSegment> getMapSpecification(Map map) {
        return new MapCableSegmentSpecification2(this, map);
    }

    public Specification<CableSegment> getSegmentBetweenSpecification(SegmentPoint p1, SegmentPoint p2) {
        return new SegmentBetweenSpecification(this, p1, p2);
    }

    public void removeCablePoint(SegmentPoint cablePoint) {
        // Cleanup runs in this order after the point is deleted: orphan points first, then
        // segments the dangling specification finds, and last any cable whose segment stream is
        // empty.
        this.cableSegmentRepository.deleteCablePoint(cablePoint);
        removeOrphanCablePoints();
        removeDanglingSegments();
        removeCablesWithoutSegments();
    }

    public void removeCablesWithoutSegments() {
        // Matching cables are gathered into a list before any is removed, so the removal loop does
        // not iterate the stream's source.
        for (Cable cable : noteContainerRepository.getAllCables().stream().filter(c -> c.segments().count() == 0).collect(Collectors.toList())) {
            noteContainerRepository.remove(cable);
        }
    }

    public void removeDanglingSegments() {
        // Segments matched by DanglingSegmentSpecification are removed one at a time while the
        // findAll result is iterated.
        Iterator iterator = this.cableSegmentRepository.findAll(new DanglingSegmentSpecification(this));
        while (iterator.hasNext()) {
            this.cableSegmentRepository.remove((CableSegment) iterator.next());
        }
    }

    /**
     * Builds a CableSegmentFinder with the map presentation model's transform and searches all
     * segments in the repository.
     */
    public CableSegment findCableSegment2(Position position, MapPresentationModel mapPM) {
        return new CableSegmentFinder(mapPM.getTransform()).findCableSegment(position, this.getCableSegmentRepository());
    }

    public SegmentPoint addCablePoint(Position position) {
        // Stores a new point in the repository without linking it to any segment.
        SegmentPoint point = new SegmentPoint(position);
        this.getCablePointRepository().add(point);
        return point;
    }

    @Override
    public Collection<AbstractSegment> getSegmentsAt(SegmentPoint target) {
        // Returns every segment that has target as a point, as a set; the raw cast widens
        // CableSegment to AbstractSegment.
        return (Collection) cableSegmentRepository.listAll()
                .stream()
                .filter(s -> s.hasPoint(target))
                .collect(Collectors.toSet());
    }

    @Override
    public void addSegment(SegmentPoint start, SegmentPoint end) {
        // Removes the first segment joining start and end, if one exists, then drops cables left
        // empty and orphaned points; when none is found it returns without changes.
        List<CableSegment> segments = CollectionUtils.listFrom(this.cableSegmentRepository.findAll(getSegmentBetweenSpecification(start, end)));
        if (segments == null || segments.isEmpty()) {
            return;
        }
        CableSegment segment = segments.get(0);
        this.cableSegmentRepository.remove(segment);
        removeCablesWithoutSegments();
        removeOrphanCablePoints();
    }

    public void removeOrphanCablePoints() {
        // Points the segment repository reports as orphans are removed from the point repository.
        Iterator iterator = this.cableSegmentRepository.findOrphanCablePoints();
        while (iterator.hasNext()) {
            this.cablePointRepository.remove((SegmentPoint) iterator.next());
        }
    }

    public void removeItemsOutside(Map targetMap) {
        List<Cable> toRemove = new ArrayList<>();
        for (Cable cable : noteContainerRepository.getAllCables()) {
            boolean allowed = cable.segments().allMatch(s -> targetMap.includes(s.getP1().getPosition()) && targetMap.includes(s.getP2().getPosition()));
            if (allowed) {
                toRemove.add(cable);
            }
        }
        for (Cable cable : toRemove) {
            noteContainerRepository.remove(cable);
        }
        // Segments whose two endpoints both satisfy the map specification are removed, then the
        // points that satisfy it.
        for (CableSegment segment : Elements.of(cableSegmentRepository.findAll(getMapSpecification(targetMap)))) {
            cableSegmentRepository.remove(segment);
        }
        for (SegmentPoint point : Elements.of(cablePointRepository.findAll(createMapSpecification(targetMap)))) {
            cablePointRepository.remove(point);
        }
    }

    @Override
    public Collection<AbstractSegment> getSegmentsAtPoints(Collection<SegmentPoint> points) {
        // Delegates to the repository for segments connected to two of the given points, returned
        // as a set.
        return (Collection) cableSegmentRepository.cableSegmentsConnectedToTwoOf(points).collect(Collectors.toSet());
    }

    @Override
    public void removeSegment(AbstractSegment abstractSegment) {
        throw new RuntimeException("Not implemented");
    }

    public void notifyCompletion2(CableSegment segment) {
        // Passes the completion on to the segment's cable.
        segment.getCable().notifyCompletion();
    }

}
