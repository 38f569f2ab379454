/*
 * Editable handle for one vertex of a coverage area. Moving writes the new location into the area
 * point and then reports the area as updated to the repository. Deleting is deferred into a
 * command whose execute removes the point from the area's polygon and reports the update, while
 * its undo and redo do nothing. The position is derived from the area's map and the point's
 * current coordinates.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

public class CoverageAreaPointHandle extends AbstractHandle {

    private final CoverageArea coverageArea;
    private final CoverageAreaRepository repo;
    private final AreaPoint areaPoint;

    public CoverageAreaPointHandle(CoverageArea coverageArea, CoverageAreaRepository repo, AreaPoint areaPoint) {
        this.coverageArea = coverageArea;
        this.repo = repo;
        this.areaPoint = areaPoint;
    }

    public Command delete() {
        return new Command() {
            public void execute() throws CommandException {
                coverageArea.getArea().delete(areaPoint);
                repo.entityUpdated(coverageArea);
            }
            public void undo() {

            }
            public void redo() {

            }
        };
    }

    /**
     * The repository is notified after the point changes so listeners see the new location.
     */
    public void moveTo(Point<Double> location) {
        areaPoint.setPoint(location);
        repo.entityUpdated(coverageArea);
    }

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
    public int hashCode() {
        // The hash uses the point's current coordinates, so it can change when moveTo sets a new
        // location; equals instead compares the AreaPoint objects.
        return coverageArea.hashCode() ^ repo.hashCode() ^ areaPoint.getPoint().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj.getClass() != this.getClass()) return false;
        CoverageAreaPointHandle that = (CoverageAreaPointHandle) obj;
        return that.areaPoint.equals(this.areaPoint) && that.coverageArea.equals(this.coverageArea) && that.repo.equals(this.repo);
    }

}
