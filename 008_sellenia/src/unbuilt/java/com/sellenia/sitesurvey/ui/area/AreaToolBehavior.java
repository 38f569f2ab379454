/*
 * Holds the state for drawing new areas on the map and for inserting points into segments of
 * existing areas. Edits run as AtomicOperationCommands through the CommandExecutor, so they take
 * part in undo. Starting an area adds two copies of the first point, the second of which follows
 * the mouse, and each click is kept as a partial command in partialCommands. endArea first undoes
 * the latest command. It then either undoes and forgets every partial command when fewer than
 * three points remain, or forgets them and runs one completing command that can be undone and
 * redone. A press near an existing segment instead inserts a projected point, which stays current
 * for dragging until completeMovingAddedPoint.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.tool.NullVisualizationControl;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.ArrayList;
import java.util.List;

public class AreaToolBehavior<TYPE_WITH_AREA, TYPE_WITH_SEGMENT>
{
    /**
     * Measured in presentation units at isWithinPresentationThreshold. A press 4 units from a
     * segment's on-screen projection inserts a point there, while one at 5 or more starts a new
     * area, because the comparison is strict.
     */
    private static final double THRESHOLD = 5.0;
    private final MapPresentationModel mapPresentationModel;
    private final CommandExecutor commandExecutor;
    /**
     * Commands of the area being drawn; emptied by endArea.
     */
    private final List<Command> partialCommands;
    private final AreaBehaviorSupport<TYPE_WITH_AREA, Segment<TYPE_WITH_AREA>>
            support;

    private boolean areaStarted;
    /**
     * Starts as NullVisualizationControl, so the block and unblock calls work before
     * setVisualizationControl is called.
     */
    private VisualizationControl visualizationControl =
            NullVisualizationControl.INSTANCE;
    /**
     * Non-null only from startAreaFrom until endArea.
     */
    private TYPE_WITH_AREA typeWithArea;
    /**
     * The wrapped point last inserted into an existing area, or null when no such move is pending.
     */
    private PointContainer<TYPE_WITH_AREA> pointAddedToExistingAreaType;

    public AreaToolBehavior(
            MapPresentationModel mapPresentationModel,
            CommandExecutor commandExecutor,
            AreaBehaviorSupport<TYPE_WITH_AREA, Segment<TYPE_WITH_AREA>>
                support)
    {
        this.mapPresentationModel = mapPresentationModel;
        this.commandExecutor = commandExecutor;
        this.support = support;
        partialCommands = new ArrayList<Command>();
    }

    private Area getArea()
    {
        return support.getAreaFrom(typeWithArea);
    }

    private void startAreaFrom(final Point<Double> point)
    {
        // Visualization updates stay blocked while drawing; endArea unblocks them.
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        // The area and its first points are built outside the command. Only adding to the support
        // and setting the started flag run inside it, with an undoable that toggles the flag back.
        typeWithArea = support.createWith(mapPresentationModel.getMap().
                createArea());
        // The second point follows the mouse until the next click
        support.getAreaFrom(typeWithArea).addPoint(point);
        support.getAreaFrom(typeWithArea).addPoint(point);
        AtomicOperationCommand command =
                new AtomicOperationCommand(new Runnable()
        {
            public void run()
            {
                support.add(typeWithArea);
                setAreaStarted(true);
                AtomicOperation.current().addUndoable(new Undoable()
                {
                    public void redo()
                    {
                        setAreaStarted(true);
                    }

                    public void undo()
                    {
                        setAreaStarted(false);
                    }
                });
            }
        });
        partialCommands.add(command);
        commandExecutor.executeIgnoringException(command);
    }

    public void continueArea(final Point<Double> point)
    {
        // Converted to model coordinates once, before the command is built.
        final Point<Double> convertedPoint =
            mapPresentationModel.convertToModel(point);
        Command command = new AtomicOperationCommand(new Runnable()
        {
            public void run()
            {
                Area area = support.getAreaFrom(typeWithArea);
                // Fixes the trailing point at the click and appends a new trailing point there.
                // For example, [A, B'] with a click at B becomes [A, B, B].
                area.moveLastPoint(convertedPoint);
                area.addPoint(convertedPoint);
            }
        });

        partialCommands.add(command);
        commandExecutor.executeIgnoringException(command);
    }

    public boolean isAreaStarted()
    {
        return areaStarted;
    }

    public void endArea()
    {
        visualizationControl.setShouldBlockVisualizationUpdates(false);
        // The most recent executed command is undone before the point count is checked.
        commandExecutor.undo();
        // A start plus one click gives three points before that undo.
        if (getArea().getPointCount() < 3)
        {
            commandExecutor.undoAndForget(partialCommands);
        }
        else
        {
            // Partial commands are dropped from history and replaced by one completing command, so
            // a single undo removes the whole finished object.
            commandExecutor.forgetCommands(partialCommands);
            AtomicOperationCommand command =
                    new AtomicOperationCommand(new Runnable()
            {
                public void run()
                {
                    final TYPE_WITH_AREA completedTypeWithArea =
                            support.complete(typeWithArea);
                    setAreaStarted(false);
                    AtomicOperation.current().addUndoable(new Undoable()
                    {
                        public void redo()
                        {
                            support.add(completedTypeWithArea);
                        }

                        public void undo()
                        {
                            support.remove(completedTypeWithArea);
                        }
                    });
                }
            });
            commandExecutor.executeIgnoringException(command);
        }
        partialCommands.clear();
        // Clearing the area in progress lets the next press start afresh.
        typeWithArea = null;
    }

    public void updateLastPoint(Point<Double> point)
    {
        // Points arrive in presentation coordinates and are converted to model coordinates before
        // moving the last point.
        getArea().moveLastPoint(mapPresentationModel.convertToModel(point));
    }

    private void addPointToSegment(final Segment<TYPE_WITH_AREA> areaSegment,
            final Point<Double> point)
    {
        // The new point is inserted after the segment's first point, which places it between the
        // segment's two ends.
        final AreaPoint insertAfterThis = areaSegment.getFirstPoint();
        commandExecutor.executeIgnoringException(new AtomicOperationCommand(
                new Runnable() {
            public void run()
            {
                final TYPE_WITH_AREA typeWithArea = areaSegment.getIt();
                AreaPoint areaPoint = support.getAreaFrom(typeWithArea)
                        .insert(point, insertAfterThis);
                PointContainer<TYPE_WITH_AREA> addedPointT =
                        support.areaPointContainerFrom(
                                typeWithArea, areaPoint);
                // Recording the inserted point makes isMovingAddedPoint true, so the next drag
                // moves it.
                setCurrentPoint(addedPointT);
                support.refresh(typeWithArea);
            }
        }));
    }

    public void moveCurrentPointTo(Point<Double> point)
    {
        // Moves the point directly, outside any command, then refreshes the object that owns it.
        pointAddedToExistingAreaType.setLocation(
                mapPresentationModel.convertToModel(point));
        support.refresh(pointAddedToExistingAreaType.getIt());
    }

    public void addNewPoint(Point<Double> presentationPoint)
    {
        Position modelPosition =
            mapPresentationModel.createPosition(presentationPoint);
        Point<Double> modelPoint =
            mapPresentationModel.convertToModel(presentationPoint);
        final Segment<TYPE_WITH_AREA> areaSegment =
            support.findNearestSegment(modelPosition);
        // With no segment found, or the nearest one too far away on screen, a new area is started
        // at the model point.
        if (areaSegment == null ||
            !isWithinPresentationThreshold(presentationPoint,
                    areaSegment, THRESHOLD))
        {
            startAreaFrom(modelPoint);
        }
        else
        {
            // The model point is projected onto the segment so that the inserted point lies on it.
            Point<Double> point = areaSegment.asLineSegment().project(modelPoint);
            addPointToSegment(areaSegment, point);
        }
    }

    private boolean isWithinPresentationThreshold(Point<Double> presentationPoint,
            Segment<TYPE_WITH_AREA> areaSegment, double threshold)
    {
        LineSegment modelSegment = areaSegment.asLineSegment();
        // Both segment ends are converted to presentation coordinates so the distance is in the
        // same units as the threshold.
        LineSegment presentationSegment = new LineSegment(
                mapPresentationModel.convertToPresentationPoint(modelSegment.getP1()),
                mapPresentationModel.convertToPresentationPoint(modelSegment.getP2()));
        Point<Double> nearestPoint = presentationSegment.project(presentationPoint);
        return nearestPoint.distance(presentationPoint) < threshold;
    }

    private void setCurrentPoint(
            PointContainer<TYPE_WITH_AREA> pointAddedToExistingAreaType)
    {
        this.pointAddedToExistingAreaType = pointAddedToExistingAreaType;
    }

    private void setAreaStarted(boolean started)
    {
        this.areaStarted = started;
    }

    public boolean isMovingAddedPoint()
    {
        return !isAreaStarted() && pointAddedToExistingAreaType != null;
    }

    public void setVisualizationControl(
            VisualizationControl visualizationControl)
    {
        this.visualizationControl = visualizationControl;
    }

    public void completeMovingAddedPoint()
    {
        // Finishes the owning object and clears the current point, which ends dragging.
        support.complete(this.pointAddedToExistingAreaType.getIt());
        pointAddedToExistingAreaType = null;
    }
}
