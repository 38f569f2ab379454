/*
 * Keeps cables, their segments and their segment points in three repositories and keeps the links
 * between them consistent. New segments are registered both with their cable and with the segment
 * repository, and cables are stored as custom notes. Removal goes through cleanup passes that drop
 * orphan points, segments with a missing end and cables left without segments. Specification
 * objects built here pick out segments on a map or between two points for repository queries.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CablePointRepository;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.cables.CableSegmentRepository;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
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

public class CableService extends SegmentManager {
    private final CustomNoteRepository customNotes;
    private final CablePointRepository cablePoints;
    private final CableSegmentRepository cableSegments;

    /**
     * Takes all three repositories from the same domain, so the service works on that domain's
     * data.
     */
    public static CableService create(SiteSurveyDomain domain) {
        return new CableService(domain.getCustomNoteRepository(), domain.getCablePointRepository(), domain.getCableSegmentRepository());
    }

    public CableService(CustomNoteRepository customNotes, CablePointRepository cablePoints, CableSegmentRepository cableSegments) {
        this.customNotes = customNotes;
        this.cablePoints = cablePoints;
        this.cableSegments = cableSegments;
    }

    public CustomNoteRepository getCustomNoteRepository() {
        return this.customNotes;
    }

    public CableSegmentRepository getCableSegmentRepository() {
        return this.cableSegments;
    }

    public CablePointRepository getCablePointRepository() {
        return this.cablePoints;
    }

    /**
     * Only reorders the arguments for the overload that takes the cable last.
     */
    public CableSegment addSegment(Cable cable, SegmentPoint p1, SegmentPoint p2) {
        return this.addSegment(p1, p2, cable);
    }

    /**
     * A null colour becomes black. The new cable is added to the note repository before its first
     * segment is attached.
     */
    public CableSegment addSegment(SegmentPoint p1, SegmentPoint p2, Color color) {
        if (color == null) {
            color = Color.BLACK;
        }

        Cable cable = new Cable(color);
        this.getCustomNoteRepository().add(cable);
        return this.addSegment(p1, p2, cable);
    }

    public CableSegment addSegment(SegmentPoint p1, SegmentPoint p2, Cable cable) {
        // A null cable is replaced by a new black cable, which is registered like the one made by
        // the colour overload.
        if (cable == null) {
            cable = new Cable(Color.BLACK);
            this.getCustomNoteRepository().add(cable);
        }

        CableSegment segment = new CableSegment(cable, p1, p2);
        // The segment is linked in both directions: the cable lists it and the repository holds
        // it.
        cable.addCableSegment(segment);
        this.getCableSegmentRepository().add(segment);
        return segment;
    }

    public Specification<CableSegment> onMapSpecification(Map map) {
        return new MapSegmentSpecification(this, map);
    }

    public Specification<CableSegment> segmentBetweenSpecification(SegmentPoint p1, SegmentPoint p2) {
        return new SegmentPairSpecification(this, p1, p2);
    }

    /**
     * After the point is deleted from the segment repository, the cleanup passes run in this
     * order: unused points, then segments with a null end, then cables whose segment stream is
     * empty. Running the cable pass last lets it see the effect of the earlier passes.
     */
    public void removePoint(SegmentPoint point) {
        this.cableSegments.deleteCablePoint(point);
        this.removeOrphanPoints();
        this.removeDanglingSegments();
        this.removeCablesWithoutSegments();
    }

    public void removeCablesWithoutSegments() {
        // The empty cables are collected into a list before any removal. That way nothing is
        // removed from the repository while its cable stream is still being read.
        Iterator iterator = ((List)this.customNotes.getAllCables().stream().filter((cable) -> {
            return cable.segments().count() == 0L;
        }).collect(Collectors.toList())).iterator();

        while(iterator.hasNext()) {
            CustomNote cable = (CustomNote)iterator.next();
            this.customNotes.remove(cable);
        }

    }

    public void removeDanglingSegments() {
        // Drops every segment whose P1 or P2 is null.
        Iterator iterator = this.cableSegments.findAll(new DanglingSegmentSpecification(this));

        while(iterator.hasNext()) {
            CableSegment segment = (CableSegment)iterator.next();
            this.cableSegments.remove(segment);
        }

    }

    public CableSegment findSegmentAt(Position position, MapPresentationModel presentationModel) {
        // Hit-testing uses the map view's current transform, so the same position can select
        // different segments at different zoom levels.
        return (new CableSegmentFinder(presentationModel.getTransform())).findCableSegment(position, this.getCableSegmentRepository());
    }

    public SegmentPoint createPoint(Position position) {
        // The new point is registered before it is returned, so callers can pass it straight to
        // addSegment.
        SegmentPoint sp = new SegmentPoint(position);
        this.getCablePointRepository().add(sp);
        return sp;
    }

    /**
     * Takes the segment out of the repository and out of its cable; a segment already removed is left alone.
     */
    public void deleteCableSegment(CableSegment segment) {
        if (this.cableSegments.contains(segment)) {
            this.cableSegments.remove(segment);
        }
        segment.getCable().removeCableSegment(segment);
    }

    public void deleteSegmentPoint(SegmentPoint point) {
        this.cableSegments.deleteCablePoint(point);
    }

    public void saveCablePoint(SegmentPoint point) {
        this.cablePoints.add(point);
    }

    /**
     * Puts the segments back into the repository and into their cables; their points must be in the point
     * repository.
     */
    public void saveCableSegments(List<CableSegment> segments) {
        // Each segment goes back into the repository before its cable re-links it.
        for (CableSegment segment : segments) {
            this.cableSegments.add(segment);
            segment.getCable().addCableSegment(segment);
        }
    }

    @Override
    public Collection<AbstractSegment> getSegmentsAt(SegmentPoint point) {
        // Scans every segment. Collecting into a set drops duplicates, and the raw cast lets the
        // set of cable segments be returned as a collection of AbstractSegment.
        return (Collection)this.cableSegments.listAll().stream().filter((x) -> {
            return x.hasPoint(point);
        }).collect(Collectors.toSet());
    }

    @Override
    public Collection<AbstractSegment> getSegmentsAtPoints(Collection<SegmentPoint> points) {
        // The repository does the matching; the resulting stream is gathered into a set.
        return (Collection)this.cableSegments.cableSegmentsConnectedToTwoOf(points).collect(Collectors.toSet());
    }

    @Override
    public void connect(SegmentPoint p1, SegmentPoint p2) {
        // Looks up segments that have both points. Only the first one found is taken out of the
        // repository, and then the cable and point cleanup passes run.
        List<CableSegment> existing = CollectionUtils.listFrom(this.cableSegments.findAll(this.segmentBetweenSpecification(p1, p2)));
        if (existing != null && !existing.isEmpty()) {
            CableSegment segment = existing.get(0);
            this.cableSegments.remove(segment);
            this.removeCablesWithoutSegments();
            this.removeOrphanPoints();
        }
    }

    public void removeOrphanPoints() {
        // Points reported as orphaned by the segment repository are removed from the point
        // repository.
        Iterator pointsToRemove = this.cableSegments.findOrphanCablePoints();

        while(pointsToRemove.hasNext()) {
            SegmentPoint point = (SegmentPoint)pointsToRemove.next();
            this.cablePoints.remove(point);
        }

    }

    public void removeOutsideMap(Map map) {
        List<Cable> cablesToRemove = new ArrayList<>();
        Iterator iterator = this.customNotes.getAllCables().iterator();

        Cable cable;
        while(iterator.hasNext()) {
            cable = (Cable)iterator.next();
            boolean keep = true;
            if (cable.segments().anyMatch((x) -> {
                return !map.includes(x.getP1().getPosition()) || !map.includes(x.getP2().getPosition());
            })) {
                keep = false;
            }

            if (keep) {
                cablesToRemove.add(cable);
            }
        }

        iterator = cablesToRemove.iterator();

        while(iterator.hasNext()) {
            cable = (Cable)iterator.next();
            this.customNotes.remove(cable);
        }

        iterator = Elements.of(this.cableSegments.findAll(this.onMapSpecification(map))).iterator();

        while(iterator.hasNext()) {
            CableSegment segment = (CableSegment)iterator.next();
            this.cableSegments.remove(segment);
        }

        iterator = Elements.of(this.cablePoints.findAll(this.segmentPointsOnMap(map))).iterator();

        while(iterator.hasNext()) {
            SegmentPoint point = (SegmentPoint)iterator.next();
            this.cablePoints.remove(point);
        }

    }

    @Override
    public void removeSegment(AbstractSegment segment) {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Forwards to the cable that owns the segment.
     */
    public void notifyCableCompletion(CableSegment cableSegment) {
        cableSegment.getCable().notifyCompletion();
    }
}
