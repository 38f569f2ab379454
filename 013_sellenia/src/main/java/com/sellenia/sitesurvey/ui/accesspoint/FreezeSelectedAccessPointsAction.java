/*
 * Action that freezes the selected access points by stamping them all with the current time. An
 * update listener keeps its enabled state in line with the selection: it is enabled only while the
 * service reports every selected measured radio as unfrozen. When run, it reads the clock once on
 * the Swing event thread and passes the selected access points and that single time to
 * setAccessPointsTime.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.accesspoint.AccessPointService;

import javax.swing.SwingUtilities;

import org.controlsfx.control.action.Action;

public class FreezeSelectedAccessPointsAction extends Action {

    private final AccessPointService accessPointService;
    private final TimeSource clock;

    public FreezeSelectedAccessPointsAction(
            AccessPointService accessPointService,
            TimeSource clock) {
        super(Messages.getString("FreezeSelectedAccessPointsAction.Name"));

        this.accessPointService = accessPointService;
        this.clock = clock;

        setEventHandler(e -> actionPerformed());

        accessPointService.getSelectedRadios().addUpdateListener(createSelectionUpdateListener());
        updateEnabledStatus();
    }

    private UpdateListener createSelectionUpdateListener() {
        return new UpdateListener() {

            @Override
            public void stateUpdated() {
                updateEnabledStatus();
            }
        };
    }

    /**
     * Protected, so subclasses can also recompute the state outside selection updates.
     */
    protected void updateEnabledStatus() {
        boolean newEnabledState = accessPointService.areAllSelectedMeasuredUnfrozen();
        setDisabled(!newEnabledState);
    }

    public void actionPerformed() {
        SwingUtilities.invokeLater(() -> {
            TimePoint time = clock.now();
            accessPointService.setAccessPointsTime(accessPointService.getSelectedRadios().getAccessPoints(), time);
        });
    }

}
