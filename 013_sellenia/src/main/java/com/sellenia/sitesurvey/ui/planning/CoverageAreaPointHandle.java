/*
 * Handle for one point of a coverage area's outline: moving it writes new coordinates into that
 * point, deleting yields a command that removes the point from the area, and a drag marks the area
 * not completed until it ends. Batch-change counting is passed on to the area's context.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

public class CoverageAreaPointHandle extends AbstractHandle {
    
    final CoverageArea coverageArea;
    final AreaPoint areaPoint;
    private final boolean isMovable;
    
    public CoverageAreaPointHandle(CoverageArea coverageArea, AreaPoint areaPoint, boolean isMovable) {
        this.coverageArea = coverageArea;
        this.areaPoint = areaPoint;
        this.isMovable = isMovable;
    }

    @Override
    public Command delete() {
        return new AbstractCommand() {
            
            @Override
            public void execute() {
                coverageArea.getArea().delete(areaPoint);
            }
            
            @Override
            public void undo() {
            }
            
            @Override
            public void redo() {
            }
        };
    }

    @Override
    public void startDragging() {
        // The area stays marked not completed for the whole drag; only completeDragging sets it
        // back to true, so the two calls come as a pair.
        coverageArea.setCompleted(false);
    }
    
    @Override
    public void completeDragging() {
        coverageArea.setCompleted(true);
    }

    @Override
    public void moveTo(Point<Double> target) {
        // Writes the target straight into the shared AreaPoint, so the area sees the new
        // coordinates at once and no command is created for the move.
        areaPoint.setPoint(target);
    }

    @Override
    public Position getPosition() {
        return coverageArea.getArea().getMap().createPosition(areaPoint.getPoint());
    }
    
    public CoverageArea getCoverageArea() {
        return coverageArea;
    }
    
    public AreaPoint getAreaPoint() {
        return areaPoint;
    }
    
    @Override
    public boolean isMovable() {
        return this.isMovable;
    }
    
    @Override
    public int hashCode() {
        return coverageArea.hashCode() ^ areaPoint.getPoint().hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals this one.
        if (obj.getClass() != getClass()) {
            return false;
        }
        CoverageAreaPointHandle other = (CoverageAreaPointHandle) obj;
        return other.areaPoint.equals(areaPoint) && other.coverageArea.equals(coverageArea);
    }

    @Override
    public void incrementBatchChange() {
        // Each increment goes to the area's context; decrementBatchChange reverses one of them on
        // the same context.
        coverageArea.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        coverageArea.getContext().decrementBatchChange();
    }
}
