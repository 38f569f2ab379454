/*
 * Abstract base for actions that are usable only while some radio is selected. The constructor
 * registers a selection listener and applies the state once. setEnabledFromSelection disables the
 * action whenever the selected group has no members, and subclasses reach the service through
 * getAccessPointService.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.accesspoint.AccessPointService;

import org.controlsfx.control.action.Action;

public abstract class EnabledFromSelectionAction extends Action {

    private final AccessPointService accessPointService;

    public EnabledFromSelectionAction(String name, AccessPointService accessPointService) {
        super(name);

        this.accessPointService = accessPointService;
        accessPointService.getSelectedRadios().addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                setEnabledFromSelection();
            }
        });
        setEnabledFromSelection();
    }

    public void setEnabledFromSelection() {
        RadioGroup selection = accessPointService.getSelectedRadios();
        boolean empty = selection.listMembers().isEmpty();
        setDisabled(empty);
    }

    protected AccessPointService getAccessPointService() {
        return accessPointService;
    }
}
