/*
 * Turns a selection of map handles into the set of domain entities to copy, and builds the
 * consumer that removes such entities from their repositories. supportedElements maps each handle
 * type to its entity and takes access points from the editor's radio group instead of their
 * handles. It also resolves selected wall points to wall segments and cable points to whole
 * cables. isSupportedHandle decides which handles count. removeElements dispatches each entity
 * class to a remover that also tidies dependent points.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPointHandle;
import com.sellenia.sitesurvey.ui.cabletool.CablePointHandle;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPointHandle;
import com.sellenia.sitesurvey.ui.mapnote.MapNoteHandle;
import com.sellenia.sitesurvey.ui.planning.CoverageAreaPointHandle;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisHandle;
import com.sellenia.sitesurvey.ui.wall.WallPointHandle;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EssClipboardUtils {

    private EssClipboardUtils() {
    }

    static Collection<BaseEntity> supportedElements(Stream<Handle> stream, Map map,
                                                    WallSegmentRepository wallSegmentRepository,
                                                    NoteContainerRepository noteContainerRepository,
                                                    AccessPointEditor accessPointEditor) {
        // Sets, so a handle selected twice, or several handles that return the same area, yield a
        // single entity.
        Set<BaseEntity> elements = new HashSet<>();
        // Wall and cable points are gathered apart from whole entities and only turned into
        // segments or cables after all handles are seen.
        Set<SegmentPoint> segmentPoints = new HashSet<>();
        HashSet<SegmentPoint> cablePoints = new HashSet<>();

        stream.forEach(handle -> {
            // Handles of any other type fall through every branch and add nothing.
            if (handle instanceof AttenuationAreaPointHandle attenuationHandle) {
                elements.add(attenuationHandle.getAttenuationArea());
            } else if (handle instanceof WallSegmentHandle segmentHandle) {
                elements.add(segmentHandle.getSegment());
            } else if (handle instanceof WallPointHandle wallPointHandle) {
                segmentPoints.add(wallPointHandle.getSegmentPoint());
            } else if (handle instanceof AccessPointHandle) {
                // no-op
            } else if (handle instanceof HoleInFloorPointHandle holeHandle) {
                elements.add(holeHandle.getHoleInFloor());
            } else if (handle instanceof AlignmentAxisHandle axisHandle) {
                AlignmentAxis alignmentAxis = axisHandle.getAlignmentAxis();
                // A new axis with the same name and only this map's position is added, not the
                // stored axis. removeAlignmentAxis relies on that single position.
                AlignmentAxis copiedAlignmentAxis = new AlignmentAxis(alignmentAxis.getName());
                copiedAlignmentAxis.setPosition(alignmentAxis.getPositionForMap(map));
                elements.add(copiedAlignmentAxis);
            } else if (handle instanceof MapNoteHandle mapNoteHandle) {
                elements.add(mapNoteHandle.getPictureNote());
            } else if (handle instanceof CablePointHandle cablePointHandle) {
                cablePoints.add(cablePointHandle.getSegmentPoint());
            }
        });
        // Access points come from the editor's radio group members, via each radio's owner, rather
        // than from AccessPointHandles. Only those with simulated radios are kept.
        accessPointEditor.getRadioGroup().members()
            .map(Radio::getOwner)
            .filter(AccessPoint::hasSimulatedRadios)
            .forEach(accessPoint -> elements.add(accessPoint));
        // Selected wall points are used only when no whole wall segment was picked. Two wall
        // points alone bring in the segments wallSegmentsConnectedToTwoOf returns for them, but a
        // selected segment plus points keeps just the segment.
        if (elements.parallelStream().filter(WallSegment.class::isInstance).count() == 0 &&
            segmentPoints.size() > 0) {
            elements.addAll(wallSegmentRepository.wallSegmentsConnectedToTwoOf(segmentPoints).collect(Collectors.toSet()));
        }
        // Any cable with at least one selected point is copied whole. With no cable points this
        // adds nothing.
        elements.addAll(findCablesAmongCopiedCablePoints(cablePoints, noteContainerRepository));
        // Returns a new set rather than the working one.
        return elements.stream().collect(Collectors.toSet());
    }

    /**
     * Terminal on the stream and stops at the first supported handle. An empty stream gives false.
     */
    public static boolean hasSupportedElements(Stream<Handle> stream) {
        return stream.anyMatch(isSupportedHandle());
    }

    /**
     * An AccessPointHandle counts only if its point has simulated radios, although
     * supportedElements takes access points from the radio group, not from these handles.
     */
    static Predicate<Handle> isSupportedHandle() {
        return isAttenuationAreaHandle()
            .or(isWallSegmentHandle())
            .or(isWallPointHandle())
            .or(isSimulatedAccessPointHandle())
            .or(isHoleInFloorPointHandle())
            .or(isAlignmentAxisHandle())
            .or(isPictureNoteHandle())
            .or(isCablePointHandle());
    }

    private static Predicate<Handle> isWallSegmentHandle() {
        return WallSegmentHandle.class::isInstance;
    }

    private static Predicate<Handle> isWallPointHandle() {
        return WallPointHandle.class::isInstance;
    }

    private static Predicate<Handle> isAttenuationAreaHandle() {
        return AttenuationAreaPointHandle.class::isInstance;
    }

    private static Predicate<Handle> isCoverageAreaHandle() {
        return CoverageAreaPointHandle.class::isInstance;
    }

    private static Predicate<Handle> isAlignmentAxisHandle() {
        return AlignmentAxisHandle.class::isInstance;
    }

    private static Predicate<Handle> isPictureNoteHandle() {
        return MapNoteHandle.class::isInstance;
    }

    private static Predicate<Handle> isCablePointHandle() {
        return CablePointHandle.class::isInstance;
    }

    private static Predicate<Handle> isHoleInFloorPointHandle() {
        return HoleInFloorPointHandle.class::isInstance;
    }

    private static Predicate<Handle> isSimulatedAccessPointHandle() {
        return handle -> handle instanceof AccessPointHandle &&
                         ((AccessPointHandle)handle).getAccessPoint().hasSimulatedRadios();
    }

    private static Collection<Cable> findCablesAmongCopiedCablePoints(Collection<SegmentPoint> cablePoints,
                                                                      NoteContainerRepository noteContainerRepository) {
        // Scans every cable in the repository and keeps those sharing at least one point with the
        // given collection.
        return noteContainerRepository.getAllCables().stream()
            .filter(cable -> cable.points().anyMatch(point -> cablePoints.contains(point)))
            .collect(Collectors.toSet());
    }

    /**
     * Each listed entity class is paired with its remover through the BaseEntityVisitor chain.
     */
    static Consumer<BaseEntity> removeElements(SiteSurveyDomain domain) {
        return new BaseEntityVisitor()
            .on(AttenuationArea.class).then(removeAttenuationArea(domain))
            .on(AccessPoint.class).then(removeAccessPoint(domain))
            .on(HoleInFloor.class).then(removeHoleInFloor(domain))
            .on(AlignmentAxis.class).then(removeAlignmentAxis(domain.getAlignmentAxisRepository()))
            .on(WallSegment.class).then(removeWallSegment(domain))
            .on(MapNoteContainer.class).then(removePictureNote(domain))
            .on(Cable.class).then(removeCable(domain));
    }

    private static Consumer<BaseEntity> removeAttenuationArea(SiteSurveyDomain domain) {
        return (entity) -> domain.getAttenuationAreaRepository().remove((AttenuationArea)entity);
    }

    private static Consumer<BaseEntity> removeAccessPoint(SiteSurveyDomain domain) {
        return (entity) -> {
            AccessPoint accessPoint = (AccessPoint)entity;
            domain.getAccessPointRepository().remove(accessPoint);
        };
    }

    private static Consumer<BaseEntity> removePictureNote(SiteSurveyDomain domain) {
        return (entity) -> {
            MapNoteContainer note = (MapNoteContainer)entity;
            domain.getNoteContainerRepository().remove(note);
        };
    }

    private static Consumer<BaseEntity> removeHoleInFloor(SiteSurveyDomain domain) {
        return (entity) -> domain.getHoleInFloorRepository().remove((HoleInFloor)entity);
    }

    private static Consumer<BaseEntity> removeWallSegment(SiteSurveyDomain domain) {
        return (entity) -> {
            WallSegment wallSegment = (WallSegment)entity;
            // The segment is removed only if still present. The sweep over the wall points that
            // findOrphanWallPoints reports runs every time.
            if (domain.getWallSegmentRepository().contains(wallSegment)) {
                domain.getWallSegmentRepository().remove(wallSegment);
            }
            Iterator<SegmentPoint> iterator = domain.getWallSegmentRepository().findOrphanWallPoints();
            while (iterator.hasNext()) {
                domain.getWallPointRepository().remove(iterator.next());
            }
        };
    }

    private static Consumer<BaseEntity> removeCable(SiteSurveyDomain domain) {
        return (entity) -> {
            Cable cable = (Cable)entity;
            // Segments and points are listed before any removal, so the cable's streams are not
            // read while repositories change. Each removal is guarded by contains, so parts
            // already gone are skipped.
            List<CableSegment> segments = cable.segments().collect(Collectors.toList());
            List<SegmentPoint> points = cable.points().collect(Collectors.toList());
            segments.forEach(cableSegment -> {
                if (domain.getCableSegmentRepository().contains(cableSegment)) {
                    domain.getCableSegmentRepository().remove(cableSegment);
                }
            });
            points.forEach(point -> {
                if (domain.getCablePointRepository().contains(point)) {
                    domain.getCablePointRepository().remove(point);
                }
            });
            // The cable itself leaves the note container repository last, after its segments and
            // points.
            if (domain.getNoteContainerRepository().contains(cable)) {
                domain.getNoteContainerRepository().remove(cable);
            }
        };
    }

    private static Consumer<BaseEntity> removeAlignmentAxis(AlignmentAxisRepository alignmentAxisRepository) {
        return (entity) -> {
            AlignmentAxis alignmentAxis = (AlignmentAxis)entity;
            // Only the first map position of the given axis is used. An axis with none removes
            // nothing.
            Iterator<Position> iterator = alignmentAxis.allMapPositions();
            if (iterator.hasNext()) {
                Position position = iterator.next();
                // The stored axis is found by name and loses that position but stays in the
                // repository. For a clipboard axis built in supportedElements, this deletes the
                // one map position it was copied from.
                Optional<AlignmentAxis> axisOptional = alignmentAxisRepository.findAlignmentAxisByName(alignmentAxis.getName());
                if (axisOptional.isPresent()) {
                    AlignmentAxis axis = axisOptional.get();
                    axis.deletePosition(position);
                }
            }
        };
    }
}
