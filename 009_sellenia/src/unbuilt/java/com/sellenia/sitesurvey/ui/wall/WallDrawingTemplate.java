/*
 * Builds the provisional wall segments that follow the mouse while a wall is drawn, and turns them
 * into final walls when a click completes them. Each batch of model changes is wrapped in an
 * AtomicOperation and kept as an Undoable, so the whole template can be rolled back and rebuilt
 * whenever needsReSegmenting is set; otherwise a refresh only moves the far points of the segments
 * already built. Completion snaps the end to a nearby wall point or splits a nearby wall, then
 * deletes existing walls lying along the new segments, re-splitting template segments where those
 * walls met other walls. WallTool owns the template and moves its undoables into the command
 * history.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.CompositeUndoable;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class WallDrawingTemplate {

    /**
     * Undoables for every change the template has made since it was last rolled back; undoTemplate
     * runs them through a CompositeUndoable and clears the list, and WallTool.addUndoToStack
     * drains this same list into the command history after completion.
     */
    protected final List<Undoable> undoables;
    /**
     * Segments currently owned by the template; cleared before each rebuild and used so that
     * snapping and covered-wall searches never match the template itself.
     */
    protected final List<WallSegment> templateSegments;
    protected boolean drawAsRectangle;
    /**
     * When true, the next refreshSegments rolls back and recreates all segments; when false it
     * only repositions points of the existing segments, which relies on the segment fields set by
     * the last rebuild.
     */
    protected boolean needsReSegmenting;
    /**
     * Set only by completeTemplate; together with ignoreExistingWalls it enables snapping to and
     * splitting of existing walls.
     */
    protected boolean isCompletingTemplate;
    /**
     * Starts true so a template that follows the mouse never snaps to or splits existing walls;
     * completeTemplate sets the real value.
     */
    private boolean ignoreExistingWalls;
    protected Position originPos;
    /**
     * Null when the origin position is unknown, which isDontSnapToDegrees reports to WallTool.
     */
    protected Point<Double> originPoint;
    // endPos may be moved onto an existing wall point, so refer to this variable
    // wherever drawing the template or creating segments.
    protected Position endPos;

    // Corner points of a template rectangle, used to create new segments when the template is redrawn.
    private Position verticalToHorizontalCornerPos;
    private Position horizontalToVerticalCornerPos;

    // Template segments whose end points are moved while the template follows the mouse.
    protected WallSegment straightSegment;
    private WallSegment firstVerticalSegment;
    private WallSegment firstHorizontalSegment;
    private WallSegment secondHorizontalSegment;

    /**
     * Supplies the wall service and presentation model used for every model change and distance
     * check.
     */
    final WallTool wallTool;

    /**
     * @param originPos Starting position of the template.
     * @param endPos    Ending position of the template.
     */
    WallDrawingTemplate(WallTool wallTool, Position originPos, Position endPos) {
        this.wallTool = wallTool;
        undoables = new ArrayList<>();
        templateSegments = new ArrayList<>();
        needsReSegmenting = true;
        ignoreExistingWalls = true;

        // isDrawAsRectangle is read once here, so the shape stays fixed for the life of the
        // template.
        drawAsRectangle = isDrawAsRectangle();
        this.originPos = originPos;
        if (!this.originPos.isUnknown()) {
            originPoint = this.originPos.getPoint();
        }

        // Segments are built immediately, so the template appears as soon as it is created; when
        // WallTool passes the clicked position as both origin and end this is a zero-length
        // segment.
        reSegmentWithEndPosition(endPos);
    }

    /**
     *
     * @return whether the wall template will be segmented as a rectangle, rather than a single straight line, from its
     * origin to the current mouse pointer.
     */
    protected boolean isDrawAsRectangle() {
        return false;
    }

    /**
     * Refreshes the template with the given endpoint.
     */
    protected void refresh(Position endPos) {
        // Positions must be updated first, because refreshSegments reads endPos and the corner
        // positions.
        refreshPositions(endPos);
        refreshSegments();
    }

    private void refreshPositions(Position endPos) {
        // Snapping happens only on the rebuild triggered by completion; during mouse moves these
        // flags are not all set, so endPos is taken as given.
        if (needsReSegmenting && isCompletingTemplate && !ignoreExistingWalls) {
            SegmentPoint snapTo;
            // findWallPoint may split an existing wall, so the call is wrapped in an atomic
            // operation; the operation is kept as an undoable only when a point was returned,
            // since a null result means nothing was found or split.
            AtomicOperation op = AtomicOperation.start();
            try {
                snapTo = findWallPoint(endPos);
            } finally {
                op.complete();
            }
            if (snapTo != null) {
                undoables.add(op.asUndoable());
                endPos = snapTo.getPosition();
            }
        }

        this.endPos = endPos;

        // For origin (0, 0) and end (4, 3), verticalToHorizontalCornerPos becomes (0, 3) and
        // horizontalToVerticalCornerPos becomes (4, 0); both are skipped when the origin is
        // unknown.
        if (originPoint != null) {
            Point<Double> pt = endPos.getPoint();
            verticalToHorizontalCornerPos = new Position(originPos.getMap(),
                    new Point<>(originPoint.getX(), pt.getY()));
            horizontalToVerticalCornerPos = new Position(originPos.getMap(),
                    new Point<>(pt.getX(), originPoint.getY()));
        }
    }

    /**
     * Recreate any template segments, without undoing any previous changes or moving the position of the points.
     */
    public void reDraw() {
        // Forces a full rebuild at the current endPos without snapping again, since
        // refreshPositions is not called.
        needsReSegmenting = true;
        refreshSegments();
    }

    protected void refreshSegments() {
        if (needsReSegmenting) {
            // The old segments must be rolled back before new ones are created, otherwise both
            // sets would remain in the model.
            undoTemplate();
            needsReSegmenting = false;
            createNewSegments();
        } else {
            // Only P2 points move; each P1 is the origin or a point shared with another template
            // segment, so the rectangle's fourth segment, which joins two moved P2 points, follows
            // without being touched.
            if (drawAsRectangle) {
                firstVerticalSegment.getP2().setPosition(verticalToHorizontalCornerPos);
                firstHorizontalSegment.getP2().setPosition(endPos);
                secondHorizontalSegment.getP2().setPosition(horizontalToVerticalCornerPos);
            } else {
                straightSegment.getP2().setPosition(endPos);
            }
        }
    }

    private void createNewSegments() {
        templateSegments.clear();

        // With no end position there is nothing to draw; the template is rolled back and
        // needsReSegmenting is set again so the next refresh with a known position rebuilds it.
        if (endPos.isUnknown()) {
            // Undo any existing template segments.
            undoTemplate();
            // Create new segments on the next refresh.
            needsReSegmenting = true;
            return;
        }

        Point<Double> endPt = endPos.getPoint();
        // Draw a single straight segment unless drawing a rectangle; a completed rectangle
        // without width or height is drawn as a single segment.
        AtomicOperation op;
        // Exact equality through Double.compareTo; origin (2, 1) and end (2, 7) give sameX true,
        // so a completed rectangle of zero width becomes one straight segment instead of a
        // degenerate rectangle.
        boolean sameX = ((Double) originPoint.getX()).compareTo(endPt.getX()) == 0;
        boolean sameY = ((Double) originPoint.getY()).compareTo(endPt.getY()) == 0;
        boolean drawStraightLines = !drawAsRectangle || (isCompletingTemplate && (sameX || sameY));
        if (drawStraightLines) {
            op = createSingleSegment();
        } else {
            op = createRectangleSegments();
        }
        // The whole build is stored as one undoable, so the next rebuild removes all of its
        // segments along with any points it created or split.
        undoables.add(op.asUndoable());
    }

    /**
     * Creates four segments over four shared points: origin to (originX, endY), that corner to
     * end, origin to (endX, originY), and that corner to end. The origin always looks for an
     * existing wall point first; the other three do so only when completing with existing walls
     * honoured, so during mouse moves only the origin can attach to existing walls.
     */
    private AtomicOperation createRectangleSegments() {
        boolean splitOverlappingWalls = isCompletingTemplate && !ignoreExistingWalls;
        AtomicOperation op = AtomicOperation.start();
        WallSegment firstVerticalSeg, firstHorizontalSeg, secondHorizontalSeg;
        try {
            SegmentPoint verticalPt1 = findOrCreateWallPoint(originPos, true);
            SegmentPoint verticalPt2 = findOrCreateWallPoint(verticalToHorizontalCornerPos, splitOverlappingWalls);
            firstVerticalSeg = createSegment(verticalPt1, verticalPt2);

            // Reusing the first segment's points instead of creating new ones keeps the rectangle
            // connected at its corners.
            SegmentPoint horizontalPt1 = firstVerticalSeg.getP2();
            SegmentPoint horizontalPt2 = findOrCreateWallPoint(endPos, splitOverlappingWalls);
            firstHorizontalSeg = createSegment(horizontalPt1, horizontalPt2);

            SegmentPoint verticalPt3 = firstVerticalSeg.getP1();
            SegmentPoint verticalPt4 = findOrCreateWallPoint(horizontalToVerticalCornerPos, splitOverlappingWalls);
            secondHorizontalSeg = createSegment(verticalPt3, verticalPt4);

            SegmentPoint verticalPt5 = secondHorizontalSeg.getP2();
            SegmentPoint verticalPt6 = firstHorizontalSeg.getP2();
            createSegment(verticalPt5, verticalPt6);
        } finally {
            op.complete();
        }

        // The origin may have snapped to an existing point, so originPos and originPoint are
        // re-read from the built segment; corner positions and degree filtering then use the
        // snapped origin.
        originPos = firstVerticalSeg.getP1().getPosition();
        originPoint = originPos.getPoint();
        // These are the segments refreshSegments moves on later mouse moves without rebuilding.
        firstVerticalSegment = firstVerticalSeg;
        firstHorizontalSegment = firstHorizontalSeg;
        secondHorizontalSegment = secondHorizontalSeg;
        return op;
    }

    /**
     * Builds one segment from origin to endPos, snapping the end only on completion with existing
     * walls honoured, and keeps it in straightSegment for later point moves.
     */
    private AtomicOperation createSingleSegment() {
        AtomicOperation op = AtomicOperation.start();
        WallSegment singleSegment;
        try {
            singleSegment = createSegment(findOrCreateWallPoint(originPos, true),
                            findOrCreateWallPoint(endPos, isCompletingTemplate && !ignoreExistingWalls));
        } finally {
            op.complete();
        }

        originPos = singleSegment.getP1().getPosition();
        originPoint = originPos.getPoint();
        straightSegment = singleSegment;
        return op;
    }

    /**
     * Adding each new segment to templateSegments is what lets rollback checks, snap exclusions
     * and covered-wall searches recognise it as part of the template.
     */
    protected WallSegment createSegment(SegmentPoint segmentPoint1, SegmentPoint segmentPoint2) {
        WallSegment newSegment = wallTool.wallService.createWallSegment(segmentPoint1, segmentPoint2, wallTool.getToolOriginType());
        templateSegments.add(newSegment);
        return newSegment;
    }

    /**
     * With the flag false no search is made and a new point is always created; with it true an
     * existing or freshly split point is returned when one lies within snap distance. Either path
     * changes the model, so callers wrap it in an AtomicOperation.
     */
    private SegmentPoint findOrCreateWallPoint(Position position, boolean createIfNotFound) {
        // If requested, look for an existing wall point to snap to first.
        SegmentPoint snapToSegPt = null;
        if (createIfNotFound) {
            snapToSegPt = findWallPoint(position);
        }

        if (snapToSegPt != null) {
            return snapToSegPt;
        }

        return wallTool.wallService.createWallPoint(position);
    }

    /**
     * Prefers an existing point within snap distance; only when none is found is the nearest wall
     * segment within snap distance split at its position closest to the given one, adding a point
     * to the model.
     */
    private SegmentPoint findWallPoint(Position position) {
        SegmentPoint existingWallPoint = findExistingNonTemplateWallPoint(position);

        SegmentPoint snapToSegPt = null;
        if (existingWallPoint != null) {
            // Returned point is within snap distance. Snap to a pre-existing point.
            snapToSegPt = existingWallPoint;
        } else {
            // Otherwise split a nearby pre-existing wall segment at the nearest position.
            WallSegment existingWallSegment = findExistingNonTemplateWallSegment(position);

            if (existingWallSegment != null) {
                Position pos = existingWallSegment.nearestPositionOnSegment(position.getPoint());
                snapToSegPt = wallTool.wallService.splitWallSegment(existingWallSegment, pos);
            }
        }

        return snapToSegPt;
    }

    /**
     * Excludes only the P2 points of template segments, the points that move with the mouse; P1
     * points such as the origin stay eligible. Returns the first match the repository yields, not
     * necessarily the closest.
     */
    SegmentPoint findExistingNonTemplateWallPoint(Position position) {
        Set<SegmentPoint> templatePoints = templateSegments.stream().map(AbstractSegment::getP2).collect(Collectors.toSet());
        return findExistingWallPointWithSpec(position, new NotSpecification<>(templatePoints::contains));
    }

    /**
     * Nearest wall segment outside the template that lies within snap distance of position, or
     * null.
     */
    protected WallSegment findExistingNonTemplateWallSegment(Position position) {
        return findWallSegmentWithinSnapDistance(position, new NotSpecification<>(templateSegments::contains));
    }

    private SegmentPoint findExistingWallPointWithSpec(
            Position position, Specification<SegmentPoint> restrictionSpec) {
        Iterator<SegmentPoint> it = wallTool.wallService.getWallPointRepository()
                .findAll(new AndSpecification<>(
                        createPosWithinSnapDistanceSpec(position), restrictionSpec));
        // First match only; null when nothing matches.
        return it.hasNext() ? it.next() : null;
    }

    private Specification<SegmentPoint> createPosWithinSnapDistanceSpec(Position position) {
        // The check is delegated to the presentation model with a fixed distance of 10.0.
        return segmentPoint ->
                wallTool.presentationModel.areWithinDistance(segmentPoint.getPosition(), position, 10.0);
    }

    private WallSegment findWallSegmentWithinSnapDistance(Position pos, Specification<WallSegment> restrictionSpec) {
        // The gather operation keeps whichever segment has the nearer projection of pos; the
        // winner is accepted only if it also passes isWithinSnapDistance, so a null gather result
        // or a distant nearest segment both yield null.
        WallSegment existingSegment = CollectionUtils.gather(
                findWallSegments(pos.getMap(), restrictionSpec), createNearestGatheringOperation(pos));
        if (existingSegment != null && isWithinSnapDistance(existingSegment, pos)) {
            return existingSegment;
        }
        return null;
    }

    protected Iterator<WallSegment> findWallSegments(Map map, Specification<WallSegment> restrictionSpec) {
        return wallTool.wallService.getWallSegmentRepository()
                .findAll(new AndSpecification<>(restrictionSpec, createOnSameMapSpecification(map)));
    }

    /**
     * Distances are compared in map coordinates; on equal distances the second segment wins.
     */
    private GatherOperation<WallSegment, WallSegment> createNearestGatheringOperation(Position position) {
        return (segment1, segment2) -> {
            LineSegment lineSegment1 = new LineSegment(getPoint(segment1.getP1()), getPoint(segment1.getP2()));
            LineSegment lineSegment2 = new LineSegment(getPoint(segment2.getP1()), getPoint(segment2.getP2()));

            Point<Double> pt = position.getPoint();
            Point<Double> proj1 = lineSegment1.project(pt);
            Point<Double> proj2 = lineSegment2.project(pt);

            return proj1.distance(pt) < proj2.distance(pt) ? segment1 : segment2;
        };
    }

    private Specification<WallSegment> createOnSameMapSpecification(Map map) {
        return seg -> seg.getP1().getPosition().getMap().equals(map);
    }

    /**
     * Determine whether a segment is considered to be within an established threshold of a point on the map.
     */
    private boolean isWithinSnapDistance(WallSegment segment, Position pos) {
        // The point and both segment ends are converted by the presentation model before
        // projecting, so the 10.0 threshold applies to the converted coordinates.
        Point<Double> pt = wallTool.presentationModel.convertToPresentationPoint(pos.getPoint());
        Point<Double> segment1 = wallTool.presentationModel.convertToPresentationPoint(getPoint(segment.getP1()));
        Point<Double> segment2 = wallTool.presentationModel.convertToPresentationPoint(getPoint(segment.getP2()));
        Point<Double> proj = new LineSegment(segment1, segment2).project(pt);

        return proj.distance(pt) < 10.0;
    }

    /**
     * If none of the template's segments remain in the repository, its changes are treated as
     * already reverted and nothing is undone again.
     */
    public void undoTemplateAndEndDrawing() {
        // Only undo if any template segment still exists.
        if (templateSegments.stream().anyMatch(seg -> wallTool.wallService.getWallSegmentRepository().contains(seg))) {
            undoTemplate();
        }
    }

    protected void undoTemplate() {
        new CompositeUndoable(undoables).undo();
        undoables.clear();
    }

    /**
     * Rebuilds the template with snapping enabled unless ignoreExistingWalls is set, then removes
     * covered walls; returns the possibly snapped endPos, which WallTool uses as the origin of the
     * next template. isCompletingTemplate stays set afterwards.
     */
    public Position completeTemplate(Position position, boolean ignoreExistingWalls) {
        this.isCompletingTemplate = true;
        this.ignoreExistingWalls = ignoreExistingWalls;

        reSegmentWithEndPosition(position);
        if (!ignoreExistingWalls) {
            handleCoveredSegments();
        }
        return endPos;
    }

    private void reSegmentWithEndPosition(Position position) {
        needsReSegmenting = true;
        refresh(position);
    }

    /**
     * Deletion waits until all splitting is done because visitedSegments collects both covered
     * walls and template segments replaced by split pieces; all are deleted in one atomic
     * operation kept as a single undoable.
     */
    private void handleCoveredSegments() {
        Set<WallSegment> coveredSegments = findCoveredWallSegments();
        Set<WallSegment> visitedSegments = new HashSet<>();

        // Out-parameter: findAnyCoveredWallSegment stores here the template segment that matched,
        // alongside the covered segment it returns.
        ObjectProperty<WallSegment> templateSegCoveringExistingSeg = new SimpleObjectProperty<>();

        handleCoveredSegmentsRecursively(coveredSegments, visitedSegments, templateSegCoveringExistingSeg);

        AtomicOperation op = AtomicOperation.start();
        try {
            visitedSegments.forEach(wallTool.wallService::deleteWallSegment);
        } finally {
            op.complete();
        }
        undoables.add(op.asUndoable());
    }

    /**
     * For every template segment, collects the walls on its map that it covers; the set keeps a
     * wall once even when several template segments cover it.
     */
    private Set<WallSegment> findCoveredWallSegments() {
        Set<WallSegment> coveredSegments = new HashSet<>();
        for (WallSegment templateSegment : templateSegments) {
            coveredSegments.addAll(CollectionUtils.listFrom(findWallSegments(templateSegment.getP1().getPosition().getMap(),
                    createCoveredNotSameSegmentSpecification(templateSegment))));
        }
        return coveredSegments;
    }

    /**
     * A segment is covered when it is neither wallSegment nor any template segment, both its end
     * points lie within snap distance of wallSegment's line, and its direction is within 10
     * degrees of wallSegment's.
     */
    private Specification<WallSegment> createCoveredNotSameSegmentSpecification(WallSegment wallSegment) {
        return segment -> !wallSegment.equals(segment)
                && !templateSegments.contains(segment)
                && isWithinSnapDistance(wallSegment, segment.getP1().getPosition()) // Must be positioned over or very close to the parent.
                && isWithinSnapDistance(wallSegment, segment.getP2().getPosition())
                && areLinesAngledClosely(wallSegment, segment);
    }

    private boolean areLinesAngledClosely(WallSegment segment1, WallSegment segment2) {
        // Calculate the angle of the covering segment and the potential covered segment. If their position or angle are very close, then consider them a match.
        Point<Double> pt1 = getPoint(segment1.getP1());
        Point<Double> pt2 = getPoint(segment1.getP2());
        Point<Double> pt3 = getPoint(segment2.getP1());
        Point<Double> pt4 = getPoint(segment2.getP2());
        double angleBtw1st = angleBetweenLines(pt1, pt2, pt3, pt4);
        // The second check reverses CD so lines pointing opposite ways still match: AB from (0,0)
        // to (1,0) and CD from (1,0) to (0,0) differ by 180 degrees, while D to C gives 0.
        double angleBtw2nd = angleBetweenLines(pt1, pt2, pt4, pt3);

        return angleBtw1st < 10.0 || angleBtw2nd < 10.0;
    }

    private Point<Double> getPoint(SegmentPoint segPt) {
        return segPt.getPosition().getPoint();
    }

    /**
     * @return The angle in degrees between line segments AB and CD, where each line segment is defined by A=pt1, B=pt2 and C=pt3, D=pt4
     */
    private double angleBetweenLines(Point<Double> pt1, Point<Double> pt2, Point<Double> pt3, Point<Double> pt4) {
        double x1 = (Double) pt1.getX();
        double y1 = (Double) pt1.getY();
        double x2 = (Double) pt2.getX();
        double y2 = (Double) pt2.getY();
        double x3 = (Double) pt3.getX();
        double y3 = (Double) pt3.getY();
        double x4 = (Double) pt4.getX();
        double y4 = (Double) pt4.getY();

        // Both lines use the same atan2(dy, -dx) convention, so only their difference matters; it
        // is taken modulo 360 and folded into 0..180, e.g. 170 and -170 degrees give 340, folded
        // to 20.
        double angle1 = Math.atan2(y2 - y1, x1 - x2);
        double angle2 = Math.atan2(y4 - y3, x3 - x4);
        double diff = Math.abs(Math.toDegrees(angle1 - angle2)) % 360.0;
        return diff > 180.0 ? 360.0 - diff : diff;
    }

    /**
     * Handles one covered wall per call and recurses until findAnyCoveredWallSegment finds no
     * unvisited match, so recursion depth grows with the number of covered walls.
     */
    private void handleCoveredSegmentsRecursively(Set<WallSegment> coveredSegments, Set<WallSegment> visitedSegments,
                                                  ObjectProperty<WallSegment> templateSegCoveringExistingSeg) {
        WallSegment coveredSeg = findAnyCoveredWallSegment(coveredSegments, visitedSegments, templateSegCoveringExistingSeg);
        if (coveredSeg != null && templateSegCoveringExistingSeg.get() != null) {
            visitedSegments.add(coveredSeg);

            WallSegment templateSegCoversExistingSeg = templateSegCoveringExistingSeg.get();
            // Splitting points are the covered wall's points that are not ends of the covering
            // template segment and that join some wall outside both the template and the covered
            // set, so those junctions survive when the covered wall is deleted.
            Set<SegmentPoint> splittingPts = coveredSeg.points()
                    .filter(pt -> !templateSegCoversExistingSeg.getP1().equals(pt)
                            && !templateSegCoversExistingSeg.getP2().equals(pt))
                    // Find existing segment points, other than the ones in the covering template segment.
                    .filter(pt -> hasOtherNonTemplateConnectingSegments(pt, coveredSegments))
                    .collect(Collectors.toSet());

            // Sorting by distance from the template segment's P1 makes the replacement pieces run
            // in order from start to end.
            Iterator<SegmentPoint> splittingPtsIt = splittingPts.stream()
                    .sorted(Comparator.comparingDouble((SegmentPoint pt) ->
                            getPoint(pt).distance(getPoint(templateSegCoversExistingSeg.getP1()))))
                    .iterator();
            if (splittingPtsIt.hasNext()) { // If existing segment is to be split at an internal point(s) then modify the segments.
                // Marked visited so handleCoveredSegments deletes it, and removed from
                // templateSegments so later matches use the replacement pieces, which
                // createSegment adds instead.
                visitedSegments.add(templateSegCoversExistingSeg);
                templateSegments.remove(templateSegCoversExistingSeg);

                SegmentPoint start = templateSegCoversExistingSeg.getP1();
                SegmentPoint splitPt1 = splittingPtsIt.next();
                // At most two splitting points are used: points at distances 2 and 5 from start
                // give pieces start-2, 2-5 and 5-end, and any further points are not used.
                SegmentPoint splitPt2 = splittingPtsIt.hasNext() ? splittingPtsIt.next() : null;
                SegmentPoint end = templateSegCoversExistingSeg.getP2();
                AtomicOperation op = AtomicOperation.start();
                try {
                    // Create up to 3 replacement segments from splits.
                    createSegment(start, splitPt1);
                    if (splitPt2 != null) {
                        createSegment(splitPt1, splitPt2);
                    }
                    createSegment((splitPt2 != null) ? splitPt2 : splitPt1, end);
                } finally {
                    op.complete();
                }
                undoables.add(op.asUndoable());
            }
            handleCoveredSegmentsRecursively(coveredSegments, visitedSegments, templateSegCoveringExistingSeg);
        }
    }

    /**
     * Determine whether a point is connected to any segment that is neither a template segment nor a covered segment.
     */
    private boolean hasOtherNonTemplateConnectingSegments(SegmentPoint segPt, Set<WallSegment> coveredSegments) {
        // A point joined only to template or covered segments does not count.
        return wallTool.wallService.getConnectedWallSegments(segPt).stream().anyMatch(seg -> !templateSegments.contains(seg) && !coveredSegments.contains(seg));
    }

    /**
     * Find any covered segment that was not visited already as part of the same redraw.
     */
    private WallSegment findAnyCoveredWallSegment(Set<WallSegment> coveredSegments, Set<WallSegment> visitedSegments, ObjectProperty<WallSegment> templateSegCoveringExistingSeg) {
        // Cleared first so the holder never carries a match from an earlier call.
        templateSegCoveringExistingSeg.set(null);
        // Find any covered segment.
        for (WallSegment templateSeg : templateSegments) {
            WallSegment coveredSeg = coveredSegments.stream()
                    .filter(s -> !visitedSegments.contains(s))
                    .filter(createCoveredNotSameSegmentSpecification(templateSeg)::matches)
                    .findFirst().orElse(null);

            if (coveredSeg != null) {
                templateSegCoveringExistingSeg.set(templateSeg);
                return coveredSeg;
            }
        }
        return null;
    }

    public boolean isDontSnapToDegrees() {
        // True when the origin position was unknown, in which case WallTool skips the degree
        // filter.
        return originPoint == null;
    }
}
