/*
 * Builds one map area from clicks as a sequence of undoable commands, and on finish replaces them
 * with a single command that adds the completed area. Each area keeps a floating last vertex that
 * follows the cursor: it starts as a duplicate of the first point, continueArea fixes it and
 * appends a new duplicate, and updateLastPoint moves it. The start and each added vertex run
 * quietly and are collected in partialCommands; endArea either undoes and forgets them all when
 * the area is invalid, or forgets them and records one completion command. The AreaBehaviorSupport
 * adapts the generic area type, and the snapper, when present, snaps model points and shows an
 * indicator.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Area;
import com.sellenia.ui.tool.NullVisualizationControl;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.ArrayList;
import java.util.List;

public class AreaToolBehavior<A> {

    protected final MapPresentationModel mapPresentationModel;
    protected final CommandHistory commandExecutor;
    /**
     * Commands of the area being drawn, from its start through each added vertex; emptied by
     * endArea.
     */
    protected final List<Command> partialCommands;
    protected final AreaBehaviorSupport<A> support;
    /**
     * Set true by the start command and false by endArea or when that command is undone.
     */
    boolean areaStarted;

    private boolean trackUsage;

    /**
     * Defaults to a null-object control, so blocking calls work before a real control is set.
     */
    VisualizationControl visualizationControl = NullVisualizationControl.INSTANCE;
    protected A currentArea;
    /**
     * Last cursor position in view coordinates, stored by updateLastPoint.
     */
    protected Point<Double> lastCursorPoint;

    private final SnapperController snapperController;

    public AreaToolBehavior(MapPresentationModel mapPresentationModel, CommandHistory commandExecutor, AreaBehaviorSupport<A> support, SnapperController snapperController) {
        this.mapPresentationModel = mapPresentationModel;
        this.commandExecutor = commandExecutor;
        this.support = support;
        this.partialCommands = new ArrayList<>();
        this.snapperController = snapperController;
    }

    void resetSnapper() {
        if (this.snapperController != null) {
            this.snapperController.resetSnapper();
        }
    }

    void resetSnapperWithPoint(Point<Double> point) {
        if (this.snapperController != null) {
            this.snapperController.resetSnapperWithPoint(point);
        }
    }

    private Point<Double> snapModel(Point<Double> point, double snapTolerance) {
        if (snapperController == null) {
            return null;
        }
        return snapperController.find(point);
    }

    private Point<Double> snapModel(Point<Double> point) {
        if (snapperController == null) {
            return null;
        }
        return snapperController.find(point);
    }

    private void updateIndicator(Point<Double> point) {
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

    protected void startAreaFrom(Point<Double> model) {
        // Visualization updates stay blocked from here until the finally block in endArea releases
        // them.
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        currentArea = support.createWith(mapPresentationModel.getMap().createArea());

        // First point of an area is set into two places so that the latter one can be updated when mouse hovers
        // (line between first two points follows the mouse).
        support.getAreaFrom(currentArea).addPoint(model);
        support.getAreaFrom(currentArea).addPoint(model);

        // Adding the area to the model and marking it started run in one atomic operation; its
        // undoable sets the flag again on redo, and on undo clears it and unblocks visualization
        // only if the flag is still set.
        AtomicOperationCommand command = new AtomicOperationCommand(new Runnable() {
            @Override
            public void run() {
                support.add(currentArea);
                setAreaStarted(true);
                AtomicOperation.current().addUndoable(new Undoable() {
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
        });
        // Kept so endArea can roll back or forget the whole drawing sequence at once.
        partialCommands.add(command);
        commandExecutor.executeQuietly(command);
    }

    public Point<Double> findClosestPointTo(Point<Double> point, boolean useSnapping){
        // Snapping works in model coordinates; a found point is converted back to presentation
        // space, otherwise the input point is returned unchanged.
        Point<Double> closestPoint = !useSnapping ? null : snapModel(toModel(point), 0);
        if (closestPoint == null) {
            return point;
        }
        return mapPresentationModel.convertToPresentationPoint(closestPoint);
    }

    public void continueArea(Point<Double> viewCoordinate) {
        continueArea(viewCoordinate, true);
    }

    public void continueArea(Point<Double> viewCoordinate, boolean withSnapping) {
        final Point<Double> model = toModel(viewCoordinate);
        // Without snapping, or when nothing snaps, the raw model point is used.
        final Point<Double> snapToPoint = withSnapping ? snapModelOr(model) : model;
        AtomicOperationCommand command = new AtomicOperationCommand(new Runnable() {
            @Override
            public void run() {
                Area area = support.getAreaFrom(currentArea);
                // Fixes the floating vertex at the clicked point, then appends a new floating
                // vertex at the same spot for the cursor to move; e.g. points [P0, F] become [P0,
                // C, C] after a click at C.
                area.moveLastPoint(snapToPoint);
                area.addPoint(snapToPoint);
                // The snapper is reset around the newly fixed vertex.
                resetSnapperWithPoint(snapToPoint);
            }
        });
        partialCommands.add(command);
        commandExecutor.executeQuietly(command);
    }

    protected Point<Double> getPreviousPoint(Area area) {
        // The last point is the floating cursor vertex, so the one before it is the last fixed
        // point; this needs at least two points, which startAreaFrom always provides.
        return area.getPoint(area.getPointCount() - 2).getPoint();
    }

    public boolean isAreaStarted() {
        return areaStarted;
    }

    public void endArea() {
        // Cleared first, so if the start command's undoable runs below it no longer unblocks
        // visualization; the finally block does that instead.
        setAreaStarted(false);
        try {
            // The history's undo runs before validation, so isAreaValid judges the area in its
            // state after that undo.
            commandExecutor.undo();
            if (!support.isAreaValid(currentArea)) {
                // Invalid: every partial command is undone and dropped from the history, leaving
                // no trace of the attempt, and no usage is counted.
                commandExecutor.undoAndForget(partialCommands);
                resetSnapper();
                support.clearHandles();
                trackUsage = false;
            }else{
                // Valid: the partial steps leave the history without being undone, so the drawn
                // area stays, and one completion command takes their place as the single undo
                // step.
                commandExecutor.forget(partialCommands);
                AtomicOperationCommand command = new AtomicOperationCommand(new Runnable() {

                    @Override
                    public void run() {
                        // The object returned by complete is what later undo removes and redo adds
                        // again, not currentArea itself.
                        A completedTypeWithArea = support.complete(currentArea);
                        resetSnapper();
                        (support).selectHandles(completedTypeWithArea);
                        AtomicOperation.current().addUndoable(new Undoable() {
                            @Override
                            public void redo() {
                                support.add(completedTypeWithArea);
                                resetSnapper();
                            }
                            @Override
                            public void undo() {
                                support.remove(completedTypeWithArea);
                                resetSnapper();
                                support.clearHandles();
                            }
                        });
                    }
                });
                commandExecutor.executeQuietly(command);
                trackUsage = true;
            }
            // Resetting here lets the next addNewPoint start with an empty command list and no
            // current area.
            partialCommands.clear();
            currentArea = null;
        } finally {
            // Runs even when undo or completion throws, so visualization updates are not left
            // blocked.
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }

    public void updateLastPoint(Point<Double> viewCoordinate) {
        updateLastPoint(viewCoordinate, true);
    }

    /**
     * called by the tool (see `AreaTool.mouseDragged(...)`)
     */
    public void updateLastPoint(Point<Double> viewCoordinate, boolean withSnapping) {
        lastCursorPoint = viewCoordinate;
        Point<Double> model = toModel(viewCoordinate);
        // snapPoint is null when snapping is off or finds nothing, and passing null also clears
        // the indicator.
        Point<Double> snapPoint = withSnapping ? snapModel(model) : null;
        updateIndicator(snapPoint);
        if (isAreaStarted()) {
            // The floating vertex follows the cursor only while an area is open; otherwise only
            // the indicator changes.
            getArea().moveLastPoint(snapPoint != null ? snapPoint : model);
        }
    }

    private Point<Double> toModel(Point<Double> viewCoordinate){
        return mapPresentationModel.convertToModel(viewCoordinate);
    }

    private Point<Double> snapModelOr(Point<Double> pointToSnap) {
        Point<Double> snapPoint = snapModel(pointToSnap);
        return snapPoint == null ? pointToSnap : snapPoint;
    }


    public void addNewPoint(Point<Double> viewCoordinate) {
        addNewPoint(viewCoordinate, true);
    }

    public void addNewPoint(Point<Double> viewCoordinate, boolean withSnapping) {
        final Point<Double> modelCoordinate = toModel(viewCoordinate);
        final Point<Double> pointToUse = withSnapping ? snapModelOr(modelCoordinate) : modelCoordinate;
        // The snapper is anchored at the first point before the area is created from it.
        resetSnapperWithPoint(pointToUse);
        startAreaFrom(pointToUse);
    }

    void setAreaStarted(boolean areaStarted) {
        this.areaStarted = areaStarted;
    }

    public void setVisualizationControl(VisualizationControl visualizationControl) {
        this.visualizationControl = visualizationControl;
    }

    /**
     * Only clears the snap indicator; the open area and its commands are left untouched.
     */
    public void deactivate() {
        clearIndicator();
    }

    public A getCurrentArea() {
        return currentArea;
    }

    public AreaBehaviorSupport<A> getAreaBehaviorSupport(){
        return support;
    }

    /**
     * True only when the latest endArea completed a valid area; it stays true until an endArea
     * with an invalid area.
     */
    public boolean trackUsage() {

        return trackUsage;
    }

    public void activateToolOption(int digit) {
        support.activateToolOption(digit, currentArea);
    }
}
