package com.sellenia.sitesurvey.ui.area;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperation;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Area;
import com.sellenia.ui.tool.NullVisualizationControl;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing behavior shared by tools that draw areas.
 */
public class AreaToolBehavior<A> {
    protected final MapPresentationModel mapPresentationModel;
    protected final CommandHistory commandExecutor;

    /**
     * Every step of the area being drawn is recorded here so endArea can undo or drop them from
     * history as one batch.
     */
    protected final List<Command> partialCommands;
    protected final AreaBehaviorSupport<A> support;
    boolean areaStarted;
    private boolean trackUsage;
    /**
     * Starts as the shared null control so the field is not null before a control is set.
     */
    VisualizationControl visualizationControl = NullVisualizationControl.INSTANCE;
    protected A currentArea;
    protected Point<Double> lastCursorPoint;
    private final SnapperController snapperController;

    public AreaToolBehavior( final MapPresentationModel mapPresentationModel, CommandHistory commandExecutor, AreaBehaviorSupport<A> support, SnapperController snapperController ) {
        this.mapPresentationModel = mapPresentationModel;
        this.commandExecutor = commandExecutor;
        this.support = support;

        partialCommands = new ArrayList<>();
        this.snapperController = snapperController;
    }

    void resetSnapper() {
        if (snapperController != null) {
            snapperController.resetSnapper();
        }
    }

    void resetSnapperWithPoint( Point<Double> modelPoint ) {
        if (snapperController != null) {
            snapperController.resetSnapperWithPoint(modelPoint);
        }
    }

    private Point<Double> snapModel( Point<Double> modelPoint, double pixelTolerance ) {
        if (snapperController == null) {
            // With no snapper there is no snap target, and callers fall back to the unsnapped
            // point.
            return null;
        }
        return snapperController.find(modelPoint);
    }

    private Point<Double> snapModel( Point<Double> modelPoint ) {
        if (snapperController == null) {
            return null;
        }
        return snapperController.find(modelPoint);
    }


    private void updateIndicator( Point<Double> point ) {
        if (snapperController != null) {
            snapperController.updateIndicator(point);
        }
    }

    private void clearIndicator() {
        this.updateIndicator(null);
    }
    
    protected Area getArea() {
        return support.getAreaFrom(currentArea);
    }

    protected void startAreaFrom( Point<Double> modelPoint ) {
        // Updates stay blocked until the finally block in endArea releases them.
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        this.currentArea = support.createWith( mapPresentationModel.getMap().createArea() );
        
        // add two last points so we can easily add more points to the last location.
        support.getAreaFrom(this.currentArea).addPoint(modelPoint);
        support.getAreaFrom(this.currentArea).addPoint(modelPoint);

        // Recorded as a partial command so that a discarded area can be undone and removed from
        // history.
        AtomicOperationCommand partialCommand = new AtomicOperationCommand( new AtomicOperation() {
            @Override
            public void execute() {
                support.add(currentArea);
                setAreaStarted(true);
                // Undoing the start while drawing leaves the drawing state too.
                com.sellenia.survey.model.entity.atomicOperation.AtomicOperation.current().addUndoable(new Undoable() {
                    @Override
                    public void redo() {
                        setAreaStarted(true);
                    }

                    @Override
                    public void undo() {
                        if (areaStarted) {
                            setAreaStarted(false);
                            visualizationControl.setShouldBlockVisualizationUpdates(false);
                        }
                    }
                });
            }
        } );
        partialCommands.add( partialCommand );
        commandExecutor.executeAndRecordQuietly( partialCommand );
    }

    /**
     * Finds a point in component coordinate system that is closest to the given point in component coordinates.
     * @param point a point that is the starting point for finding the closest point (in component coordinates).
     * @param snapToClosestPoint if true, then the point will be snapped to the closest point found from the map model.
     * @return closest point
     */
    public Point<Double> findClosestPointTo( Point<Double> point, boolean snapToClosestPoint ) {
        // With snapping off, or with no snap target, the input point is returned unchanged.
        Point<Double> modelPoint = snapToClosestPoint ? snapModel(toModel(point), 0) : null;
        if (modelPoint == null) {
            return point;
        }
        return mapPresentationModel.convertToPresentationPoint(modelPoint);
    }

    /**
     * Continues the current area by adding a point, and snapping the point to the closest point.
     *
     * @param actualPoint point in screen coordinates
     */
    public void continueArea( Point<Double> actualPoint ) {
        this.continueArea( actualPoint, true );
    }

    /**
     * Continues the current area by adding a point.
     *
     * @param actualPoint point in screen coordinates
     * @param snap if true, snaps the point to the closest point
     */
    public void continueArea( Point<Double> actualPoint, boolean snap ) {
        Point<Double> point = toModel(actualPoint);
        final Point<Double> modelPoint = snap ? snapModelOr(point) : point;
        AtomicOperationCommand partialCommand = new AtomicOperationCommand( new AtomicOperation() {
            @Override
            public void execute() {
                Point<Double> lastMousePosition = modelPoint;
                // The last point follows the cursor, so the second to last is the latest fixed
                // vertex. A click is added only if it differs by more than 0.01 in x or y. For
                // example, with a previous vertex at (10.0, 5.0), a click at (10.005, 5.008) is
                // ignored and a click at (10.02, 5.0) is added.
                Point<Double> previousPoint = getPreviousPoint( getArea() );
                if (Math.abs( lastMousePosition.getX() - previousPoint.getX() ) > 0.01d
                    || Math.abs( lastMousePosition.getY() - previousPoint.getY() ) > 0.01d) {
                    getArea().addPoint( lastMousePosition );
                }
            }
        } );
        partialCommands.add( partialCommand );
        commandExecutor.executeAndRecordQuietly( partialCommand );
    }

    protected Point<Double> getPreviousPoint( Area area ) {
        // Needs at least two points, which startAreaFrom always adds.
        return area.getPoint( area.getPointCount() - 2 ).getPoint();    
    }

    public boolean isAreaStarted() {
        return areaStarted;
    }

    public void endArea() {
        setAreaStarted( false );
        try {
            commandExecutor.undo();

            // An invalid area has all its partial steps undone and erased, so no trace of the
            // attempt stays in the undo history.
            if (!support.isAreaValid(currentArea)) {
                // remove partial command from command history in addition to undoing
                commandExecutor.undoAndRemove(partialCommands);
                resetSnapper();
                support.clearHandles();
                trackUsage = false;
            }
            else {
                // remove partial command from command history (not undoing)
                commandExecutor.removeFromHistory(partialCommands);
                // execute final command
                AtomicOperationCommand addAreaCommand = new AtomicOperationCommand( new AtomicOperation() {
                    @Override
                    public void execute() {
                        support.complete(currentArea);
                        support.selectHandles(currentArea);
                        support.getAreaFrom(currentArea).cleanUpPoints();
                    }
                });
                commandExecutor.executeAndRecordQuietly(addAreaCommand);
                trackUsage = true;
            }
            // Cleared in both branches so the next area starts with no leftover steps.
            partialCommands.clear();
            currentArea = null;
        }

        finally {
            // Updates are unblocked even if undo or the final command throws.
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }

    /**
     * Updates the last point position, and snaps the point to the closest point in snapping targets
     */
    public void updateLastPoint( Point<Double> point ) {
        this.updateLastPoint( point, true );
    }

    /**
     * Updates the last point position.
     *
     * @param position point in screen coordinates
     * @param snap if true, snaps the point to the closest point in snapping targets
     */
    public void updateLastPoint( Point<Double> position, boolean snap ) {
        this.lastCursorPoint = position;
        Point<Double> modelPoint = toModel(position);
        // Without snapping the indicator is cleared, because null is passed to it.
        final Point<Double> snappedPoint = snap ? snapModel(modelPoint) : null;

        updateIndicator( snappedPoint );

        if (isAreaStarted()) {
            // The cursor vertex takes the snapped position when one exists and the raw model point
            // otherwise.
            getArea().moveLastPoint(snappedPoint != null ? snappedPoint : modelPoint);
        }
    }

    private Point<Double> toModel( Point<Double> actualPoint ) {
        return mapPresentationModel.convertToModel(actualPoint);
    }

    private Point<Double> snapModelOr( Point<Double> modelPoint ) {
        Point<Double> snapped = snapModel(modelPoint);
        if (snapped == null) {
            return modelPoint;
        }
        return snapped;
    }

    public void addNewPoint( Point<Double> position ) {
        this.addNewPoint(position, true);
    }

    public void addNewPoint( Point<Double> position, boolean snap ) {
        final Point<Double> point = toModel(position);
        final Point<Double> modelPoint =  snap ? snapModelOr(point) : point;
        // The snapper is reset around the start point before the area is created.
        resetSnapperWithPoint( modelPoint );
        startAreaFrom( modelPoint);
    }
    
    void setAreaStarted( boolean areaStarted ) {
        this.areaStarted = areaStarted;
    }

    public void setVisualizationControl( VisualizationControl visualizationControl ) {
        this.visualizationControl = visualizationControl;
    }

    public void deactivate() {
        clearIndicator();
    }

    public A getCurrentArea() {
        return currentArea;
    }

    public AreaBehaviorSupport<A> getAreaBehaviorSupport() {
        return support;
    }

    /**
     * True only after the last endArea kept a valid area. It is false after a discarded area.
     */
    public boolean trackUsage() {
        return trackUsage;
    }
}
