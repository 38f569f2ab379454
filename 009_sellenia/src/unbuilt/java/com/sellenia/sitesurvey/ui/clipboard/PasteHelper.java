/*
 * Copies clipboard entities onto a target map and holds the shared state of a single paste. Each
 * add method returns a consumer that copies one entity and shifts it diagonally by
 * SHIFT_FROM_ORIGINAL times the per-map paste count. Where it can, the consumer then pulls the
 * entity back inside the map image, stores it and any types, points or segments it needs in the
 * domain repositories, records it in lastPaste and selects its handles. Walls and cables get no
 * bounds check in their consumers. fitWalls and fitCables later move their connected groups inside
 * the map, or remove them and set problemsWithPasting. clenupTemporaryData must run before each
 * paste, and the paste counter rises and falls with execute/redo and undo and is reset when the
 * map selection or clipboard changes.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPointHandle;
import com.sellenia.sitesurvey.ui.cabletool.CablePointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPointHandle;
import com.sellenia.sitesurvey.ui.wall.WallPointHandle;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CableNetworkEditor;
import com.sellenia.support.WallService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PasteHelper implements EditActionHelper {

    /**
     * Margin left between an element that was moved back and the right or bottom edge of the map
     * image.
     */
    private static final double SHIFT_FROM_BORDER = 15;
    /**
     * Diagonal step, in map coordinates, between successive pastes; it is multiplied by the paste
     * count for the target map.
     */
    public static final double SHIFT_FROM_ORIGINAL = 25;
    final ActiveMapSelection activeMapSelection;
    final SiteSurveyDomain domain;
    private final CommandHistory commandExecutor;
    /**
     * Entities created by the current paste. clenupTemporaryData clears it and PasteCommand reads
     * it after the visitor runs. It is wrapped as a synchronized set.
     */
    final Set<BaseEntity> lastPaste;
    final HandleSystem handleSystem;
    final AccessPointEditor accessPointService;
    final WallService wallService;
    final CableNetworkEditor cableService;
    private final WindowContext mainWindow;
    private final Map<ID, Cable> cableCopies;
    /**
     * Set by any consumer or fitting step that drops an element; PasteCommand resets it before a
     * paste and reads it afterwards.
     */
    final AtomicBoolean problemsWithPasting;

    // Used during wall pasting: <Old position of the point, new segment point>
    private final Map<Position, SegmentPoint> newSegmentPoints;
    // Segment points will be moved after they are pasted. This will prevent duplicate moving of the same point
    private final Set<SegmentPoint> movedSegmentPoints;
    /**
     * Number of pastes made onto each map, which drives the offset; a map with no entry counts as
     * zero.
     */
    private final Map<com.sellenia.survey.model.map.Map, Integer> pasteCounter;
    
    /**
     * Optional fixed location. When it is non-null, pasted access points are placed here instead
     * of being offset.
     */
    private final Point<Double> point;

    public PasteHelper(HandleSystem handleSystem, ActiveMapSelection activeMapSelection,
            AccessPointEditor accessPointService, WallService wallService, CableNetworkEditor cableService,
            SiteSurveyDomain domain, CommandHistory commandExecutor, WindowContext mainWindow, Point<Double> point) {
        this.domain = domain;
        this.accessPointService = accessPointService;
        this.wallService = wallService;
        this.cableService = cableService;
        this.activeMapSelection = activeMapSelection;
        this.commandExecutor = commandExecutor;
        this.lastPaste = Collections.synchronizedSet(new HashSet<>());
        this.newSegmentPoints = new ConcurrentHashMap<>();
        this.pasteCounter = new ConcurrentHashMap<>();
        this.cableCopies = new ConcurrentHashMap<>();
        this.movedSegmentPoints = Collections.synchronizedSet(new HashSet<>());
        this.problemsWithPasting = new AtomicBoolean(false);
        this.handleSystem = handleSystem;
        this.mainWindow = mainWindow;
        this.point = point;
    }
    
    /**
     * Same as the main constructor with no fixed location, so access points are offset like every
     * other element.
     */
    public PasteHelper(HandleSystem handleSystem, ActiveMapSelection activeMapSelection,
            AccessPointEditor accessPointService, WallService wallService, CableNetworkEditor cableService,
            SiteSurveyDomain domain, CommandHistory commandExecutor, WindowContext mainWindow) {
        this(handleSystem, activeMapSelection, accessPointService, wallService, cableService, domain, commandExecutor, mainWindow, null);
    }

    public ActiveMapSelection getActiveMapSelection() {
        return activeMapSelection;
    }

    @Override
    public void actionPerformed() {
        // Pastes only when the main window reports focus on the node that enables keyboard
        // shortcuts; otherwise the action does nothing.
        if (mainWindow.focusOnKeyboardShortcutEnablingNode()) {
            handleSystem.getHandleSelection().clear();
            // The command built here takes its snapshot of the clipboard and of the selected map
            // at this moment.
            commandExecutor.executeQuietly(new PasteCommand(this));
        }
    }

    Consumer<BaseEntity> addAttenuationArea(com.sellenia.survey.model.map.Map map) {
        return b -> {
            AttenuationArea area = ((AttenuationArea) b).copyOnMap(map);
            // A null count means no earlier paste on this map. Same-map pastes shift by i + 1
            // steps, so even the first one lands beside the original: 25,25 on the first paste and
            // 50,50 on the second. On another map the first paste keeps the source coordinates and
            // each later paste moves 25 further.
            int i = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            if (map.equals(((AttenuationArea) b).getMap())) {
                area.getArea().areaPoints()
                        .forEach(p -> p.setPoint(p.getPoint().offset(SHIFT_FROM_ORIGINAL * (i + 1),
                                SHIFT_FROM_ORIGINAL * (i + 1))));
            } else {
                area.getArea().areaPoints()
                        .forEach(p -> p.setPoint(p.getPoint().offset(SHIFT_FROM_ORIGINAL * i, SHIFT_FROM_ORIGINAL * i)));
            }
            // Moves the area's points in place; the fitsToMap check below then decides whether the
            // area is stored or dropped.
            moveToFitMap(area.getArea());
            boolean fitsToMap = fitsToMap(area.getArea());
            if (fitsToMap) {
                // The area takes the type returned by addWithSimilarityCheck rather than the type
                // it was copied with.
                area.setType(domain.getAttenuationAreaTypeRepository().addWithSimilarityCheck(area.getType()));
                domain.getAttenuationAreaRepository().add(area);
                lastPaste.add(area);
                // Each corner point gets its own handle, so the pasted area is selected point by
                // point.
                area.getArea().areaPoints().forEach(
                        p -> handleSystem.getHandleSelection().add(new AttenuationAreaPointHandle(area, p)));
            } else {
                problemsWithPasting.set(true);
            }
        };
    }

    Consumer<BaseEntity> addPictureNote(com.sellenia.survey.model.map.Map map) {
        return b -> {
            MapNoteContainer mapNoteContainer = (MapNoteContainer) b;
            // Builds a new note with a fresh ID at the source point's coordinates on the target
            // map, holding copies of the source notes.
            MapNoteContainer note = new MapNoteContainer(new ID(), map.createPosition(mapNoteContainer.getPosition().getPoint()), mapNoteContainer.copyNotes());
            int i = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            if (map.equals(mapNoteContainer.getPosition().getMap())) {
                note.setPosition(note.getPosition().offset(SHIFT_FROM_ORIGINAL * (i + 1),
                        SHIFT_FROM_ORIGINAL * (i + 1)));
            } else {
                note.setPosition(note.getPosition().offset(SHIFT_FROM_ORIGINAL * i, SHIFT_FROM_ORIGINAL * i));
            }
            // The position overload of moveToFitMap returns a new position instead of mutating, so
            // its result is stored back.
            note.setPosition(moveToFitMap(note.getPosition().createPositionOnAnotherMap(map)));
            boolean fitsToMap = fitsToMap(note.getPosition());
            if (fitsToMap) {
                domain.getNoteContainerRepository().add(note);
                lastPaste.add(note);
                handleSystem.addToSelectionByPosition(note.getPosition());
            } else {
                problemsWithPasting.set(true);
            }
        };
    }

    Consumer<BaseEntity> addAccessPoint(com.sellenia.survey.model.map.Map map) {
        return b -> {
            AccessPoint accessPoint = ((AccessPoint) b).copy();
            int i = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            // A fixed paste location replaces the offset entirely; moveToFitMap and the bounds
            // check below still apply to it.
            if(this.point != null) {
                accessPoint.setPosition(new Position(map, this.point));
            } else if (map.equals(accessPoint.getPosition().getMap())) {
                accessPoint.setPosition(accessPoint.getPosition().offset(SHIFT_FROM_ORIGINAL * (i + 1),
                        SHIFT_FROM_ORIGINAL * (i + 1)));
            } else {
                accessPoint.setPosition(accessPoint.getPosition().offset(SHIFT_FROM_ORIGINAL * i, SHIFT_FROM_ORIGINAL * i));
            }
            accessPoint.setPosition(moveToFitMap(accessPoint.getPosition().createPositionOnAnotherMap(map)));
            boolean fitsToMap = fitsToMap(accessPoint.getPosition());
            if (fitsToMap) {
                // Before the access point is stored, each simulated radio's antenna type is
                // replaced by the repository's result from addWithSimilarityCheck.
                accessPoint.getSimulatedRadios().forEach(sr -> sr.setAntenna(domain.getAntennaTypeRepository()
                        .addWithSimilarityCheck(sr.getAntennaType())));
                // When an access point with the same note name already exists, the copy is renamed
                // through the repository, starting from its name with any trailing "-number"
                // removed.
                if (domain.getAccessPointRepository().accessPoints()
                        .anyMatch(ap -> ap.getAccessPointNote().getName()
                                .equals(accessPoint.getAccessPointNote().getName()))) {
                    accessPointService.getAccessPointRepository().rename(accessPoint, removeEndNumbers(accessPoint.getAccessPointNote().getName()));
                }
                // Both the access point's note and the access point itself are stored, each in its
                // own repository.
                domain.getNoteContainerRepository().add(accessPoint.getAccessPointNote());
                domain.getAccessPointRepository().add(accessPoint);
                lastPaste.add(accessPoint);
                handleSystem.addToSelectionByPosition(accessPoint.getPosition());
                // PasteCommand clears the radio group before pasting, so these radios are added to
                // a freshly cleared group.
                accessPoint.radios().forEach(accessPointService::addRadioToGroup);
            } else {
                problemsWithPasting.set(true);
            }
        };
    }

    /**
     * Changes only a name that fully matches some text, a hyphen and digits. It strips the
     * trailing digits and then one more character, the hyphen. "AP-12" gives "AP" and "A-B-3"
     * gives "A-B", while "AP12" and "AP-" come back unchanged. The pattern is compiled on every
     * call.
     */
    private static String removeEndNumbers(String name) {
        Matcher m = Pattern.compile("(.+?)-(\\d+)").matcher(name);
        if (m.matches()) {
            String s = name;
            while(!s.isEmpty() && Character.isDigit(s.charAt(s.length() - 1))) {
                s = s.substring(0, s.length() - 1);
            }
            return s.substring(0, s.length() - 1);
        }
        return name;
    }

    Consumer<BaseEntity> addHoleInFloor(com.sellenia.survey.model.map.Map map) {
        return b -> {
            // Offsets, fitting and the drop-on-failure rule follow addAttenuationArea, but a hole
            // has no type to merge.
            HoleInFloor hole = ((HoleInFloor) b).copyOnMap(map);
            int i = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            if (map.equals(((HoleInFloor) b).getMap())) {
                hole.getArea().areaPoints()
                        .forEach(p -> p.setPoint(p.getPoint().offset(SHIFT_FROM_ORIGINAL * (i + 1),
                                SHIFT_FROM_ORIGINAL * (i + 1))));
            } else {
                hole.getArea().areaPoints()
                        .forEach(p -> p.setPoint(p.getPoint().offset(SHIFT_FROM_ORIGINAL * i, SHIFT_FROM_ORIGINAL * i)));
            }
            moveToFitMap(hole.getArea());
            boolean fitsToMap = fitsToMap(hole.getArea());
            if (fitsToMap) {
                domain.getHoleInFloorRepository().add(hole);
                lastPaste.add(hole);
                hole.getArea().areaPoints()
                        .forEach(p -> handleSystem.getHandleSelection().add(new HoleInFloorPointHandle(hole, p)));
            } else {
                problemsWithPasting.set(true);
            }
        };
    }

    Consumer<BaseEntity> addWallSegment(com.sellenia.survey.model.map.Map map) {
        return b -> {
            WallSegment wallSegment = (WallSegment) b;
            WallSegment clipboardSegment = wallSegment.copyOnMap(map);
            // newSegmentPoints maps an original endpoint's position to the first copied point made
            // for it. A later segment with an endpoint at that position is rebuilt around the
            // existing point, so walls that shared an endpoint in the clipboard still share one
            // point. Example: walls A–B and B–C pasted together; A–B registers B', and B–C is
            // rebuilt to start at B'.
            if (newSegmentPoints.containsKey(wallSegment.getP1().getPosition())) {
                clipboardSegment = new WallSegment(newSegmentPoints.get(wallSegment.getP1().getPosition()),
                        clipboardSegment.getP2(), clipboardSegment.getWallType(), clipboardSegment.getLayerName());
            } else {
                newSegmentPoints.put(wallSegment.getP1().getPosition(), clipboardSegment.getP1());
            }
            if (newSegmentPoints.containsKey(wallSegment.getP2().getPosition())) {
                clipboardSegment = new WallSegment(clipboardSegment.getP1(),
                        newSegmentPoints.get(wallSegment.getP2().getPosition()), clipboardSegment.getWallType(),
                        clipboardSegment.getLayerName());
            } else {
                newSegmentPoints.put(wallSegment.getP2().getPosition(), clipboardSegment.getP2());
            }
            int i = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            // isOnMap is asked of the source segment, so same-map pastes get the extra step as
            // with the other element types. No bounds check happens here; execute passes the
            // pasted walls to fitWalls afterwards.
            if (wallSegment.isOnMap(map)) {
                // movedSegmentPoints keeps a shared point from being shifted once per segment: B'
                // moves while A–B is handled and is skipped for B–C, so the join stays intact.
                if (!movedSegmentPoints.contains(clipboardSegment.getP1())) {
                    clipboardSegment.getP1().setPosition(clipboardSegment.getP1().getPosition().offset(
                            SHIFT_FROM_ORIGINAL * (i + 1), SHIFT_FROM_ORIGINAL * (i + 1)));
                    movedSegmentPoints.add(clipboardSegment.getP1());
                }
                if (!movedSegmentPoints.contains(clipboardSegment.getP2())) {
                    clipboardSegment.getP2().setPosition(clipboardSegment.getP2().getPosition().offset(
                            SHIFT_FROM_ORIGINAL * (i + 1), SHIFT_FROM_ORIGINAL * (i + 1)));
                    movedSegmentPoints.add(clipboardSegment.getP2());                }
            } else {
                if (!movedSegmentPoints.contains(clipboardSegment.getP1())) {
                    clipboardSegment.getP1().setPosition(
                            clipboardSegment.getP1().getPosition().offset(SHIFT_FROM_ORIGINAL * i, SHIFT_FROM_ORIGINAL * i));
                    movedSegmentPoints.add(clipboardSegment.getP1());
                }
                if (!movedSegmentPoints.contains(clipboardSegment.getP2())) {
                    clipboardSegment.getP2().setPosition(
                            clipboardSegment.getP2().getPosition().offset(SHIFT_FROM_ORIGINAL * i, SHIFT_FROM_ORIGINAL * i));
                    movedSegmentPoints.add(clipboardSegment.getP2());
                }
            }
            // A wall type missing from the repository is added through the similarity check, and
            // the segment is rebuilt with the type that check returns.
            if (!domain.getWallTypeRepository().contains(clipboardSegment.getWallType())) {
                WallType copiedWallType = domain.getWallTypeRepository()
                        .addWithSimilarityCheck(clipboardSegment.getWallType());
                clipboardSegment = new WallSegment(clipboardSegment.getP1(), clipboardSegment.getP2(), copiedWallType,
                        clipboardSegment.getLayerName());
            }
            clipboardSegment.setOriginType("COPY_PASTE");
            // Shared points reach this step once per segment, so each is added to the repository
            // only when it is not already there.
            if (!domain.getWallPointRepository().contains(clipboardSegment.getP1())) {
                domain.getWallPointRepository().add(clipboardSegment.getP1());
            }
            if (!domain.getWallPointRepository().contains(clipboardSegment.getP2())) {
                domain.getWallPointRepository().add(clipboardSegment.getP2());
            }
            domain.getWallSegmentRepository().add(clipboardSegment);
            lastPaste.add(clipboardSegment);
        };
    }

    Consumer<BaseEntity> addCable(com.sellenia.survey.model.map.Map map) {
        return b -> {
            Cable cable = (Cable) b;
            // Cables get the same offset as the other elements but no bounds check here; execute
            // passes them to fitCables afterwards.
            Cable pastedCable = cable.copyOnMap(map);
            int i = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            if (cable.isOnMap(map)) {
                pastedCable.points().forEach(p -> p.setPosition(p.getPosition().offset(SHIFT_FROM_ORIGINAL * (i + 1),
                        SHIFT_FROM_ORIGINAL * (i + 1))));
            } else {
                pastedCable.points()
                        .forEach(p -> p.setPosition(p.getPosition().offset(SHIFT_FROM_ORIGINAL * i, SHIFT_FROM_ORIGINAL * i)));
            }
            // Points and segments are added only when their repositories do not already contain
            // them.
            pastedCable.points().forEach(p -> {
                if (!domain.getCablePointRepository().contains(p)) {
                    domain.getCablePointRepository().add(p);
                }
            });
            pastedCable.segments().forEach(s -> {
                if (!domain.getCableSegmentRepository().contains(s)) {
                    domain.getCableSegmentRepository().add(s);
                }
            });
            // The cable itself is stored in the note container repository, and every one of its
            // point positions is added to the selection.
            domain.getNoteContainerRepository().add(pastedCable);
            lastPaste.add(pastedCable);
            pastedCable.points()
                    .forEach(point -> handleSystem.addToSelectionByPosition(point.getPosition()));
        };
    }

    Consumer<BaseEntity> addAlignmentAxis(com.sellenia.survey.model.map.Map map) {
        return b -> {
            AlignmentAxis alignmentAxis = ((AlignmentAxis) b);
            // Only the first map position of the clipboard axis is used, placed at the same
            // coordinates on the target map with no paste offset; an axis without positions is
            // skipped silently.
            Iterator<Position> it = alignmentAxis.allMapPositions();
            if (it.hasNext()) {
                Position position = it.next();
                Position clipboardPosition = map.createPosition(position.getPoint());
                if (fitsToMap(clipboardPosition)) {
                    Optional<AlignmentAxis> alignmentAxisByName = domain.getAlignmentAxisRepository()
                            .findAlignmentAxisByName(alignmentAxis.getName());
                    // If an axis with this name exists, that axis takes the new position. A new
                    // axis holding only the name and the target-map position stands in for it in
                    // lastPaste, so the existing axis is not itself recorded.
                    if (alignmentAxisByName.isPresent()) {
                        alignmentAxisByName.get().setPosition(clipboardPosition);
                        AlignmentAxis alignmentAxisDummy = new AlignmentAxis(alignmentAxisByName.get().getName());
                        alignmentAxisDummy.setPosition(alignmentAxisByName.get().getPositionForMap(map));
                        lastPaste.add(alignmentAxisDummy);
                        handleSystem.addToSelectionByPosition(alignmentAxisByName.get().getPositionForMap(map));
                    } else {
                        // Otherwise the clipboard axis object itself, with its source-map position
                        // swapped for the target one, is stored in the repository.
                        alignmentAxis.deletePositionForMap(position.getMap());
                        alignmentAxis.setPosition(clipboardPosition);
                        domain.getAlignmentAxisRepository().add(alignmentAxis);
                        lastPaste.add(alignmentAxis);
                        handleSystem.addToSelectionByPosition(alignmentAxis.getPositionForMap(map));
                    }
                } else {
                    problemsWithPasting.set(true);
                }
            }
        };
    }

    /**
     * Pulls a position back only across the right or bottom edge. For each axis it takes the image
     * size minus the coordinate, and a negative gap becomes an offset 15 beyond it. Example: width
     * 1000 and x 1030 give a gap of -30 and an offset of -45, so x becomes 985. A coordinate below
     * zero gives a positive gap and is not moved.
     */
    public static Position moveToFitMap(Position position) {
        if (!position.getMap().includesWithinMapImageBounds(position)) {
            double xNewPosition = position.getMap().getImageResource().getWidth()
                    - (Double) position.getPoint().getX();
            double yNewPosition = position.getMap().getImageResource().getHeight()
                    - (Double) position.getPoint().getY();
            return position.offset(
                    xNewPosition > 0 ? 0 : xNewPosition - SHIFT_FROM_BORDER,
                    yNewPosition > 0 ? 0 : yNewPosition - SHIFT_FROM_BORDER);
        }
        return position;
    }

    /**
     * Shifts every point of the area by the same amount, so its shape is kept. The amount comes
     * from the point furthest past the right and bottom edges. Example: width 1000 and a largest x
     * of 1020 give x = 20 and a shift of -35, leaving that point at 985. When every x is below the
     * width, x is negative and there is no horizontal shift; a point exactly on the edge still
     * moves 15 in.
     */
    private void moveToFitMap(Area area) {
        if (!area.getMap().includesWithinMapImageBounds(area)) {
            double x = area.points().mapToDouble(
                    p -> (Double) p.getX() - area.getMap().getImageResource().getWidth()).max()
                    .orElse(0);
            double y = area.points().mapToDouble(
                    p -> (Double) p.getY() - area.getMap().getImageResource().getHeight()).max()
                    .orElse(0);
            final double xNewPosition = x >= 0 ? x + SHIFT_FROM_BORDER : 0;
            final double yNewPosition = y >= 0 ? y + SHIFT_FROM_BORDER : 0;
            Iterator<AreaPoint> it = area.areaPointIterator();
            while (it.hasNext()) {
                AreaPoint areaPoint = it.next();
                areaPoint.setPoint(areaPoint.getPoint().offset(-xNewPosition, -yNewPosition));
            }
        }
    }

    private boolean fitsToMap(Area area) {
        return area.getMap().includesWithinMapImageBounds(area);
    }

    private boolean fitsToMap(Position position) {
        return position.getMap().includesWithinMapImageBounds(position);
    }
    
    /**
     * Moves connected pasted walls as one group, so a shift never pulls shared points apart. For
     * each segment with an endpoint outside, its chain is found and moved left and up until its
     * largest x and y sit 15 inside the width and height. The shifts are clamped at zero, so a
     * chain never moves right or down. Example: width 800 and a largest x of 810 give 810 + 15 -
     * 800 = 25, moving the chain 25 left to 785.
     */
    void fitWalls(com.sellenia.survey.model.map.Map targetMap, Collection<AbstractSegment> pastedWallSegments) {
        if (pastedWallSegments == null || pastedWallSegments.isEmpty()) {
            return;
        }
        // If every point is already inside, nothing is moved and only the handles below are added.
        if (anySegmentOutsideMapBounds(pastedWallSegments, targetMap)) {
            for (AbstractSegment segment : pastedWallSegments) {
                Position point1Position = segment.getP1().getPosition();
                Position point2Position = segment.getP2().getPosition();
                // Segments that are now inside, including ones already moved with an earlier
                // chain, are skipped.
                if (targetMap.includesWithinMapImageBounds(point1Position) && targetMap.includesWithinMapImageBounds(point2Position)) {
                    continue;
                }
                Set<AbstractSegment> segmentChain = new HashSet<>();
                findSegmentChain(segmentChain, segment, pastedWallSegments);
                double xNewPosition = Math.max(0, segmentChain.stream().flatMap(AbstractSegment::points)
                        .map(point -> (Double) point.getPosition().getPoint().getX()).max(Double::compareTo).orElse(0d) + SHIFT_FROM_BORDER - targetMap.getWidth());
                double yNewPosition = Math.max(0, segmentChain.stream().flatMap(AbstractSegment::points)
                        .map(point -> (Double) point.getPosition().getPoint().getY()).max(Double::compareTo).orElse(0d) + SHIFT_FROM_BORDER - targetMap.getHeight());
                // distinct keeps a point shared by two segments of the chain from being shifted
                // twice.
                segmentChain.stream().flatMap(AbstractSegment::points).distinct()
                        .forEach(segmentPoint -> segmentPoint.setPosition(segmentPoint.getPosition().offset(-xNewPosition, -yNewPosition)));
                // A chain still out of bounds after its shift has its points and segments removed
                // from the repositories and from lastPaste, and problemsWithPasting is set.
                if (anySegmentOutsideMapBounds(segmentChain, targetMap)) {
                    problemsWithPasting.set(true);
                    domain.getWallPointRepository().removeAll(segmentChain.stream().flatMap(AbstractSegment::points)
                            .collect(Collectors.toList()));
                    domain.getWallSegmentRepository().removeAll(segmentChain.stream()
                            .map(WallSegment.class::cast).collect(Collectors.toList()));
                    lastPaste.removeAll(segmentChain);
                }
            }
        }
        // Handles are added for every wall left in lastPaste, whether or not fitting ran. There is
        // one point handle per distinct point, then one segment handle per wall built around fresh
        // point handles for its two ends.
        handleSystem.getHandleSelection().add(lastPaste.stream().filter(WallSegment.class::isInstance)
            .map(WallSegment.class::cast).flatMap(AbstractSegment::points).distinct()
            .map(segmentPoint -> new WallPointHandle(wallService, segmentPoint)).iterator());
        handleSystem.getHandleSelection().add(lastPaste.stream()
                .filter(WallSegment.class::isInstance).map(WallSegment.class::cast).map(ws -> {
                    WallPointHandle p1 = new WallPointHandle(wallService, ws.getP1());
                    WallPointHandle p2 = new WallPointHandle(wallService, ws.getP2());
                    return new WallSegmentHandle(wallService, ws, p1, p2);
                }).iterator());
    }

    /**
     * Works like fitWalls, but each cable is moved as a whole with no chain search, using the same
     * clamped shift toward the right and bottom edges.
     */
    void fitCables(com.sellenia.survey.model.map.Map targetMap, Collection<Cable> pastedCables) {
        if (pastedCables == null || pastedCables.isEmpty()) {
            return;
        }
        if (anySegmentOutsideMapBounds(pastedCables.stream().flatMap(Cable::segments).collect(Collectors.toSet()), targetMap)) {
            for (Cable cable : pastedCables) {
                if (!cable.segments().flatMap(AbstractSegment::points).allMatch(point -> targetMap.includesWithinMapImageBounds(point.getPosition()))) {
                    double xNewPosition = Math.max(0, cable.segments().flatMap(AbstractSegment::points)
                            .map(point -> (Double) point.getPosition().getPoint().getX())
                            .max(Double::compareTo).orElse(0d) + SHIFT_FROM_BORDER - targetMap.getWidth());
                    double yNewPosition = Math.max(0, cable.segments().flatMap(AbstractSegment::points)
                            .map(point -> (Double) point.getPosition().getPoint().getY())
                            .max(Double::compareTo).orElse(0d) + SHIFT_FROM_BORDER - targetMap.getHeight());
                    cable.segments().flatMap(AbstractSegment::points).distinct()
                            .forEach(segmentPoint -> segmentPoint.setPosition(segmentPoint
                                    .getPosition().offset(-xNewPosition, -yNewPosition)));
                    // A cable still outside after its shift loses its points, its segments and the
                    // cable itself from the repositories and from lastPaste, and
                    // problemsWithPasting is set.
                    if (anySegmentOutsideMapBounds(cable.segments().collect(Collectors.toSet()), targetMap)) {
                        problemsWithPasting.set(true);
                        domain.getCablePointRepository().removeAll(cable.segments().flatMap(AbstractSegment::points)
                                        .collect(Collectors.toList()));
                        domain.getCableSegmentRepository().removeAll(cable.segments().map(CableSegment.class::cast)
                                        .collect(Collectors.toList()));
                        domain.getNoteContainerRepository().remove(cable);
                        lastPaste.removeAll(cable.segments().collect(Collectors.toSet()));
                        lastPaste.remove(cable);
                    }
                }
            }
        }

        // Adds one handle for each distinct point of the CableSegment entries in lastPaste.
        handleSystem.getHandleSelection().add(lastPaste.stream()
                .filter(CableSegment.class::isInstance).map(CableSegment.class::cast)
                .flatMap(AbstractSegment::points).distinct()
                .map(point -> new CablePointHandle(cableService, point, handleSystem)).iterator());
    }

    void showNotificationAboutPasteProblems() {
        NotificationsUtil.createWarningNotification(Messages.getString("PasteAction.NotificationTitle"),
                Messages.getString("PasteAction.NotificationText")
        );
    }

    /**
     * Must run before each paste. Otherwise the wall point maps would join new walls to points
     * from an earlier paste, and lastPaste would mix in older entities.
     */
    void clenupTemporaryData() {
        lastPaste.clear();
        cableCopies.clear();
        newSegmentPoints.clear();
        movedSegmentPoints.clear();
    }

    /**
     * A null or empty collection counts as inside the bounds.
     */
    private boolean anySegmentOutsideMapBounds(Collection<AbstractSegment> segmentChain, com.sellenia.survey.model.map.Map targetMap) {
        if (segmentChain != null && !segmentChain.isEmpty()) {
            return segmentChain.parallelStream().flatMap(AbstractSegment::points)
                    .anyMatch(p -> !targetMap.includesWithinMapImageBounds(p.getPosition()));
        }
        return false;
    }

    /**
     * Collects, recursively, every segment reachable from the given one through shared points. The
     * connected set includes the segment itself, because it holds its own points. A call returns
     * once all of a segment's neighbours are already in the chain, which ends the walk on closed
     * loops. Recursion depth grows with the chain's length.
     */
    private void findSegmentChain(Set<AbstractSegment> segmentChain, AbstractSegment segment, Collection<AbstractSegment> allSegments) {
        Set<AbstractSegment> connectedSegments = new HashSet<>();
        connectedSegments.addAll(segmentsConnectedTo(segment.getP1(), allSegments).collect(Collectors.toSet()));
        connectedSegments.addAll(segmentsConnectedTo(segment.getP2(), allSegments).collect(Collectors.toSet()));
        if (!connectedSegments.isEmpty() && segmentChain.containsAll(connectedSegments)) {
            return;
        }
        segmentChain.addAll(connectedSegments);
        connectedSegments.forEach(cs -> findSegmentChain(segmentChain, cs, allSegments));
    }

    public Stream<AbstractSegment> segmentsConnectedTo(SegmentPoint point, Collection<AbstractSegment> allSegments) {
        // Uses each segment's hasPoint to decide whether it touches the given point.
        return allSegments.stream().filter(s -> s.hasPoint(point));
    }

    public void resetPasteCounter() {
        // Clears every count, so the next paste on any map starts again at the first offset.
        pasteCounter.clear();
    }

    void incrementPasteCounter(com.sellenia.survey.model.map.Map map) {
        // merge starts a map that has no entry at 1.
        pasteCounter.merge(map, 1, Integer::sum);
    }

    void decrementPasteCounter(com.sellenia.survey.model.map.Map map) {
        // A missing entry becomes 1, a count of 1 removes the entry so it reads as zero, and any
        // higher count drops by one.
        if (pasteCounter.get(map) == null) {
            pasteCounter.put(map, 1);
        } else {
            if (pasteCounter.get(map) == 1) {
                pasteCounter.remove(map);
            } else {
                pasteCounter.put(map, pasteCounter.get(map) - 1);
            }
        }
    }

    @Override
    public void addUpdateListeners(Enableable enableable){
        // A change of map selection or of clipboard content recomputes whether paste is enabled
        // and restarts the offset sequence.
        getActiveMapSelection().addSelectionUpdateListener(() -> {
            enableable.setEnabledStateTo(enablingCondition());
            resetPasteCounter();
        });
        EssClipboard.getInstance().addUpdateListener(() -> {
            enableable.setEnabledStateTo(enablingCondition());
            resetPasteCounter();
        });
    }
    @Override
    public boolean enablingCondition() {
        // Paste is enabled only when the clipboard is not empty and a map is selected.
        return !EssClipboard.getInstance().isEmpty() && getActiveMapSelection().hasMapSelected();
    }
}
