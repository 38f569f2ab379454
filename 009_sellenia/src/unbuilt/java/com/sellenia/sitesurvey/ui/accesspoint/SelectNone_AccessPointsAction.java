/*
 * Action that clears the editor's radio group inside one atomic operation, whether triggered
 * through its event handler or by calling actionPerformed directly.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;

import org.controlsfx.control.action.Action;

public class SelectNone_AccessPointsAction extends Action {

    private final AccessPointEditor service;

    public SelectNone_AccessPointsAction(AccessPointEditor service) {
        super(Messages.getString("SelectNone_AccessPointsAction.ActionName"));
        this.service = service;

        setEventHandler((event) -> {
            actionPerformed();
        });
    }

    public void actionPerformed() {
        AtomicOperation.execute(service::clearRadioGroup);
    }
}
