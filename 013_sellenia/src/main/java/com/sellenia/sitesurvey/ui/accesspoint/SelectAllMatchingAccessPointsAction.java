/*
 * Menu action that selects every radio passing the access point service's current filter.
 * actionPerformed wraps the call in an atomic operation, but the body only queues
 * selectAllFilteredRadios on the Swing event thread, so the selection changes after the action
 * returns.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.locale.Messages;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;

import javax.swing.SwingUtilities;

import org.controlsfx.control.action.Action;

public class SelectAllMatchingAccessPointsAction extends Action {
    final AccessPointService accessPointService;

    public SelectAllMatchingAccessPointsAction(AccessPointService accessPointService) {
        super(Messages.getString("SelectAllMatchingAccessPointsAction.ActionName"));
        this.accessPointService = accessPointService;
        // Menu events and direct calls both go through actionPerformed.
        setEventHandler(event -> actionPerformed());
    }

    public void actionPerformed() {

        AtomicOperation.execute(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(() -> accessPointService.selectAllFilteredRadios());
            }
        });

    }
}
