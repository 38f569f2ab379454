/*
 * Action whose handler has the access point editor replace the selection with the filtered radios
 * inside one atomic operation; actionPerformed can also be called directly, without an event.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;

import org.controlsfx.control.action.Action;

public class SelectAllMatchingAccessPointsAction extends Action {

    private final AccessPointEditor accessPointService;

    public SelectAllMatchingAccessPointsAction(AccessPointEditor accessPointService) {
        super(Messages.getString("SelectAllMatchingAccessPointsAction.ActionName"));
        this.accessPointService = accessPointService;

        setEventHandler((event) -> {
            actionPerformed();
        });
    }

    public void actionPerformed() {
        AtomicOperation.execute(accessPointService::replaceWithFilteredRadios);
    }

}
