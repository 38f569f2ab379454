/*
 * A map tool that draws chains of connected wall segments with the mouse, using a two-state
 * machine held in the state field. In the first-point state, a left click reuses a nearby wall
 * point, splits a nearby segment or creates a new point, then starts a segment whose far end
 * follows the cursor. In the consequent state, moves drag that end, each left click fixes it,
 * registers the collected undoables as one command and starts the next segment from it, and right
 * click or cancel removes the unfinished segment. Snapping lookups share one threshold, and popup
 * menus appear only for presses that began in the first-point state.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.EqualsSpecification;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.walls.WallPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.service.wall.WallService;
import com.sellenia.sitesurvey.ui.EvaluationMode;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.CompositeUndoable;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.FifteenDegreesPointFilter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class WallTool extends BaseTool {
    
    /**
     * Shared snapping distance: passed to presentationModel.areWithinDistance for wall points, and
     * compared against distances in presentation coordinates for segments.
     */
    private final static double SNAP_THRESHOLD = 5.0;
    
    private final static String NAME = Messages.getString("WallTool.Name");
    
    /**
     * Every mouse handler of the tool delegates to the current State; the default cancel does
     * nothing, so cancelling while waiting for a first point leaves everything unchanged.
     */
    private abstract class State {
        
        abstract void handleMousePressed(MouseEvent e);
        
        abstract void handleMouseMoved(MouseEvent e);
        
        void cancel() {
            // NOOP
        }
        
    }
    
    private class WaitingForFirstPointState extends State {
        
        @Override
        void handleMousePressed(MouseEvent e) {
            // Only the left button starts a wall; visualization updates stay blocked until
            // complete() or the undo adapter unblocks them.
            if (e.isLeftMouseButton()) {
                setShouldBlockVisualizationUpdates(true);
                startWallSegmentFrom(positionFrom(e));
            }
        }
        
        /**
         * Both points and the segment, including any split, are made inside one atomic operation
         * so its single undoable reverts the whole start; the operation is completed in finally,
         * and if creation throws, the state is not changed.
         */
        private void startWallSegmentFrom(Position position) {
            WallSegment wallSegment;
            AtomicOperation operation = AtomicOperation.start();
            try {
                WallPoint firstWallPoint = firstWallPoint(position);
                WallPoint secondPoint = secondWallPoint(position);
                wallSegment = wallService.newWallSegment(firstWallPoint, secondPoint);
            } finally {
                operation.complete();
            }
            
            enterWaitingForConsequentWallPointState(wallSegment, operation.asUndoable());
        }
        
        /**
         * Order of preference: any point within the threshold, else the nearest segment within the
         * threshold split at the cursor's nearest position on it, else a brand-new point; points
         * are tried first so a click near a segment's end reuses that end instead of splitting.
         */
        private WallPoint firstWallPoint(Position position) {
            WallPoint existingWallPoint = findExistingWallPointWithSpec(position, new FixedBooleanSpecification(true));
            if (existingWallPoint != null) {
                return existingWallPoint;
            }
            
            WallSegment segment = findWallSegment(position, new FixedBooleanSpecification(true));
            if (segment != null) {
                return wallService.split(segment, segment.nearestPositionOnSegment(position.getPoint()));
            }
            
            return wallService.newWallPoint(position);
        }

        /**
         * The second point starts at the same position as the first, giving a zero-length segment
         * that handleMouseMoved then stretches.
         */
        private WallPoint secondWallPoint(Position position) {
            return wallService.newWallPoint(position);
        }
        
        @Override
        void handleMouseMoved(MouseEvent e) {
            // Do nothing on movement.
        }
        
    }
    
    /**
     * Holds the segment whose end P2 follows the cursor and the undoables gathered for it: its
     * creation, plus at most one more when the click connects to existing geometry.
     */
    private class WaitingForConsequentPointState extends State {

        private final List<Undoable> undoables;
        private final WallSegment currentSegment;
        
        public WaitingForConsequentPointState(WallSegment currentSegment, Undoable undoable) {
            this.currentSegment = currentSegment;
            this.undoables = new ArrayList<Undoable>();
            this.undoables.add(undoable);
        }
        
        @Override
        void handleMousePressed(MouseEvent e) {
            // Order matters: the segment is finished and its undo registered before the next
            // segment starts, because startNewWallSegmentFrom replaces this state with a fresh
            // one.
            if (e.isLeftMouseButton()) {
                WallPoint endPointOfNewWall = buildWallTo(positionFrom(e));
                activateUndo();
                startNewWallSegmentFrom(endPointOfNewWall);
            } else if (e.isRightMouseButton()) {
                complete();
            }
        }
        
        /**
         * Uses the same preference as the first point, but excludes the moving P2 from the point
         * search and the current segment from the segment search, since both always lie under the
         * cursor and would otherwise always match.
         */
        private WallPoint buildWallTo(Position position) {
            WallPoint existingWallPoint = findExistingWallPoint(position);
            if (existingWallPoint != null) {
                return buildWallToExistingWallPoint(existingWallPoint);
            }
            
            WallSegment segmentToSplit = findWallSegment(position, new NotSpecification<WallSegment>(new EqualsSpecification<WallSegment>(currentSegment)));
            if (segmentToSplit != null) {
                return buildWallToSplitPoint(segmentToSplit, position);
            }
            
            return buildWallToNewPoint(position);
        }
        
        /**
         * The current segment and its dangling P2 are removed and replaced by a segment from P1 to
         * the existing point, all in one atomic operation whose undoable joins the list.
         */
        private WallPoint buildWallToExistingWallPoint(WallPoint existingWallPoint) {
            AtomicOperation operation = AtomicOperation.start();
            try {
                replaceCurrentSegment(existingWallPoint);
            } finally {
                operation.complete();
            }
            undoables.add(operation.asUndoable());
            return existingWallPoint;
        }
        
        /**
         * The split and the replacement share one atomic operation, so a single undo restores both
         * the split segment and the current one.
         */
        private WallPoint buildWallToSplitPoint(WallSegment segment, Position position) {
            AtomicOperation operation = AtomicOperation.start();
            WallPoint splitPoint;
            try {
                splitPoint = wallService.split(segment, segment.nearestPositionOnSegment(position.getPoint()));
                replaceCurrentSegment(splitPoint);
            } finally {
                operation.complete();
            }
            undoables.add(operation.asUndoable());
            return splitPoint;
        }
        
        /**
         * The next segment begins at the just-fixed point with a fresh point at the same position;
         * its creation becomes the only undoable of the new state.
         */
        private void startNewWallSegmentFrom(WallPoint wallPoint) {
            WallSegment wallSegment;
            AtomicOperation operation = AtomicOperation.start();
            try {
                WallPoint newWallPoint = wallService.newWallPoint(wallPoint.getPosition());
                wallSegment = wallService.newWallSegment(wallPoint, newWallPoint);
            } finally {
                operation.complete();
            }
            
            enterWaitingForConsequentWallPointState(wallSegment, operation.asUndoable());            
        }
        
        /**
         * No operation is recorded here: the moving P2 is placed at the click position and kept as
         * the segment's end.
         */
        private WallPoint buildWallToNewPoint(Position position) {
            currentSegment.getP2().setPosition(position);
            return currentSegment.getP2();
        }
        
        /**
         * Also receives existing wall points, not only split points; P1 is reused so the chain
         * stays connected.
         */
        private void replaceCurrentSegment(WallPoint splitPoint) {
            wallService.getWallSegmentRepository().remove(currentSegment);
            wallService.getWallPointRepository().remove(currentSegment.getP2());
            wallService.newWallSegment(currentSegment.getP1(), splitPoint);
        }
        
        /**
         * Excluding the current P2 is required because it always sits at the cursor and would
         * always be within the threshold.
         */
        private WallPoint findExistingWallPoint(Position newPosition) {
            Specification<WallPoint> spec = new NotSpecification<WallPoint>(new EqualsSpecification<WallPoint>(currentSegment.getP2()));
            return findExistingWallPointWithSpec(newPosition, spec);
        }
        
        /**
         * The adapter's execute does nothing, so the executor receives work that is already done;
         * only its undo and redo act. A CommandException is rethrown unchecked.
         */
        private void activateUndo() {
            try {
                commandExecutor.execute(createAdapter(undoables));
            } catch (CommandException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Only point snapping is previewed: P2 jumps onto a nearby point's position, but the
         * segment is not connected to that point until the click; nearby segments are not
         * previewed.
         */
        @Override
        void handleMouseMoved(MouseEvent e) {
            Position pos = positionFrom(e);
            
            WallPoint existingWallPoint = findExistingWallPoint(pos);
            if (existingWallPoint == null) {
                currentSegment.getP2().setPosition(pos);
            } else {
                currentSegment.getP2().setPosition(existingWallPoint.getPosition());
            }
            
        }
        
        /**
         * Shadows the tool's positionFrom: unless Control is held, the cursor point is passed
         * through a FifteenDegreesPointFilter anchored at the segment's start P1 and mapped back
         * onto the same map. The first click of a chain uses the unfiltered version.
         */
        private Position positionFrom(MouseEvent e) {
            Position pos = presentationModel.createPosition(e.getPoint());
            if (e.isControlDown()) {
                return pos;
            } else {
                FifteenDegreesPointFilter filter = new FifteenDegreesPointFilter(currentSegment.getP1().getPosition().getPoint());
                return pos.getMap().createPosition(filter.apply(pos.getPoint()));
            }
        }

        /**
         * The contains check skips the undo when the segment is already gone, for example after
         * the undo adapter ran. Since every left click builds a new state, the list here holds
         * only the creation undoable, so undoing it removes just the unfinished segment.
         */
        private void complete() {
            if (wallService.getWallSegmentRepository().contains(currentSegment)) {
                new CompositeUndoable(undoables).undo();
            }
            setShouldBlockVisualizationUpdates(false);
            enterWaitingForFirstPointState();
        }
        
        /**
         * Runs on active-map selection changes, on deactivation and from the undo adapter.
         */
        @Override
        void cancel() {
            complete();
        }
        
    }
    
    private final WallService wallService;
    private final MapPresentationModel presentationModel;
    private final CommandExecutor commandExecutor;
    private final Component optionsComponent;

    /**
     * Replaced, never mutated, on each transition; read by the mouse handlers, the selection
     * listener and the undo adapter.
     */
    private State state;
    
    private final LayerController layerController;
    private final PopupMenu popupMenu;
    /**
     * False from a press that started while drawing until the matching release, so the right click
     * that ends a wall does not also open the menu.
     */
    private boolean popupMenuAvailable;


    public WallTool(WallService wallSystem, MapPresentationModel presentationModel, CommandExecutor commandExecutor, Component optionsComponent, LayerController layerController, PopupMenu popupMenu) {
        this.wallService = wallSystem;
        this.presentationModel = presentationModel;
        this.commandExecutor = commandExecutor;
        this.layerController = layerController;
        this.popupMenu = popupMenu;
        // A tool always begins waiting for the first point.
        this.state = new WaitingForFirstPointState();
        this.optionsComponent = optionsComponent;
        // Any change of the active map selection cancels a wall in progress.
        presentationModel.getActiveMapSelection().addSelectionUpdateListener(new UpdateListener() {
            
            @Override
            public void stateUpdated() {
                state.cancel();
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("WallTool.HtmlDescription");
    }

    @Override
    public Icon getIcon() {
        return IconManager.getIcon("wall_24x24.png");
    }

    @Override
    public Component getOptionsComponent() {
        return this.optionsComponent;
    }

    @Override
    public void mousePressed(MouseEvent e) {
		// While the feature is disabled, a press only opens the timeout dialog; no state or popup
		// handling happens.
		if (FeatureManager.getInstance().isDisabled("Wall Tool")) {
			EvaluationMode.openTimedoutFeatureDialog(Messages.getString("WallTool.EvaluationTimeoutMessage"));
			return;
		}
        // Captured before handling the press, because a right click that ends a wall switches back
        // to the first-point state during handling.
        this.popupMenuAvailable = state instanceof WaitingForFirstPointState;
        ensureLayerIsVisible();
        state.handleMousePressed(e);
        maybeShowPopupMenu(e);
    }

    /**
     * Shows the menu where release is the popup trigger, then re-enables it for the next press.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopupMenu(e);
        popupMenuAvailable = true;
    }
    
    private void maybeShowPopupMenu(MouseEvent e) {
        if (popupMenuAvailable) {
            e.showPopupMenuIfIsPopupTrigger(popupMenu);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        maybeShowPopupMenu(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        state.handleMouseMoved(e);
    }
    
    @Override
    public void deactivate() {
        // Cancelling before the base deactivation removes any unfinished segment while the tool is
        // still active.
        state.cancel();
        super.deactivate();
    }
    
    @Override
    public void activate() {
        ensureLayerIsVisible();
        super.activate();
    }
    
    private void ensureLayerIsVisible() {
        if (!this.layerController.isLayerVisible()) {
            this.layerController.setLayerVisible(true);
        }
    }
    
    private void enterWaitingForConsequentWallPointState(WallSegment wallSegment, Undoable undoable) {
        this.state = new WaitingForConsequentPointState(wallSegment, undoable);
    }
    
    private void enterWaitingForFirstPointState() {
        this.state = new WaitingForFirstPointState();
    }
    
    /**
     * Returns the first match in repository order, not the nearest; the distance spec is combined
     * with the caller's extra condition.
     */
    private WallPoint findExistingWallPointWithSpec(Position position, Specification<WallPoint> extraSpec) {
        Iterator<WallPoint> iter = wallService.getWallPointRepository().findAll(new AndSpecification<WallPoint>(createSpec(position), extraSpec));
        if (iter.hasNext()) {
            return iter.next();
        } else {
            return null;
        }
    }
    
    private Specification<WallPoint> createSpec(final Position position) {
        return new Specification<WallPoint>() {
            @Override
            public boolean matches(WallPoint t) {
                return presentationModel.areWithinDistance(t.getPosition(), position, SNAP_THRESHOLD);
            }
        };
    }

    /**
     * Candidates are filtered by the caller's spec and by being on the position's map (judged by
     * each segment's P1), reduced to the one nearest in map coordinates, then accepted only if it
     * is also within the threshold in presentation coordinates.
     */
    private WallSegment findWallSegment(Position position, Specification<WallSegment> spec) {
        WallSegmentRepository repo = wallService.getWallSegmentRepository();
        Specification<WallSegment> inProcessSpec = new AndSpecification<WallSegment>(spec, createOnSameMapSpecification(position.getMap())); 
        WallSegment nearestSegment = CollectionUtils.gather(repo.findAll(inProcessSpec), craeteNearestGatheringOperation(position));
        if (nearestSegment != null && isWithinPresentationDistance(nearestSegment, position, SNAP_THRESHOLD)) {
            return nearestSegment;
        } else {
            return null;
        }
    }
    
    /**
     * Keeps the candidate whose projected point is closer, ties going to the later value. Example:
     * cursor (1,1), memo from (0,0) to (2,0) at distance 1, value from (0,3) to (2,3) at distance
     * 2, so memo is kept.
     */
    private GatherOperation<WallSegment, WallSegment> craeteNearestGatheringOperation(final Position position) {
        return new GatherOperation<WallSegment, WallSegment>() {
            @Override
            public WallSegment perform(WallSegment memo, WallSegment value) {
                LineSegment memoLine = new LineSegment(memo.getP1().getPosition().getPoint(), memo.getP2().getPosition().getPoint());
                LineSegment valueLine = new LineSegment(value.getP1().getPosition().getPoint(), value.getP2().getPosition().getPoint());
                Point<Double> point = position.getPoint();
                Point<Double> nearestToMemo = memoLine.project(point);
                Point<Double> nearestToValue = valueLine.project(point);
                if (nearestToMemo.distance(point) < nearestToValue.distance(point)) {
                    return memo;
                } else {
                    return value;
                }
            }
        };
    }
    
    /**
     * Only P1's map is compared, so a segment is treated as lying wholly on its start point's map.
     */
    private Specification<WallSegment> createOnSameMapSpecification(final Map map) {
        return new Specification<WallSegment>() {
            @Override
            public boolean matches(WallSegment t) {
                return t.getP1().getPosition().getMap().equals(map);
            }
        };
    }
    
    /**
     * The point and both segment ends are converted before projecting, so the threshold is
     * measured in presentation coordinates rather than map units.
     */
    private boolean isWithinPresentationDistance(WallSegment wallSegment, Position position, double threshold) {
        Point<Double> presentationPoint = presentationModel.convertToPresentationPoint(position.getPoint());
        LineSegment lineSegment = new LineSegment(presentationModel.convertToPresentationPoint(wallSegment.getP1().getPosition().getPoint()), presentationModel.convertToPresentationPoint(wallSegment.getP2().getPosition().getPoint()));
        Point<Double> nearestPoint = lineSegment.project(presentationPoint);
        return nearestPoint.distance(presentationPoint) < threshold;
    }
    
    private Position positionFrom(MouseEvent e) {
        return presentationModel.createPosition(e.getPoint());
    }

    private Command createAdapter(List<Undoable> undoables) {
        // The list is copied so later additions to the state's list cannot change what this
        // command undoes or redoes.
        final CompositeUndoable undoable = new CompositeUndoable(new ArrayList<Undoable>(undoables));
        return new Command() {
            @Override
            public void execute() throws CommandException {
                // We expect this command to be a simple adapter object.
            }
            
            @Override
            public void redo() {
                undoable.redo();
            }
            
            @Override
            public void undo() {
                // The in-progress state is cancelled and the first-point state entered before
                // undoing, so no in-progress state keeps a segment that the undo removes.
                state.cancel();
                enterWaitingForFirstPointState();
                undoable.undo();
                // Drawing has ended after the undo, so visualization updates blocked by the first
                // click are released here.
                WallTool.this.setShouldBlockVisualizationUpdates(false);
            }
        };
    }

}
