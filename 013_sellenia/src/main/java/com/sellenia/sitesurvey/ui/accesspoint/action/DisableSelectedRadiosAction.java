/*
 * Switches off every selected radio as one recorded command. The action is available only while
 * the selection holds at least one simulated radio that is currently on.
 */
package com.sellenia.sitesurvey.ui.accesspoint.action;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.util.List;

public class DisableSelectedRadiosAction extends AbstractChangeRadioEnabledStateAction {

    public DisableSelectedRadiosAction(AccessPointService accessPointService, CommandHistory commandExecutor) {
        super(Messages.getString("DisableSelectedRadiosAction.ActionLabel"), accessPointService, commandExecutor);
    }

    @Override
    protected boolean shouldActionBeEnabled(List<Radio> radios) {
        // Returns on the first simulated radio that is on. Non-simulated radios are ignored, so an
        // empty selection, or one holding only non-simulated or already-off radios, leaves the
        // action disabled.
        for (Radio radio : radios) {
            if (radio.isSimulated()) {
                boolean radioEnabled = radio.isRadioEnabled();
                if (radioEnabled) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected AtomicOperationCommand createAtomicCombineCommand() {
        return new AtomicOperationCommand(new Runnable() {
            @Override
            public void run() {
                // The selection is read when the command runs, not when it was built, and the
                // whole list is passed, including non-simulated and already-off radios.
                accessPointService.setRadiosEnabled(false, accessPointService.getSelectedRadios().listMembers());
            }
        });
    }

}
