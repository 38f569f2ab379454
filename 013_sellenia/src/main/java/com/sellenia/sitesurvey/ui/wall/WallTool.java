/*
 * Mouse-driven tool for drawing walls, holding the current input state and passing presses and
 * moves to it. States replace each other through the enter methods, and a change to the active map
 * selection or a deactivation cancels the current one. The tool also provides the snapping lookups
 * the states share: a nearby wall point, or the nearest wall segment within SNAP_THRESHOLD. It
 * also wraps each wall's undoables in a command for the history.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.WallService;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.undo.CompositeUndoable;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

public class WallTool extends BaseTool {

    public static final String TOOL_NAME = Messages.getString("WallTool.Name");
    /**
     * Snap range used by both the point and segment lookups; for segments it is measured in
     * presentation coordinates.
     */
    private static final double SNAP_THRESHOLD = 10.0;
    private static final String WALL_TOOL_CURSOR = "cursor_wall_tool";

    final WallService wallService;
    final MapPresentationModel presentationModel;
    /**
     * Set in the constructor and replaced only by the enter methods, each of which creates a fresh
     * state object.
     */
    State state;
    final CommandHistory commandExecutor;
    private final Pane optionsPane;

    public WallTool(WallService wallService, MapPresentationModel presentationModel, CommandHistory commandExecutor, Pane optionsPane, LayerController layerGroups, AnalyticsHandler analyticsHandler) {
        super(layerGroups, analyticsHandler);

        this.wallService = wallService;
        this.presentationModel = presentationModel;
        this.commandExecutor = commandExecutor;
        this.optionsPane = optionsPane;
        state = new WaitingForFirstPointState(this);

        // Any selection change cancels whatever state is current, so an unfinished wall is
        // dropped.
        presentationModel.getActiveMapSelection().addSelectionUpdateListener(() -> state.cancel());

        setCursor(IconManager.getIconAsJfxCursor(WALL_TOOL_CURSOR));
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getHTMLDescription() {
        // The message is filled with the platform's modifier key, matching the Control or Command
        // check in the drawing state.
        return MessageFormat.format(Messages.getString("WallTool.HtmlDescription"), OS.getModifierKey());
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconImageViewForToolBar("icon-wall.png");
    }

    @Override
    public Optional<Node> getOptionsNode() {
        return Optional.of(optionsPane);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        super.mousePressed(event);
        // super runs first and then the current state reacts; the state may replace itself during
        // this call.
        state.handleMousePressed(event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        super.mouseReleased(event);
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        state.handleMouseMoved(event);
    }

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void deactivate() {
        // Cancelling first removes any unfinished segment before the analytics report and the
        // deactivation.
        state.cancel();

        // The report is sent only when it is supported for the task and at least one count exists.
        if (analyticsService.isSupported(taskId) && totalByType != null && !totalByType.isEmpty()) {
            analyticsService.onProjectSaved(getName(), null, null, null, null, stopWatch.getTime(), totalByType);
        }

        super.deactivate();
    }

    void enterWaitingForConsequentWallPointState(WallSegment newSeg, Undoable undoable) {
        state = new WaitingForConsequentPointState(this, newSeg, undoable);
    }

    void enterWaitingForFirstPointState() {
        state = new WaitingForFirstPointState(this);
    }

    SegmentPoint findExistingWallPointWithSpec(Position pt, Specification<SegmentPoint> spec) {
        // Returns the first match in repository order, not the nearest; both the distance test and
        // the caller's specification must hold.
        Iterator<SegmentPoint> segmentPoints = wallService.getWallPointRepository().findAll(new AndSpecification<SegmentPoint>(createSpec(pt), spec));
        if (segmentPoints.hasNext()) {
            return segmentPoints.next();
        }
        return null;
    }

    private Specification<SegmentPoint> createSpec(final Position position) {
        return (wallPoint) -> presentationModel.areWithinDistance(wallPoint.getPosition(), position, SNAP_THRESHOLD);
    }

    WallSegment findWallSegment(Position pt, Specification<WallSegment> spec) {

        // Keeps the segments that match spec and whose P1 lies on the point's map, then reduces
        // them pairwise to the nearest one.
        WallSegment result = CollectionUtils.gather(wallService.getWallSegmentRepository().findAll(new AndSpecification<>(spec,
            createOnSameMapSpecification(pt.getMap()))), craeteNearestGatheringOperation(pt));

        // The nearest segment must still lie within SNAP_THRESHOLD in presentation coordinates; a
        // null result or a segment farther away gives null.
        if (result != null && isWithinPresentationDistance(result, pt, SNAP_THRESHOLD)) {
            return result;
        }

        return null;
    }

    private GatherOperation<WallSegment, WallSegment> craeteNearestGatheringOperation(Position pt) {
        return new GatherOperation<WallSegment, WallSegment>() {
            @Override
            public WallSegment perform(WallSegment gatheredSoFar, WallSegment other) {

                LineSegment gatheredSoFarLine = new LineSegment(gatheredSoFar.getP1().getPosition().getPoint(), gatheredSoFar.getP2().getPosition().getPoint());
                LineSegment otherLine = new LineSegment(other.getP1().getPosition().getPoint(), other.getP2().getPosition().getPoint());

                Point point = pt.getPoint();

                Point p1 = gatheredSoFarLine.project(point);
                Point p2 = otherLine.project(point);

                // Compares the distance from the point to its projection onto each line. With
                // distances 3 and 5, gatheredSoFar is kept; with a tie of 4 and 4, other wins
                // because the test is strict.
                if (p1.distance(point) < p2.distance(point)) {
                    return gatheredSoFar;
                }
                return other;
            }
        };
    }

    private Specification<WallSegment> createOnSameMapSpecification(final Map map) {
        return new Specification<WallSegment>() {
            @Override
            public boolean matches(WallSegment wallSegment) {
                // Only P1's map is compared.
                return wallSegment.getP1().getPosition().getMap().equals(map);
            }
        };
    }

    private boolean isWithinPresentationDistance(WallSegment wallSegment, Position pos, double maxDistance) {
        // The point and both segment ends are converted to presentation coordinates first, so the
        // threshold is measured in those units rather than in map units.
        Point posInPresentationCoordinates = presentationModel.convertToPresentationPoint(pos.getPoint());

        LineSegment lineSegmentInPresentationCoordinates =
            new LineSegment(
                presentationModel.convertToPresentationPoint(wallSegment.getP1().getPosition().getPoint()),
                presentationModel.convertToPresentationPoint(wallSegment.getP2().getPosition().getPoint()));

        return lineSegmentInPresentationCoordinates.project(posInPresentationCoordinates).distance(posInPresentationCoordinates) < maxDistance;
    }

    Position positionFrom(MouseEvent event) {
        // Unlike the consequent-point state's version, this applies no angle filter.
        return presentationModel.createPosition(event.getPoint());
    }

    Command createAdapter(List<Undoable> undoables) {
        // The list is copied, so undoables added to the state's list afterwards do not change this
        // command.
        final CompositeUndoable undoable = new CompositeUndoable(new ArrayList<>(undoables));

        return new AbstractCommand() {

            // Left empty because the undoables wrap changes that are already made; only redo and
            // undo act on them.
            @Override
            public void execute() throws CommandException {

            }

            @Override
            public void redo() {
                undoable.redo();
            }

            @Override
            public void undo() {
                // Undoing while a wall is being drawn abandons the drawing first, removing its
                // unfinished segment
                if (state instanceof WaitingForConsequentPointState) {
                    state.cancel();
                }
                undoable.undo();
            }

        };
    }

    @Override
    public void refreshCursor() {
        // Sets the same cursor as the constructor.
        setCursor(IconManager.getIconAsJfxCursor(WALL_TOOL_CURSOR));
    }

}
