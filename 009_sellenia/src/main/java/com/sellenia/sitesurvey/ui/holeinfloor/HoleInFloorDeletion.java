/*
 * Collects hole-in-floor point handles as a handle visitor and turns them into deletion commands.
 * visit must be called for each selected handle before appendCommands, and other handle types are
 * ignored. appendCommands first adds one delete command per collected handle. It then adds a
 * remove command for each hole whose remaining point count would fall below three.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.AreaPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HoleInFloorDeletion implements CommandPreparingHandleVisitor {

    private final List<HoleInFloorPointHandle> handles;
    final HoleInFloorRepository holeInFloorRepository;

    public HoleInFloorDeletion(HoleInFloorRepository holeInFloorRepository) {
        this.holeInFloorRepository = holeInFloorRepository;
        handles = new ArrayList<>();
    }

    @Override
    public void appendCommands(Collection<Command> commands) {
        // Grouping the points by their hole means each hole is checked once, however many of its
        // points are selected.
        Map<HoleInFloor, List<AreaPoint>> areaPointsOfHoleInFloors = areaPointsOfHoleInFloors();
        for (HoleInFloorPointHandle handle : handles) {
            commands.add(handle.delete());
        }
        // A hole left with fewer than three points is no longer a polygon, so remove it entirely
        for (HoleInFloor holeInFloor : areaPointsOfHoleInFloors.keySet()) {
            List<AreaPoint> areaPoints = areaPointsOfHoleInFloors.get(holeInFloor);
            // For example, a five-point hole with three selected points leaves 5 - 3 = 2, so the
            // whole hole is removed. With two points selected it keeps three and stays.
            if(holeInFloor.getArea().getPointCount() - areaPoints.size() < 3) {
                commands.add(createRemoveHoleInFloorCommand(holeInFloor));
            }
        }

    }

    /**
     * The command captures the hole and the repository, so the removal happens when the command
     * executes, not when it is built.
     */
    private Command createRemoveHoleInFloorCommand(HoleInFloor holeInFloor) {
        return new AbstractCommand() {
            @Override
            public void execute() throws CommandException {
                holeInFloorRepository.remove(holeInFloor);
            }

            @Override
            public void undo() {

            }

            @Override
            public void redo() {

            }
        };
    }

    private Map<HoleInFloor, List<AreaPoint>> areaPointsOfHoleInFloors() {
        Map<HoleInFloor, List<AreaPoint>> areaPointsOfHoleInFloors = new HashMap<>();
        for (HoleInFloorPointHandle handle : handles) {
            // The first handle of a hole creates that hole's list, and later handles of the same
            // hole append to it, with HoleInFloor serving as the map key.
            if(!areaPointsOfHoleInFloors.containsKey(handle.getHoleInFloor())) {
                List<AreaPoint> areaPoints = new ArrayList<>();
                areaPointsOfHoleInFloors.put(handle.getHoleInFloor(), areaPoints);
                areaPoints.add(handle.getAreaPoint());
            } else {
                areaPointsOfHoleInFloors.get(handle.getHoleInFloor()).add(handle.getAreaPoint());
            }
        }
        return areaPointsOfHoleInFloors;
    }

    @Override
    public void visit(Handle handle) {
        // Other handle types are skipped, so this visitor can run over a mixed selection of
        // handles.
        if (handle instanceof HoleInFloorPointHandle) {
            handles.add((HoleInFloorPointHandle) handle);
        }
    }
}
