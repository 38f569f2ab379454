/*
 * Menu or toolbar action that deletes every selected composite access point as one atomic command.
 * It is enabled only while the access point service allows editing on the current selection. This
 * is checked again on each update of the selected group.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;

import java.awt.event.ActionEvent;
import java.util.Set;

public class DeleteSelectedSimulatedAccessPointsAction extends EnabledFromSelectionAction {
    
    private final CommandExecutor commandExecutor;

    public DeleteSelectedSimulatedAccessPointsAction(AccessPointService accessPointService, CommandExecutor commandExecutor) {
        super(Messages.getString("DeleteSelectedSimulatedAccessPointsAction.text"), accessPointService); //$NON-NLS-1$
        this.commandExecutor = commandExecutor;
        accessPointService.getSelectedAccessPointsGroup().addUpdateListener(createEnabledListener());
        // Sets the first enabled state, since the listener reacts only to later selection changes.
        updateEnabledState();
    }

    private void updateEnabledState() {
        setEnabled(getAccessPointService().isEditingPossibleOnSelection());
    }

    private UpdateListener createEnabledListener() {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateEnabledState();
            }
        };
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The selection is read once before the command runs, and the loop deletes exactly these
        // access points.
        final Set<CompositeAccessPoint> selectedAccessPoints = getAccessPointService().getSelectedAccessPoints();
        commandExecutor.executeIgnoringException(new AtomicOperationCommand(new Runnable() {
            @Override
            public void run() {
                for ( CompositeAccessPoint compositeAP : selectedAccessPoints ) { 
                    getAccessPointService().deleteCompositeAccessPointFromMap(compositeAP);
                }
            }
        }));
    }
}
