package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;

/**
 * Removes a capacity related area from the repository that holds it (its context) as one atomic
 * operation, so undo brings it back.
 */
public class RemoveCapacityRelatedAreaCommand extends AtomicOperationCommand {

    public RemoveCapacityRelatedAreaCommand(CapacityRelatedArea area) {
        super(() -> area.getContext().remove(area));
    }
}
