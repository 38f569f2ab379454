/*
 * Turns a selection of attenuation-area point handles into deletion commands. visit keeps only the
 * AttenuationAreaPointHandle instances it is shown, in visiting order. appendCommands then adds
 * one delete command per kept handle, and also a command removing the whole area from the
 * repository when fewer than three of its points would be left. The handle list is kept between
 * calls, so every visit has to happen before appendCommands.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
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

public class AttenuationAreaDeletion
        implements CommandPreparingHandleVisitor
{

    /**
     * Filled only by visit, with no duplicate check: a handle visited twice is kept twice, so it
     * yields two delete commands and counts twice in the grouping.
     */
    private final List<AttenuationAreaPointHandle> handles;
    final AttenuationAreaRepository attenuationAreaRepository;

    public AttenuationAreaDeletion(AttenuationAreaRepository attenuationAreaRepository) {
        this.attenuationAreaRepository = attenuationAreaRepository;
        this.handles = new ArrayList<>();
    }

    @Override
    public void appendCommands(Collection<Command> commands) {
        // Points are grouped before any command is added. The commands are only queued and not
        // run, so the point counts read below are the area's current, undeleted counts.
        Map<AttenuationArea, List<AreaPoint>> areaPointMapping = areaPointsOfAttenuationAreas();
        for (AttenuationAreaPointHandle handle : handles) {
            commands.add(handle.delete());
        }
        for (AttenuationArea area : areaPointMapping.keySet()) {
            List<AreaPoint> areaPoints = areaPointMapping.get(area);
            // Example: an area with 5 points and 3 selected leaves 5 - 3 = 2, so it is removed
            // too; with 4 points and 1 selected, 3 remain and the area stays.
            if (area.getArea().getPointCount() - areaPoints.size() < 3) {
                commands.add(createRemoveAttenuationAreaCommand(area));
            }
        }
    }

    /**
     * The returned command removes the area from the repository when it is executed, not when it
     * is created.
     */
    private Command createRemoveAttenuationAreaCommand(final AttenuationArea area) {
        return new AbstractCommand() {
            @Override
            public void execute() throws CommandException {
                attenuationAreaRepository.remove(area);
            }

            @Override
            public void undo() {}

            @Override
            public void redo() {}
        };
    }

    /**
     * Groups each handle's point under its area, keyed by the area's equals and hashCode, with
     * each list in handle order.
     */
    private Map<AttenuationArea, List<AreaPoint>> areaPointsOfAttenuationAreas() {
        final Map<AttenuationArea, List<AreaPoint>> areaPointsOfAttenuationAreas = new HashMap<>();
        for (AttenuationAreaPointHandle handle : handles) {
            if(!areaPointsOfAttenuationAreas.containsKey(handle.getAttenuationArea())) {
                final List<AreaPoint> areaPoints = new ArrayList<>();
                areaPointsOfAttenuationAreas.put(handle.getAttenuationArea(), areaPoints);
                areaPoints.add(handle.getAreaPoint());
            } else {
                areaPointsOfAttenuationAreas.get(handle.getAttenuationArea()).add(handle.getAreaPoint());
            }
        }
        return areaPointsOfAttenuationAreas;
    }

    @Override
    public void visit(Handle handle) {
        // Any other kind of handle is ignored, so it adds nothing to the commands.
        if (handle instanceof AttenuationAreaPointHandle) {
            handles.add((AttenuationAreaPointHandle)handle);
        }
    }
}
