/*
 * Turns a stream of selected map handles into the set of model entities a clipboard copy needs,
 * and builds the consumer that removes such entities from the site survey domain.
 * supportedElements maps each handle kind to its entity and adds access points from the radio
 * selection. It then widens the result with the wall segments and cables that the selected points
 * imply. isSupportedHandle is the matching test for whether a selection holds anything copyable,
 * and removeElements pairs each entity class with a removal step against the domain repositories.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPointHandle;
import com.sellenia.sitesurvey.ui.cabletool.CablePointHandle;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPointHandle;
import com.sellenia.sitesurvey.ui.picturenote.PictureNoteHandle;
import com.sellenia.sitesurvey.ui.planning.CoverageAreaPointHandle;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisHandle;
import com.sellenia.sitesurvey.ui.wall.WallPointHandle;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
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
    // Class with only static methods
  }

  static Collection<BaseEntity> supportedElements(Stream<Handle> selection,
                                                  Map map,
                                                  WallSegmentRepository wallSegmentRepository,
                                                  CustomNoteRepository customNoteRepository,
                                                  AccessPointService accessPointService) {

    // Wall and cable points are gathered separately because they are not copied as themselves;
    // they only decide which wall segments and cables join the copy further down. Being sets,
    // these collections drop a point selected twice.
    Set<BaseEntity> copySet = new HashSet<>();
    Set<SegmentPoint> copiedWallPoints = new HashSet<>();
    Set<SegmentPoint> copiedCablePoints = new HashSet<>();

    selection.forEach(handle -> {
      if (handle instanceof AttenuationAreaPointHandle) {
        copySet.add(((AttenuationAreaPointHandle) handle).getAttenuationArea());
      } else if (handle instanceof WallSegmentHandle) {
        copySet.add(((WallSegmentHandle) handle).getSegment());
      } else if (handle instanceof WallPointHandle) {
        copiedWallPoints.add(((WallPointHandle) handle).getSegmentPoint());
      } else if (handle instanceof AccessPointHandle) {
        // Access points are collected from the selected radios below
      } else if (handle instanceof HoleInFloorPointHandle) {
        copySet.add(((HoleInFloorPointHandle) handle).getHoleInFloor());
      } else if (handle instanceof AlignmentAxisHandle) {
        AlignmentAxisHandle axisHandle = (AlignmentAxisHandle) handle;
        AlignmentAxis alignmentAxis = axisHandle.getAlignmentAxis();
        // A fresh axis with the same name holds only the position on the given map, so the copy
        // carries one position; removeAlignmentAxis relies on that first position when deleting.
        AlignmentAxis axis = new AlignmentAxis(alignmentAxis.getName());
        axis.setPosition(alignmentAxis.getPositionForMap(map));
        copySet.add(axis);
      } else if (handle instanceof PictureNoteHandle) {
        copySet.add(((PictureNoteHandle) handle).getPictureNote());
      } else if (handle instanceof CablePointHandle) {
        copiedCablePoints.add(((CablePointHandle) handle).getSegmentPoint());
      }
    });

    // Access points enter the copy through the radio selection, not through their handles. Each
    // selected radio's owner is added when it has simulated radios, and an owner with several
    // selected radios is still added once because copySet is a set.
    accessPointService.getSelectedRadios()
        .members()
        .map(Radio::getOwner)
        .filter(AccessPoint::hasSimulatedRadios)
        .forEach(ap -> copySet.add(ap));

    // Points only widen the copy when no wall segment was picked directly. For example, selecting
    // the two end points of one wall adds the segments the repository reports as connected to two
    // of those points, while also selecting a segment leaves the points unused.
    if (copySet.parallelStream().filter(el -> el instanceof WallSegment).count() == 0 && copiedWallPoints.size() > 0) {
      Stream<WallSegment> copiedConnectedSegments = wallSegmentRepository.wallSegmentsConnectedToTwoOf(copiedWallPoints);
      copySet.addAll(copiedConnectedSegments.collect(Collectors.toSet()));
    }

    copySet.addAll(findCablesAmongCopiedCablePoints(copiedCablePoints, customNoteRepository));
    // Returns a new set built from copySet rather than copySet itself.
    return copySet.stream().collect(Collectors.toSet());
  }

  /**
   * anyMatch stops at the first supported handle and consumes the stream, so callers need a fresh
   * stream for supportedElements. An empty selection gives false.
   */
  public static boolean hasSupportedElements(Stream<Handle> selection) {
    return selection.anyMatch(isSupportedHandle());
  }

  /**
   * Matches the kinds that supportedElements handles, except that an access point handle counts
   * only when its access point has simulated radios, the same filter applied to radio owners
   * there.
   */
  static Predicate<Handle> isSupportedHandle() {
    return isAttenuationAreaHandle().or(isWallSegmentHandle())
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
    return PictureNoteHandle.class::isInstance;
  }

  private static Predicate<Handle> isCablePointHandle() {
    return CablePointHandle.class::isInstance;
  }

  private static Predicate<Handle> isHoleInFloorPointHandle() {
    return HoleInFloorPointHandle.class::isInstance;
  }

  private static Predicate<Handle> isSimulatedAccessPointHandle() {
    return handle -> handle instanceof AccessPointHandle && ((AccessPointHandle) handle).getAccessPoint()
        .hasSimulatedRadios();
  }

  /**
   * A cable is copied whole as soon as any one of its points was selected; for example, picking
   * the middle point of a three-point cable copies the cable with all three points. No selected
   * points gives an empty result.
   */
  private static Collection<Cable> findCablesAmongCopiedCablePoints(Collection<SegmentPoint> copiedCablePoints,
                                                                    CustomNoteRepository customNoteRepository) {
    return customNoteRepository.getAllCables()
        .stream()
        .filter(cable -> cable.points().anyMatch(point -> copiedCablePoints.contains(point)))
        .collect(Collectors.toSet());
  }

  /**
   * Each entity class is bound to its removal consumer on a BaseEntityVisitor; AlignmentAxis gets
   * only the axis repository because its removal touches nothing else.
   */
  static Consumer<BaseEntity> removeElements(final SiteSurveyDomain siteSurveyDomain) {
    return new BaseEntityVisitor()
        .on(AttenuationArea.class).then(removeAttenuationArea(siteSurveyDomain))
        .on(AccessPoint.class).then(removeAccessPoint(siteSurveyDomain))
        .on(HoleInFloor.class).then(removeHoleInFloor(siteSurveyDomain))
        .on(AlignmentAxis.class).then(removeAlignmentAxis(siteSurveyDomain.getAlignmentAxisRepository()))
        .on(WallSegment.class).then(removeWallSegment(siteSurveyDomain))
        .on(PictureNote.class).then(removePictureNote(siteSurveyDomain))
        .on(Cable.class).then(removeCable(siteSurveyDomain));
  }

  private static Consumer<BaseEntity> removeAttenuationArea(SiteSurveyDomain siteSurveyDomain) {
    return baseEntity -> siteSurveyDomain.getAttenuationAreaRepository().remove((AttenuationArea) baseEntity);

  }

  private static Consumer<BaseEntity> removeAccessPoint(SiteSurveyDomain siteSurveyDomain) {
    return baseEntity -> {
      AccessPoint ap = (AccessPoint) baseEntity;
      siteSurveyDomain.getAccessPointRepository().remove(ap);
    };
  }

  private static Consumer<BaseEntity> removePictureNote(SiteSurveyDomain siteSurveyDomain) {
    return baseEntity -> {
      PictureNote pictureNote = (PictureNote) baseEntity;
      siteSurveyDomain.getCustomNoteRepository().remove(pictureNote);
    };
  }

  private static Consumer<BaseEntity> removeHoleInFloor(final SiteSurveyDomain siteSurveyDomain) {
    return baseEntity -> siteSurveyDomain.getHoleInFloorRepository().remove((HoleInFloor) baseEntity);
  }

  /**
   * The contains check skips a segment that is already gone. The orphan sweep still runs
   * afterwards and removes from the wall point repository every point that the segment repository
   * reports as orphaned, so points left without a wall do not stay behind.
   */
  private static Consumer<BaseEntity> removeWallSegment(SiteSurveyDomain siteSurveyDomain) {
    return baseEntity -> {
      WallSegment wallSegment = (WallSegment) baseEntity;
      if (siteSurveyDomain.getWallSegmentRepository().contains(wallSegment)) {
        siteSurveyDomain.getWallSegmentRepository().remove(wallSegment);
      }

      Iterator<SegmentPoint> iterator = siteSurveyDomain.getWallSegmentRepository().findOrphanWallPoints();
      while (iterator.hasNext()) {
        siteSurveyDomain.getWallPointRepository().remove(iterator.next());
      }
    };
  }

  private static Consumer<BaseEntity> removeCable(SiteSurveyDomain siteSurveyDomain) {
    return baseEntity -> {
      Cable cableNote = (Cable) baseEntity;
      // Segments and points are captured into lists before any repository is changed, and each
      // removal is guarded by contains so entries already removed are skipped. Segments go first,
      // then points, then the cable note itself.
      List<CableSegment> segments = cableNote.segments().collect(Collectors.toList());
      List<SegmentPoint> points = cableNote.points().collect(Collectors.toList());

      segments.forEach(segment -> {
        if (siteSurveyDomain.getCableSegmentRepository().contains(segment)) {
          siteSurveyDomain.getCableSegmentRepository().remove(segment);
        }
      });

      points.forEach(point -> {
        if (siteSurveyDomain.getCablePointRepository().contains(point)) {
          siteSurveyDomain.getCablePointRepository().remove(point);
        }
      });

      if (siteSurveyDomain.getCustomNoteRepository().contains(cableNote)) {
        siteSurveyDomain.getCustomNoteRepository().remove(cableNote);
      }
    };
  }

  /**
   * Deletes only the first map position of the given axis from the stored axis with the same name,
   * leaving the stored axis and its other positions in place. An axis with no positions, or with
   * no stored match by name, is ignored.
   */
  private static Consumer<BaseEntity> removeAlignmentAxis(AlignmentAxisRepository alignmentAxisRepository) {
    return baseEntity -> {
      AlignmentAxis alignmentAxis = (AlignmentAxis) baseEntity;
      Iterator<Position> iterator = alignmentAxis.allMapPositions();
      if (iterator.hasNext()) {
        Position position = iterator.next();
        Optional<AlignmentAxis> optional = alignmentAxisRepository.findAlignmentAxisByName(alignmentAxis.getName());
        if (optional.isPresent()) {
          optional.get().deletePosition(position);
        }
      }
    };
  }
}
