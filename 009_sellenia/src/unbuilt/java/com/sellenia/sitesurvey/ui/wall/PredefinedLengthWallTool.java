/*
 * Places a wall of fixed length around the cursor, its length twice the wall service's snap
 * distance. When the cursor is near an existing wall but away from that wall's ends, the new wall
 * follows that wall's direction, and on completion its ends are joined onto it when the anchor is
 * clear of its points. Otherwise the new wall lies horizontal or vertical according to the shared
 * drawing direction, which Space cycles while drawing. The inner template rebuilds its segment
 * inside an undoable atomic operation when it must re-segment, and otherwise only moves the two
 * endpoints of the segment it already made.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WallService;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;

public class PredefinedLengthWallTool extends WallTool {

    private static final String WALL_TOOL_NAME_LOCALE_KEY = "PredefinedLengthWallTool.Name";
    private static final String TOOL_NAME = Messages.getString(WALL_TOOL_NAME_LOCALE_KEY);

    // Distance within which an existing segment is considered to cover the new drawing
    private static final int PREDEFINED_COVERING_SEGMENT_SNAP_DISTANCE = 4;

    /**
     * This field is static, so the chosen direction is shared by every instance and kept between
     * activations; it starts at WEST.
     */
    static PreDefinedDirection preDefinedDrawingDirection = PreDefinedDirection.getDefaultDirection();

    public enum PreDefinedDirection {
        WEST, NORTH, EAST, SOUTH,
        ;

        private static final List<PreDefinedDirection> ALL_DIRECTIONS = Arrays.asList(PreDefinedDirection.values());

        public static PreDefinedDirection getDefaultDirection() {
            return WEST;
        }

        /**
         * Cycles in declaration order and wraps around: WEST, NORTH, EAST, SOUTH, then WEST again.
         */
        public PreDefinedDirection getNextDirection() {
            int index = ALL_DIRECTIONS.indexOf(this);
            int newIndex = index < ALL_DIRECTIONS.size() - 1
                    ? index + 1
                    : 0;
            return ALL_DIRECTIONS.get(newIndex);
        }

        /**
         * WEST and EAST both give a horizontal offset and NORTH and SOUTH a vertical one, so
         * cycling alternates the orientation; with start (10, 5) and distance 2, horizontal gives
         * (8, 5) and vertical gives (10, 3).
         */
        public Point<Double> getDirectionStartPoint(Point<Double> startPoint, double snapDistance) {
            if (WEST.equals(this) || EAST.equals(this)) {
                return new Point<>(startPoint.getX() - snapDistance, startPoint.getY());
            }
            return new Point<>(startPoint.getX(), startPoint.getY() - snapDistance);
        }

        /**
         * Mirrors the start point, so the two points together span twice the distance centred on
         * the given point, for example (12, 5) or (10, 7) for the values above.
         */
        public Point<Double> getDirectionEndPoint(Point<Double> startPoint, double snapDistance) {
            if (WEST.equals(this) || EAST.equals(this)) {
                return new Point<>(startPoint.getX() + snapDistance, startPoint.getY());
            }
            return new Point<>(startPoint.getX(), startPoint.getY() + snapDistance);
        }
    }

    public PredefinedLengthWallTool(WallService wallService, MapPresentationModel mapPresentationModel, CommandHistory commandHistory,
            AttenuativeElementTypeSettingsView<WallType, WallSegment> settingsView, LayerController layerController,
            ReportingHooks reportingHooks) {
        super(ThemeIcon.CURSOR_WALL_PREDEFINED, wallService, mapPresentationModel, commandHistory,
                settingsView, layerController, reportingHooks);
    }

    @Override
    public void activate() {
        clearTemplateOriginPosition();
        super.activate();
        // When the cursor's last position is known, a drawing starts there straight away instead
        // of waiting for a press.
        if (!mouseMovedPosition.isUnknown()) {
            setShouldBlockVisualizationUpdates(true);
            startNewDrawing(mouseMovedPosition, mouseMovedPosition);
        }
    }

    @Override
    public void deactivate() {
        clearTemplateOriginPosition();
        super.deactivate();
    }

    @Override
    protected void startNewDrawing(Position drawingOriginPosition, Position drawingEndPosition) {
        // The origin is ignored, and both ends of the base template start at the cursor position,
        // because this wall is laid out around a single anchor.
        this.wallDrawingTemplate = new PreDefinedDrawingTemplate(this, drawingEndPosition);
    }

    @Override
    protected void handleMousePressed(MouseEvent mouseEvent) {
        // Right clicks are ignored
        if (mouseEvent.isRightMouseButton()) {
            return;
        }
        super.handleMousePressed(mouseEvent);
    }

    @Override
    public void toolOptionKeyPressed(KeyCode code) {
        // Space changes the direction only while a drawing is in progress; other keys, and Space
        // when idle, do nothing.
        if (KeyCode.SPACE.equals(code) && isDrawing()) {
            nextPredefinedDirection();
        }
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getLocaleKeyForToolName() {
        return WALL_TOOL_NAME_LOCALE_KEY;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("PredefinedLengthWallTool.HtmlDescription");
    }

    @Override
    public ImageView getJavaFXIcon() {
        return ThemeIcon.TOOL_PREDEFINED_LENGTH_WALL.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_PREDEFINED_LENGTH_WALL_WHITE.getToolSizedImageView();
    }

    private void nextPredefinedDirection() {
        preDefinedDrawingDirection = preDefinedDrawingDirection.getNextDirection();
        // The current template is refreshed so the new orientation shows at once.
        this.wallDrawingTemplate.refreshSegments();
    }

    @Override
    protected String getToolOriginType() {
        return "WALL_TOOL_PREDEFINED";
    }

    /**
     * Although this is an inner class, it also keeps its owner explicitly to reach the owner's
     * wall service.
     */
    class PreDefinedDrawingTemplate extends WallDrawingTemplate {

        final PredefinedLengthWallTool owner;

        PreDefinedDrawingTemplate(PredefinedLengthWallTool owner, Position drawingEndPosition) {
            super(owner, drawingEndPosition, drawingEndPosition);
            this.owner = owner;
        }

        @Override
        protected void refresh(Position newEndPosition) {
            this.endPos = newEndPosition;
            refreshSegments();
        }

        @Override
        protected void refreshSegments() {
            // A full rebuild happens when committing, after an unknown position, while the cursor
            // has no position, or before any segment exists. In every other case the existing
            // segment is only moved, which adds nothing to the undo list.
            if (isCompletingTemplate || needsReSegmenting || this.endPos.isUnknown() || straightSegment == null) {

                // Undo template and re-segment
                undoTemplate();
                AtomicOperation atomicOperation = createOrRefreshPredefinedSegment(true);
                if (atomicOperation != null) {
                    undoables.add(atomicOperation.asUndoable());
                }
                // An unknown end position forces the next refresh to rebuild again.
                needsReSegmenting = this.endPos.isUnknown();
            } else {
                // Reposition the existing segment without re-segmenting
                createOrRefreshPredefinedSegment(false);
            }
        }

        private AtomicOperation createOrRefreshPredefinedSegment(boolean createNew) {
            if (createNew) {
                // templateSegments is emptied only for a rebuild, after undoTemplate has reverted
                // the earlier segment.
                templateSegments.clear();
            }

            // The snap distance doubles as the half-length of the wall, so a value of 2 gives a
            // wall 4 long.
            double snapDistance = owner.wallService.getSnapDistance();
            // Passing anchorAsEnd as true rejects walls whose endpoints lie within the snap
            // distance, so hovering near a wall's end falls back to a direction-based wall.
            WallSegment coveringSegment = findExistingCoveringWallSegment(endPos, true, snapDistance);
            boolean foundCoveringSegment = coveringSegment != null;

            Position anchorPos = foundCoveringSegment ? coveringSegment.nearestPositionOnSegment(endPos.getPoint()) : endPos;
            Point<Double> anchorPoint = anchorPos.getPoint();

            // Along a covering wall, each end is projected toward that wall's P1 or P2; otherwise
            // the current direction decides where the ends go.
            Point<Double> startPoint = foundCoveringSegment
                    ? projectPreDefinedDrawingPoint(anchorPoint, coveringSegment.getP1().getPosition().getPoint(), false, snapDistance)
                    : getPreDefinedDirectionPoint(anchorPoint, false, snapDistance);
            Point<Double> endPoint = foundCoveringSegment
                    ? projectPreDefinedDrawingPoint(anchorPoint, coveringSegment.getP2().getPosition().getPoint(), true, snapDistance)
                    : getPreDefinedDirectionPoint(anchorPoint, true, snapDistance);

            if (createNew) {
                AtomicOperation atomicOperation = AtomicOperation.start();
                WallSegment newSegment;
                try {

                    SegmentPoint start;
                    SegmentPoint end;

                    // The new wall is joined onto the existing one only when the template is being
                    // completed and the anchor stays clear of all that wall's points. In every
                    // other case, including every preview, two free points are created.
                    if (this.isCompletingTemplate
                            && foundCoveringSegment
                            && isCoveredByExisting(coveringSegment, anchorPoint, snapDistance)) {

                        start = owner.wallService.getOrCreateSegmentPoint(coveringSegment, coveringSegment.nearestPositionOnSegment(startPoint));
                        // This second, looser search at the end position drops the
                        // endpoint-distance test.
                        WallSegment endCoveringSegment = findExistingCoveringWallSegment(endPos, false, snapDistance);
                        end = owner.wallService.getOrCreateSegmentPoint(endCoveringSegment, endCoveringSegment.nearestPositionOnSegment(endPoint));
                    } else {
                        start = owner.wallService.createPoint(startPoint.getX(), startPoint.getY());
                        end = owner.wallService.createPoint(endPoint.getX(), endPoint.getY());
                    }
                    newSegment = createSegment(start, end);
                } finally {
                    // The operation is completed even if creating a point or segment throws, and
                    // straightSegment is updated only when creation succeeds.
                    atomicOperation.complete();
                }
                straightSegment = newSegment;
                return atomicOperation;
            }

            // Moving the segment reuses the map of the template's origin and returns null, because
            // no new operation was recorded.
            straightSegment.getP1().setPosition(new Position(originPos.getMap(), startPoint));
            straightSegment.getP2().setPosition(new Position(originPos.getMap(), endPoint));
            return null;
        }

        private WallSegment findExistingCoveringWallSegment(Position anchorPos, boolean anchorAsEnd, double snapDistance) {
            Iterator<WallSegment> coveringSegments = findWallSegments(anchorPos.getMap(),
                    createCoveringPositionSpecification(anchorPos, anchorAsEnd, snapDistance));
            return coveringSegments.hasNext()
                    ? coveringSegments.next()
                    : null;
        }

        /**
         * Matches walls, other than the template's own segment, that lie within the fixed covering
         * distance of the anchor. With anchorAsEnd set, the anchor must also be farther than the
         * snap distance from both of the wall's endpoints.
         */
        private Specification<WallSegment> createCoveringPositionSpecification(Position anchorPos, boolean anchorAsEnd, double snapDistance) {
            Point<Double> anchorPoint = anchorPos.getPoint();
            return s -> !s.equals(straightSegment)
                    && s.isWithinDistance(anchorPos, PREDEFINED_COVERING_SEGMENT_SNAP_DISTANCE)
                    && (!anchorAsEnd || s.getP1().getPosition().getPoint().distance(anchorPoint) > snapDistance)
                    && (!anchorAsEnd || s.getP2().getPosition().getPoint().distance(anchorPoint) > snapDistance);
        }

        /**
         * Places a point preDefinedLength from the anchor toward the given endpoint; with the
         * anchor 10 from the endpoint and a length of 2, t is 2 / 10 = 0.2. If the endpoint is
         * closer than the length, the direction-based point is used instead, so near a wall's end
         * the new wall need not follow it.
         */
        private Point<Double> projectPreDefinedDrawingPoint(Point<Double> anchor, Point<Double> end, boolean projectAtAnchoredEnd, double preDefinedLength) {
            double distance = anchor.distance(end);
            if (distance < preDefinedLength) {
                return getPreDefinedDirectionPoint(anchor, projectAtAnchoredEnd, preDefinedLength);
            }

            double t = preDefinedLength / distance;
            return anchor.interpolate(end, t);
        }

        /**
         * True when no point of the existing wall lies within the snap distance of the anchor.
         */
        private boolean isCoveredByExisting(WallSegment existingSegment, Point<Double> anchorPoint, double snapDistance) {
            return existingSegment.points()
                    .noneMatch(p -> anchorPoint.distance(p.getPosition().getPoint()) < snapDistance);
        }

        private Point<Double> getPreDefinedDirectionPoint(Point<Double> anchor, boolean projectAtEnd, double snapDistance) {
            if (projectAtEnd) {
                return preDefinedDrawingDirection.getDirectionEndPoint(anchor, snapDistance);
            }

            return preDefinedDrawingDirection.getDirectionStartPoint(anchor, snapDistance);
        }

        @Override
        public boolean isDontSnapToDegrees() {
            return true;
        }

    }

}
