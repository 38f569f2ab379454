package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.survey.command.AbstractCommand;

/**
 * Removes a capacity related area from the repository that holds it (its context). The removal is
 * recorded in the deletion's atomic operation, which undoes it.
 */
public class RemoveCapacityRelatedAreaCommand extends AbstractCommand {

    private final CapacityRelatedArea area;

    public RemoveCapacityRelatedAreaCommand(CapacityRelatedArea area) {
        this.area = area;
    }

    @Override
    public void execute() {
        area.getContext().remove(area);
    }

    @Override
    public void undo() {
    }

    @Override
    public void redo() {
    }
}
