/*
 * Menu action that clears the radio selection held by the access point service. actionPerformed
 * runs an atomic operation whose only work is queueing clearSelectedRadios on the Swing event
 * thread, so the clearing happens later on that thread.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.locale.Messages;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;

import javax.swing.SwingUtilities;

import org.controlsfx.control.action.Action;

public class SelectNone_AccessPointsAction extends Action {
    final AccessPointService service;

    public SelectNone_AccessPointsAction(AccessPointService service) {
        super(Messages.getString("SelectNone_AccessPointsAction.ActionName"));
        this.service = service;
        setEventHandler(event -> actionPerformed());
    }

    public void actionPerformed() {

        AtomicOperation.execute(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(() -> service.clearSelectedRadios());
            }
        });

    }
}
