/*
 * Clears the "my access point" flag on every access point in the current radio selection, as a
 * single command recorded in the command history. The selected set is captured when the action
 * fires. The command's runnable then loops over that captured set, so all flags change inside one
 * atomic operation.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.Set;

import javafx.event.ActionEvent;

public class DeSelectAsMyAction extends EnabledFromSelectionAction {

    private final CommandHistory commandExecutor;

    public DeSelectAsMyAction(AccessPointService accessPointService, CommandHistory commandExecutor) {
        super(Messages.getString("DeSelectAsMyAction.Title"), accessPointService);
        this.commandExecutor = commandExecutor;
        setEventHandler((ActionEvent e) -> {
            actionPerformed();
        });
    }

    public void actionPerformed() {
        // Captured before the command is built, so the runnable works on the access points
        // selected at click time.
        Set<AccessPoint> accessPoints = getAccessPointService().getSelectedRadios().getAccessPoints();

        commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(new Runnable() {
            @Override
            public void run() {
                for (AccessPoint ap : accessPoints)
                    ap.setMyAccessPoint(false);
            }
        }));
    }
}
