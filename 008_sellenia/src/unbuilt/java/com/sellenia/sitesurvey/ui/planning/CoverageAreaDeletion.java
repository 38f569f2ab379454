/*
 * Collects coverage-area point handles as a handle visitor and then turns them into deletion
 * commands. All visits must come before appendCommands, which first adds one point-delete command
 * per collected handle and then, grouping the handles by coverage area, adds a command that
 * removes the whole area from the repository when fewer than three points would remain.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.AreaPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoverageAreaDeletion implements CommandPreparingHandleVisitor {

    private final List<CoverageAreaPointHandle> handles;
    private final CoverageAreaRepository coverageAreaRepository;

    public CoverageAreaDeletion(CoverageAreaRepository coverageAreaRepository) {
        this.coverageAreaRepository = coverageAreaRepository;
        handles = new ArrayList<CoverageAreaPointHandle>();
    }

    public void appendCommands(List<Command> commands) {
        Map<CoverageArea, List<AreaPoint>> areaPointsOfCoverageAreas = areaPointsOfCoverageAreas();

        for (CoverageAreaPointHandle each : handles) {
            commands.add(each.delete());
        }
        for (CoverageArea each : areaPointsOfCoverageAreas.keySet()) {
            List<AreaPoint> areaPointsToBeRemoved = areaPointsOfCoverageAreas.get(each);
            // Example: an area with 4 points and 2 selected handles would keep 2, which is below
            // 3, so its removal command is added after the point deletions; with 1 selected it
            // keeps 3 and stays. A handle visited twice is counted twice.
            if (each.getArea().getPointCount() - areaPointsToBeRemoved.size() < 3) {
                commands.add(createRemoveCoverageAreaCommand(each));
            }
        }
    }

    private Command createRemoveCoverageAreaCommand(final CoverageArea coverageArea) {
        return new Command() {

            public void execute() throws CommandException {
                coverageAreaRepository.remove(coverageArea);
            }

            public void undo() {
            }

            public void redo() {
            }
        };
    }

    /**
     * Groups the points of the collected handles by coverage area in a HashMap, so handles whose
     * areas are equal under equals and hashCode land in the same list.
     */
    private Map<CoverageArea, List<AreaPoint>> areaPointsOfCoverageAreas() {
        Map<CoverageArea, List<AreaPoint>> result = new HashMap<CoverageArea, List<AreaPoint>>();
        for (CoverageAreaPointHandle each : handles) {
            if (!result.containsKey(each.getCoverageArea())) {
                List<AreaPoint> myPoints = new ArrayList<AreaPoint>();
                result.put(each.getCoverageArea(), myPoints);
                myPoints.add(each.getAreaPoint());
            } else {
                result.get(each.getCoverageArea()).add(each.getAreaPoint());
            }
        }

        return result;
    }

    public void visit(Handle handle) {
        if (handle instanceof CoverageAreaPointHandle) {
            handles.add((CoverageAreaPointHandle) handle);
        }
    }

}
