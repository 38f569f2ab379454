/*
 * Removes the selected access points that have simulated radios, as one atomic command recorded in
 * the command history. The action is enabled only while the access point service reports a
 * simulated selection. A listener keeps that state updated on every selection change, and the
 * constructor sets it once at the start. The work is deferred to the Swing event thread, where the
 * selection is read, filtered and passed to removeIfUnmeasured one access point at a time.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.Set;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

import javax.swing.SwingUtilities;

public class DeleteSelectedSimulatedAccessPointsAction extends EnabledFromSelectionAction {

    private final CommandHistory commandExecutor;

    public DeleteSelectedSimulatedAccessPointsAction(AccessPointService accessPointService,
            CommandHistory commandExecutor) {
        super(Messages.getString("DeleteSelectedSimulatedAccessPointsAction.text"), accessPointService);
        this.commandExecutor = commandExecutor;
        accessPointService.getSelectedRadios().addUpdateListener(createEnabledListener());
        setEventHandler((ActionEvent e) -> {
            actionPerformed();
        });
        updateEnabledState();
    }

    void updateEnabledState() {
        setDisabled(!getAccessPointService().hasSimulatedSelected());
    }

    private UpdateListener createEnabledListener() {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateEnabledState();
            }
        };
    }

    public void actionPerformed() {
        SwingUtilities.invokeLater(() -> {
            // The selection is read inside the deferred task, so it reflects the state when the
            // task runs, not when the action fired. Access points with no simulated radio are left
            // out.
            Set<AccessPoint> toDelete = getAccessPointService().getSelectedRadios()
                    .getAccessPoints()
                    .stream()
                    .filter(ap -> ap.hasSimulatedRadios())
                    .collect(Collectors.toSet());

            commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(new Runnable() {
                @Override
                public void run() {
                    // Each candidate goes through removeIfUnmeasured, so the service decides,
                    // access point by access point, whether it is actually removed. All removals
                    // share one atomic command.
                    for (AccessPoint accessPoint : toDelete)
                        getAccessPointService().removeIfUnmeasured(accessPoint);
                }
            }));
        });
    }
}
