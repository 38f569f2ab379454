/*
 * Handle for a single point of a coverage area's outline. Moving it writes the new coordinates
 * into the AreaPoint, while the area's completed flag is cleared when a drag starts and set again
 * when it ends. Deletion is returned as a command that removes the point from the area, and
 * batch-change counting is forwarded to the area's context.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

public class CoverageAreaPointHandle extends AbstractHandle {

    final CoverageArea coverageArea;
    final AreaPoint areaPoint;

    /**
     * Fixed at construction; isMovable reports it unchanged.
     */
    private final boolean isMovable;

    public CoverageAreaPointHandle(CoverageArea coverageArea, AreaPoint areaPoint, boolean isMovable) {
        this.coverageArea = coverageArea;
        this.areaPoint = areaPoint;
        this.isMovable = isMovable;
    }

    /**
     * Nothing is removed until the returned command is executed. Its undo and redo bodies are
     * empty, so running undo does not put the point back.
     */
    @Override
    public Command delete() {
        return new AbstractCommand() {
            @Override
            public void execute() throws CommandException {
                coverageArea.getArea().delete(areaPoint);
            }

            @Override
            public void redo() {
            }

            @Override
            public void undo() {
            }
        };
    }

    /**
     * The area counts as not completed while one of its points is being dragged, so each start
     * must be followed by completeDragging to mark it completed again.
     */
    @Override
    public void startDragging() {
        coverageArea.setCompleted(false);
    }

    @Override
    public void completeDragging() {
        coverageArea.setCompleted(true);
    }

    @Override
    public void moveTo(Point<Double> point) {
        areaPoint.setPoint(point);
    }

    /**
     * Builds a new position on the area's map from the point's current coordinates, so it changes
     * with every move.
     */
    @Override
    public Position getPosition() {
        return coverageArea.getArea().getMap().createPosition(areaPoint.getPoint());
    }

    public CoverageArea getCoverageArea() {
        return coverageArea;
    }

    @Override
    public AreaPoint getAreaPoint() {
        return areaPoint;
    }

    @Override
    public boolean isMovable() {
        return isMovable;
    };

    /**
     * XORs the area's hash with the point's current coordinates, so moving the handle changes its
     * hash and it should not be moved while held in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return coverageArea.hashCode() ^ areaPoint.getPoint().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means a subclass instance never equals a plain handle.
        if (obj.getClass() != getClass()) {
            return false;
        }

        CoverageAreaPointHandle other = (CoverageAreaPointHandle) obj;
        return other.areaPoint.equals(areaPoint) && other.coverageArea.equals(coverageArea);
    }

    /**
     * Forwarded to the area's context, and each increment is meant to be matched by
     * decrementBatchChange.
     */
    @Override
    public void incrementBatchChange() {
        coverageArea.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        coverageArea.getContext().decrementBatchChange();
    }
}
