/*
 * Menu action that marks each access point owning a selected radio as one of the user's own access
 * points. The selected access points are read when the action fires. The flag changes run inside
 * one AtomicOperationCommand that the command history executes and records, so they form a single
 * recorded command.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;

import java.util.Set;

public class SelectAsMyAction extends EnabledFromSelectionAction {

    private final CommandHistory commandExecutor;

    public SelectAsMyAction(AccessPointService accessPointService, CommandHistory commandExecutor) {
        super(Messages.getString("SelectAsMyAction.Title"), accessPointService);
        this.commandExecutor = commandExecutor;
        setEventHandler(event -> actionPerformed());
    }

    public void actionPerformed() {
        Set<AccessPoint> accessPoints = getAccessPointService().getSelectedRadios().getAccessPoints();
        // The Runnable captures the set read above and sets the flag on each of its access points
        // when the command runs.
        commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(new Runnable() {
            @Override
            public void run() {
                accessPoints.forEach(accessPoint -> accessPoint.setMyAccessPoint(true));
            }
        }));
    }
}
