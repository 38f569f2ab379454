/*
 * Copies clipboard entities onto a target map for PasteCommand, each through a consumer for its
 * entity type. Each copy is offset from its source, moved inside the map image, added to the
 * domain repositories and given selection handles. A per-map paste counter sets the offset:
 * SHIFT_FROM_ORIGINAL times (counter + 1) when the source is on the same map, and times counter
 * otherwise. lastPaste, newSegmentPoints and movedSegmentPoints hold state for a single run and
 * are cleared by clenupTemporaryData before each run. problemsWithPasting records items that could
 * not be placed. Walls and cables are fitted into the bounds afterwards by fitWalls and fitCables,
 * which act on whole connected groups.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CableService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.WallService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

public class PasteHelper implements EditActionHelper {
    
    /**
     * Margin kept from the right and bottom image edges when an item is pushed back inside.
     */
    private static final double SHIFT_FROM_BORDER = 15;
    /**
     * Distance added on both axes for each repeated paste onto the same map.
     */
    public final static double SHIFT_FROM_ORIGINAL = 25;
    
    final ActiveMapSelection activeMapSelection;
    final SiteSurveyDomain domain;
    private final CommandHistory commandExecutor;
    /**
     * Entities created by the current paste run. PasteCommand copies it for undo and streams it in
     * parallel.
     */
    final Set<BaseEntity> lastPaste;
    final HandleSystem handleSystem;
    final AccessPointService accessPointService;
    final WallService wallService;
    final CableService cableService;
    private final WindowContext mainWindow;

    private final Map<ID, Cable> cableCopies;
    
    /**
     * Set to true when an item can't be placed inside the map image; PasteCommand resets it and
     * reads it.
     */
    AtomicBoolean problemsWithPasting;

    /**
     * Maps an original endpoint position to the point copied from it in this run, so clipboard
     * walls that share an endpoint also share the copied point and stay joined.
     */
    private final Map<Position, SegmentPoint> newSegmentPoints;
    /**
     * Copied wall points that have already been offset, so a shared point is not shifted twice.
     */
    private final Set<SegmentPoint> movedSegmentPoints;
    /**
     * Pastes made onto each map since the last reset; a missing entry counts as zero.
     */
    private final Map<com.sellenia.survey.model.map.Map,Integer> pasteCounter;

    public PasteHelper(HandleSystem handleSystem,
            ActiveMapSelection activeMapSelection,
            AccessPointService accessPointService,
            WallService wallService,
            CableService cableService,
            SiteSurveyDomain domain,
            CommandHistory commandExecutor,
            WindowContext mainWindow) {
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
    }
    
    public ActiveMapSelection getActiveMapSelection() {
        return activeMapSelection;
    }
    
    @Override
    public void actionPerformed() {
        // Nothing happens unless focus could be moved to the node that enables keyboard shortcuts.
        if (mainWindow.focusOnKeyboardShortcutEnablingNode()) {
            SwingUtilities.invokeLater(() -> {
                handleSystem.getHandleSelection().clear();
                // The command is built inside the deferred task, so it reads the clipboard and the
                // selected map at the moment it runs.
                commandExecutor.executeAndRecordQuietly(new PasteCommand(this));
            });
        }
    }


    /**
     * Copies the area onto the target map and shifts every corner. With counter 0, a same-map
     * paste moves the copy by (25, 25), while a paste from another map keeps the source
     * coordinates. The copy is then pulled inside the image and kept only if it fits.
     */
    Consumer<BaseEntity> addAttenuationArea(
            com.sellenia.survey.model.map.Map map) {
        return baseEntity -> {
            AttenuationArea attenuationArea = 
                    ((AttenuationArea)baseEntity).copyOnMap(map);
            int counter = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            if (map.equals(((AttenuationArea)baseEntity).getMap())) {
                attenuationArea.getArea().areaPoints().forEach(x -> x.setPoint(x.getPoint().offset(SHIFT_FROM_ORIGINAL*(counter + 1),
                        SHIFT_FROM_ORIGINAL*(counter + 1))));
            } else {
                attenuationArea.getArea().areaPoints().forEach(x -> x.setPoint(x.getPoint().offset(SHIFT_FROM_ORIGINAL*counter,
                        SHIFT_FROM_ORIGINAL*counter)));
            }
            moveToFitMap(attenuationArea.getArea());
            if (fitsToMap(attenuationArea.getArea())) {
                // The repository returns the type to use for the copy, and that type replaces the
                // copy's own.
                attenuationArea.setType(domain.getAttenuationAreaTypeRepository().addWithSimilarityCheck(attenuationArea.getType()));
                domain.getAttenuationAreaRepository().add(attenuationArea);
                lastPaste.add(attenuationArea);
                // Each corner gets a handle, so the whole new area is selected.
                attenuationArea.getArea().areaPoints().forEach(
                        (areaPoint -> handleSystem.getHandleSelection().add(new AttenuationAreaPointHandle(attenuationArea, areaPoint))));
            } else {
                problemsWithPasting.set(true);
            }
        };
    }
    
    /**
     * Builds a new note with a fresh ID at the source point on the target map, then applies the
     * same counter-based offset as the other types.
     */
    Consumer<BaseEntity> addPictureNote(
            com.sellenia.survey.model.map.Map map) {
        return baseEntity -> {
            PictureNote pictureNote = ((PictureNote)baseEntity);
            PictureNote newNote = new PictureNote(new ID(), map.createPosition(pictureNote.getPosition().getPoint()),
                    pictureNote.copyNotes());

            int counter = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            if (map.equals(pictureNote.getPosition().getMap())) {
                newNote.setPosition(newNote.getPosition().offset(SHIFT_FROM_ORIGINAL*(counter + 1),
                             SHIFT_FROM_ORIGINAL*(counter + 1)));
            } else {
                newNote.setPosition(newNote.getPosition().offset(SHIFT_FROM_ORIGINAL*counter,
                        SHIFT_FROM_ORIGINAL*counter));

            }
            // The offset position is moved back inside the right and bottom edges; the note is
            // kept only if it then lies within the image.
            newNote.setPosition(moveToFitMap(newNote.getPosition().createPositionOnAnotherMap(map)));
            if (fitsToMap(newNote.getPosition())) {
                domain.getCustomNoteRepository().add(newNote);
                lastPaste.add(newNote);
                handleSystem.addToSelectionByPosition(newNote.getPosition());
            } else {
                problemsWithPasting.set(true);
            }
        };
    }

    /**
     * Copies the access point and places it with the same offset, fit and bounds rules as a
     * picture note.
     */
    Consumer<BaseEntity> addAccessPoint(
         com.sellenia.survey.model.map.Map map) {
        return baseEntity -> {
            AccessPoint ap = ((AccessPoint)baseEntity).copy();

            int counter = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            if (map.equals(ap.getPosition().getMap())) {
                ap.setPosition(ap.getPosition().offset(SHIFT_FROM_ORIGINAL*(counter + 1),
                             SHIFT_FROM_ORIGINAL*(counter + 1)));
                
            } else {
                ap.setPosition(ap.getPosition().offset(SHIFT_FROM_ORIGINAL*counter,
                        SHIFT_FROM_ORIGINAL*counter));

            }
            ap.setPosition(moveToFitMap(ap.getPosition().createPositionOnAnotherMap(map)));
            if (fitsToMap(ap.getPosition())) {
                // The antenna type of each simulated radio is replaced by the one the repository
                // returns.
                ap.getSimulatedRadios().forEach(radio ->
                   radio.setAntenna(domain.getAntennaTypeRepository().addWithSimilarityCheck(radio.getAntennaType())) 
                        );
                // If an existing access point already has this name, the copy is renamed. Trailing
                // digits are stripped first, so a copy of "AP3" gets a unique name built on the
                // base "AP".
                if (domain.getAccessPointRepository()
                        .accessPoints()
                        .anyMatch(accessPoint -> accessPoint.getAccessPointNote().getName().equals(ap.getAccessPointNote().getName()))) {
                    ap.getAccessPointNote().setName(
                         AccessPointRepository.getUniqueAccessPointName(removeEndNumbers(ap.getAccessPointNote().getName()), domain.getAccessPointRepository().findAll()));
                }
                domain.getAccessPointRepository().add(ap);
                lastPaste.add(ap);
                handleSystem.addToSelectionByPosition(ap.getPosition());
                // Selects the new radios; PasteCommand cleared the radio selection before the
                // paste.
                ap.radios().forEach(radio -> accessPointService.selectRadio(radio));
            } else {
                problemsWithPasting.set(true);
            }
        };
    }

    /**
     * Strips every trailing digit, so "Floor12" becomes "Floor"; a name made only of digits
     * becomes empty.
     */
    private static String removeEndNumbers(String str) {
        String newStr = str;
        while(newStr.length() > 0 && Character.isDigit(newStr.charAt(newStr.length()-1))) {
            newStr = newStr.substring(0,newStr.length()-1);
        }
        return newStr;
    }

    /**
     * Follows the same steps as addAttenuationArea: copy, offset by counter, fit inside the image,
     * keep if it fits. There is no type step here.
     */
    Consumer<BaseEntity> addHoleInFloor(
            com.sellenia.survey.model.map.Map map) {
        return baseEntity -> {
            HoleInFloor holeInFloor = ((HoleInFloor) baseEntity).copyOnMap(map);
            int counter = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            if (map.equals(((HoleInFloor) baseEntity).getMap())) {
                holeInFloor.getArea().areaPoints().forEach(x -> x.setPoint(x.getPoint().offset(SHIFT_FROM_ORIGINAL*(counter + 1),
                        SHIFT_FROM_ORIGINAL*(counter + 1))));
            } else {
                holeInFloor.getArea().areaPoints().forEach(x -> x.setPoint(x.getPoint().offset(SHIFT_FROM_ORIGINAL*counter,
                        SHIFT_FROM_ORIGINAL*counter)));
            }
            moveToFitMap(holeInFloor.getArea());
            if (fitsToMap(holeInFloor.getArea())) {
                domain.getHoleInFloorRepository().add(holeInFloor);
                lastPaste.add(holeInFloor);
                holeInFloor.getArea().areaPoints().forEach(
                        (areaPoint -> handleSystem.getHandleSelection().add(new HoleInFloorPointHandle(holeInFloor, areaPoint))));
            } else {
                problemsWithPasting.set(true);
            }
        };
    }

    /**
     * Coverage areas produce no copy and never reach lastPaste.
     */
    Consumer<BaseEntity> addCoverageArea(
            com.sellenia.survey.model.map.Map map) {
        return baseEntity -> {
            // do not add coverage area
        };
    }

    /**
     * Copies one wall segment and rebuilds the copy wherever an endpoint was already copied in
     * this run. No bounds check happens here; fitWalls does that afterwards.
     */
    Consumer<BaseEntity> addWallSegment(
            com.sellenia.survey.model.map.Map map) {
        return baseEntity -> {
            WallSegment wallSegment = (WallSegment)baseEntity;
            WallSegment wallSegCopy = wallSegment.copyOnMap(map);
            // Lookups use the original point's position. A segment met later that starts at the
            // same position therefore reuses the copied point instead of its own.
            if (newSegmentPoints.containsKey(wallSegment.getP1().getPosition())) {
                wallSegCopy = new WallSegment(newSegmentPoints.get(wallSegment.getP1().getPosition()),
                        wallSegCopy.getP2(), wallSegCopy.getWallType(), wallSegCopy.getLayerName());
            } else newSegmentPoints.put(wallSegment.getP1().getPosition(), wallSegCopy.getP1());
            if (newSegmentPoints.containsKey(wallSegment.getP2().getPosition())) {
                wallSegCopy = new WallSegment(wallSegCopy.getP1(),
                        newSegmentPoints.get(wallSegment.getP2().getPosition()), wallSegCopy.getWallType(), wallSegCopy.getLayerName());
            } else newSegmentPoints.put(wallSegment.getP2().getPosition(), wallSegCopy.getP2());

            int counter = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            // Only points not yet moved are shifted. For clipboard walls A-B and B-C with counter
            // 0 on the same map, A and B move by (25, 25) with the first segment; the second
            // reuses copied B and shifts only C.
            if (wallSegment.isOnMap(map)) {
                if (!movedSegmentPoints.contains(wallSegCopy.getP1())) {
                    wallSegCopy.getP1().setPosition(wallSegCopy.getP1().getPosition().offset(SHIFT_FROM_ORIGINAL*(counter + 1),
                            SHIFT_FROM_ORIGINAL*(counter + 1)));
                    movedSegmentPoints.add(wallSegCopy.getP1());
                }
                if (!movedSegmentPoints.contains(wallSegCopy.getP2())) {
                    wallSegCopy.getP2().setPosition(wallSegCopy.getP2().getPosition().offset(SHIFT_FROM_ORIGINAL*(counter + 1),
                            SHIFT_FROM_ORIGINAL*(counter + 1)));
                    movedSegmentPoints.add(wallSegCopy.getP2());
                }
            } else {
                if (!movedSegmentPoints.contains(wallSegCopy.getP1())) {
                    wallSegCopy.getP1().setPosition(wallSegCopy.getP1().getPosition().offset(SHIFT_FROM_ORIGINAL*counter,
                            SHIFT_FROM_ORIGINAL*counter));
                    movedSegmentPoints.add(wallSegCopy.getP1());
                }
                if (!movedSegmentPoints.contains(wallSegCopy.getP2())) {
                    wallSegCopy.getP2().setPosition(wallSegCopy.getP2().getPosition().offset(SHIFT_FROM_ORIGINAL*counter,
                            SHIFT_FROM_ORIGINAL*counter));
                    movedSegmentPoints.add(wallSegCopy.getP2());
                }
            }

            // A wall type not yet in the repository is added, and the segment is rebuilt with the
            // type the repository returns.
            if (!domain.getWallTypeRepository().contains(wallSegCopy.getWallType()))
                wallSegCopy = new WallSegment(wallSegCopy.getP1(), wallSegCopy.getP2(),
                        domain.getWallTypeRepository().addWithSimilarityCheck(wallSegCopy.getWallType()), wallSegCopy.getLayerName());
            // Points shared with an earlier segment in this run are already stored, so each point
            // is added only once.
            if (!domain.getWallPointRepository().contains(wallSegCopy.getP1())) {
                domain.getWallPointRepository().add(wallSegCopy.getP1());
            }
            if (!domain.getWallPointRepository().contains(wallSegCopy.getP2())) {
                domain.getWallPointRepository().add(wallSegCopy.getP2());
            }

            domain.getWallSegmentRepository().add(wallSegCopy);
            lastPaste.add(wallSegCopy);
        };
    }

    /**
     * Copies a cable onto the target map and shifts every point by the counter-based offset. No
     * bounds check happens here; fitCables does that afterwards.
     */
    Consumer<BaseEntity> addCable(com.sellenia.survey.model.map.Map map) {
        return baseEntity -> {
            Cable cable = (Cable) baseEntity;
            Cable cableCopy = cable.copyOnMap(map);
            int counter = pasteCounter.get(map) == null ? 0 : pasteCounter.get(map);
            if (cable.isOnMap(map)) {
                cableCopy.points().forEach(x -> x.setPosition(x.getPosition().offset(SHIFT_FROM_ORIGINAL*(counter + 1),
                        SHIFT_FROM_ORIGINAL*(counter + 1))));
            } else {
                cableCopy.points().forEach(x -> x.setPosition(x.getPosition().offset(SHIFT_FROM_ORIGINAL*counter,
                        SHIFT_FROM_ORIGINAL*counter)));
            }
            // A point or segment the repository already contains is not added a second time.
            cableCopy.points().forEach(x-> {
                if (!domain.getCablePointRepository().contains(x)) {
                    domain.getCablePointRepository().add(x);
                }
            });
            cableCopy.segments().forEach(x-> {
                if (!domain.getCableSegmentRepository().contains(x)) {
                    domain.getCableSegmentRepository().add(x);
                }
            });
            // The cable itself goes into the custom note repository, which is also the repository
            // fitCables removes it from.
            domain.getCustomNoteRepository().add(cableCopy);
            lastPaste.add(cableCopy);
            cableCopy.points().forEach(point -> handleSystem.addToSelectionByPosition(point.getPosition()));}
         ;
    }

    /**
     * Uses only the axis's first map position, and applies no counter offset. An axis with no
     * positions is skipped without setting the problem flag.
     */
    Consumer<BaseEntity> addAlignmentAxis(com.sellenia.survey.model.map.Map map) {
        return baseEntity -> {
        final AlignmentAxis alignmentAxis = (AlignmentAxis) baseEntity;
        Iterator<Position> iter = alignmentAxis.allMapPositions();
        if (iter.hasNext()) {
            Position pos = iter.next();
            // The point is tested on the target map before any repository or axis is changed.
            if (fitsToMap(map.createPosition(pos.getPoint()))) {
                // check if there is already a similar alignment axis
                Optional<AlignmentAxis> similarFound =
                    domain.getAlignmentAxisRepository().findAlignmentAxisByName(alignmentAxis.getName());
                if (similarFound.isPresent()) {
                    // move the existing axis and record a new object for undo
                    similarFound.get().setPosition(map.createPosition(pos.getPoint()));
                    AlignmentAxis addedAlignmentAxis = new AlignmentAxis(similarFound.get().getName());
                    addedAlignmentAxis.setPosition(similarFound.get().getPositionForMap(map));
                    lastPaste.add(addedAlignmentAxis);
                    handleSystem.addToSelectionByPosition(similarFound.get().getPositionForMap(map));
                } else {
                    // no similar, cleanup and add old created AlignmentAxis(through pasteVisitor)
                    alignmentAxis.deletePositionForMap(pos.getMap());
                    // The clipboard's own axis object is moved and stored here, not a copy of it.
                    alignmentAxis.setPosition(map.createPosition(pos.getPoint()));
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
     * Only overshoot past the right or bottom edge is corrected. For example, with width 1000 and
     * x 1040, xMove becomes -40 - 15 = -55, giving x 985. A coordinate already within range on an
     * axis moves by 0 on that axis.
     */
    public static Position moveToFitMap(Position position) {
        if (!position.getMap().includesWithinMapImageBounds(position)) {
            double xMove = position.getMap().getImageResource().getWidth() -position.getPoint().getX();
            double yMove = position.getMap().getImageResource().getHeight() - position.getPoint().getY();
            xMove = xMove <= 0 ? xMove - SHIFT_FROM_BORDER : 0;
            yMove = yMove <= 0 ? yMove - SHIFT_FROM_BORDER : 0;
            return position.offset(xMove, yMove);
        }
        return position;
    }

    /**
     * Moves every corner by the largest overshoot past the right and bottom edges plus the border.
     * For example, with width 1000 and corners at x 980 and 1030, xMax is 30, so all corners move
     * 45 left, to 935 and 985.
     */
    private void moveToFitMap(Area area) {
        if (!area.getMap().includesWithinMapImageBounds(area)) {
            double xMax = area.points().mapToDouble(point -> point.getX() - area.getMap().getImageResource().getWidth()).max( ).orElse(0);
            double yMax = area.points().mapToDouble(point -> point.getY() - area.getMap().getImageResource().getHeight()).max( ).orElse(0);
            xMax = xMax >= 0 ? xMax + SHIFT_FROM_BORDER : 0;
            yMax = yMax >= 0 ? yMax + SHIFT_FROM_BORDER : 0;

            Iterator<AreaPoint> iter = area.areaPointIterator();
            while (iter.hasNext()) {
                AreaPoint point = iter.next();
                point.setPoint(point.getPoint().offset(-xMax, -yMax));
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
     * Fits walls in connected groups, so a wall crossing the edge moves with every wall joined to
     * it. A group that still doesn't fit after the shift is removed entirely. Handles are then
     * added for the walls that remain in lastPaste.
     */
    void fitWalls(com.sellenia.survey.model.map.Map map, Collection<AbstractSegment> segments) {
        if (segments == null || segments.isEmpty()) {
            return;
        }
        if (!isSegmentsInsideMapBounds(segments, map)) {
            for (AbstractSegment segment: segments) {
                if (!map.includesWithinMapImageBounds(segment.getP1().getPosition()) ||
                        !map.includesWithinMapImageBounds(segment.getP2().getPosition())) {

                    Set<AbstractSegment> chain = new HashSet<>();
                    // Collects every given segment reachable from this one through shared
                    // endpoints, including the segment itself.
                    findSegmentChain(chain, segment, segments);
                    // For example, with map width 800 and a largest chain x of 830, toMoveX is 15
                    // + 830 - 800 = 45, so that point ends at 785. Math.max keeps a chain already
                    // inside on this axis from moving.
                    double toMoveX = Math.max(0,
                            SHIFT_FROM_BORDER + chain.stream().flatMap(AbstractSegment::points).map(p -> p.getPosition().getPoint().getX()).max(Double::compareTo).orElse(0.0) - map.getWidth());
                    double toMoveY = Math.max(0,
                            SHIFT_FROM_BORDER + chain.stream().flatMap(AbstractSegment::points).map(p -> p.getPosition().getPoint().getY()).max(Double::compareTo).orElse(0.0) - map.getHeight());

                    chain.stream().flatMap(AbstractSegment::points).distinct().forEach(p -> p.setPosition(p.getPosition().offset(-toMoveX, -toMoveY)));
                    // Shifting left and up can't fix a chain that is too large or lies beyond the
                    // left or top edge, so such a chain is removed from the repositories and from
                    // lastPaste.
                    if (!isSegmentsInsideMapBounds(chain, map)) {
                        //cleanup
                        problemsWithPasting.set(true);
                        domain.getWallPointRepository().removeAll(chain.stream().flatMap(AbstractSegment::points).collect(Collectors.toList()));
                        domain.getWallSegmentRepository().removeAll(chain.stream().map(WallSegment.class::cast).collect(Collectors.toList()));
                        lastPaste.removeAll(chain);
                    }
                }
            }
        }
        lastPaste.stream().filter(WallSegment.class::isInstance).map(WallSegment.class::cast)
                .flatMap(AbstractSegment::points).distinct().forEach(
                    p -> handleSystem.getHandleSelection().add(new WallPointHandle(wallService, p)));
        // Each remaining wall also gets a segment handle built over its two point handles.
        lastPaste.stream().filter(WallSegment.class::isInstance).map(WallSegment.class::cast).forEach(
                segment -> {
                    WallPointHandle h1 = new WallPointHandle(wallService,segment.getP1());
                    WallPointHandle h2 = new WallPointHandle(wallService, segment.getP2());
                    WallSegmentHandle sh = new WallSegmentHandle(wallService, segment, h1, h2);
                    handleSystem.getHandleSelection().add(sh);
                });
    }
    
    /**
     * Applies the same shift-then-remove rule as fitWalls, with each cable as its own group. A
     * removed cable is also taken out of the custom note repository.
     */
    void fitCables(com.sellenia.survey.model.map.Map map, Collection<Cable> segments) {
        if (segments == null || segments.isEmpty()) {
            return;
        }
        if (!isSegmentsInsideMapBounds(segments.stream().flatMap(Cable::segments).collect(Collectors.toSet()), map)) {
            for (Cable cable: segments) {
                if (!cable.segments().flatMap(AbstractSegment::points).allMatch(p -> map.includesWithinMapImageBounds(p.getPosition()))) {
                    double toMoveX = Math.max(0,
                            SHIFT_FROM_BORDER + cable.segments().flatMap(AbstractSegment::points).map(p -> p.getPosition().getPoint().getX()).max(Double::compareTo).orElse(0.0) - map.getWidth());
                    double toMoveY = Math.max(0,
                            SHIFT_FROM_BORDER + cable.segments().flatMap(AbstractSegment::points).map(p -> p.getPosition().getPoint().getY()).max(Double::compareTo).orElse(0.0) - map.getHeight());
                    cable.segments().flatMap(AbstractSegment::points).distinct().forEach(p -> p.setPosition(p.getPosition().offset(-toMoveX, -toMoveY)));
                    if (!isSegmentsInsideMapBounds(cable.segments().collect(Collectors.toSet()), map)) {
                        //cleanup
                        problemsWithPasting.set(true);
                        domain.getCablePointRepository().removeAll(
                                cable.segments().flatMap(AbstractSegment::points).collect(Collectors.toList()));
                        domain.getCableSegmentRepository().removeAll(
                                cable.segments().map(CableSegment.class::cast).collect(Collectors.toList()));
                        domain.getCustomNoteRepository().remove(cable);
                        lastPaste.removeAll(cable.segments().collect(Collectors.toSet()));
                        lastPaste.remove(cable);
                    }
                }
            }
        }
        lastPaste.stream().filter(CableSegment.class::isInstance)
                .map(CableSegment.class::cast)
                .flatMap(AbstractSegment::points)
                .distinct()
                .forEach(
                    p -> handleSystem.getHandleSelection().add(new CablePointHandle(cableService, p, handleSystem)));
    }

    void showNotificationAboutPasteProblems() {
        NotificationsUtil.createWarningNotification(
                Messages.getString("PasteAction.NotificationTitle"),
                Messages.getString("PasteAction.NotificationText"),
                mainWindow);
    }

    /**
     * Resets the per-run lookups, so a new paste never links walls to points created by an earlier
     * paste.
     */
    void clenupTemporaryData() {
        lastPaste.clear();
        cableCopies.clear();
        newSegmentPoints.clear();
        movedSegmentPoints.clear();
    }

    /**
     * Counts as inside when there are no segments, so a null or empty collection never triggers
     * fitting.
     */
    private boolean isSegmentsInsideMapBounds(Collection<AbstractSegment> segments, com.sellenia.survey.model.map.Map map) {
        if (segments == null || segments.isEmpty()) {
            return true;
        }
        return segments.parallelStream().flatMap(AbstractSegment::points).allMatch(p->map.includesWithinMapImageBounds(p.getPosition()));
    }

    /**
     * Adds to chain every segment sharing P1 or P2 with the given segment, then recurses from each
     * of them. A call returns once all its neighbours are already in chain. For walls A-B, B-C and
     * D-E, starting at A-B gives {A-B, B-C}.
     */
    private void findSegmentChain(Set<AbstractSegment> chain, AbstractSegment segment, Collection<AbstractSegment> aviableSegments) {
        Set<AbstractSegment> newSegs = new HashSet<>();
        newSegs.addAll(segmentsConnectedTo(segment.getP1(), aviableSegments).collect(Collectors.toSet()));
        newSegs.addAll(segmentsConnectedTo(segment.getP2(), aviableSegments).collect(Collectors.toSet()));
        if (!newSegs.isEmpty() && chain.containsAll(newSegs)) {
            return;
        }
        chain.addAll(newSegs);
        newSegs.stream().forEach(s -> findSegmentChain(chain, s, aviableSegments));
    }

    /**
     * The result includes the segment itself whenever it is in the collection and owns the point.
     */
    public Stream<AbstractSegment> segmentsConnectedTo(SegmentPoint point, Collection<AbstractSegment> segments) {
        return segments.stream().filter(segment -> segment.hasPoint(point));
    }

    /**
     * After a reset, the next same-map paste is again offset by a single step, and a paste from
     * another map keeps the source coordinates.
     */
    public void resetPasteCounter() {
        this.pasteCounter.clear();
    }

    /**
     * A map with no entry goes to 1.
     */
    void incrementPasteConter(com.sellenia.survey.model.map.Map map) {
        if (pasteCounter.get(map) == null) {
            pasteCounter.put(map,new Integer(1) );
        }
        else {
            pasteCounter.put(map,new Integer(pasteCounter.get(map) +1) );
        }
    }

    /**
     * A count of 1 removes the entry, which reads as 0 again, and a larger count drops by one.
     */
    void decrementPasteConter(com.sellenia.survey.model.map.Map map) {
        if (pasteCounter.get(map) == null) {
            pasteCounter.put(map,new Integer(1) );
        }
        else if (pasteCounter.get(map) == 1) {
            pasteCounter.remove(map);
        }
        else {
            pasteCounter.put(map,new Integer(pasteCounter.get(map) - 1) );
        }
    }

    @Override
    public void addUpdateListeners(Enableable actionEnabler){
        // When the map selection or the clipboard changes, the action's enabled state is
        // recomputed and the offsets start over.
        activeMapSelection.addSelectionUpdateListener(() -> {
            actionEnabler.setEnabledStateTo(this.enablingCondition());
            resetPasteCounter();
        });

        EssClipboard.getInstance().addUpdateListener(() -> {
            actionEnabler.setEnabledStateTo(this.enablingCondition());
            resetPasteCounter();
        });
    }

    @Override
    public boolean enablingCondition() {
        // Paste is enabled only when the clipboard holds something and a map is selected.
        return !EssClipboard.getInstance().isEmpty() && getActiveMapSelection().hasMapSelected();
    }
}
