/*
 * Puts the access points that own the selected simulated radios on the shared clipboard, and is
 * enabled only while such a radio is selected.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.util.stream.Collectors;

import org.controlsfx.control.action.Action;

public class CopySelectedAccessPointsAction extends Action {

    private final AccessPointService accessPointService;

    public CopySelectedAccessPointsAction(AccessPointService accessPointService) {
        super(Messages.getString("CopySelectedAccessPointsAction.Name"));
        this.accessPointService = accessPointService;
        setDisabled(!accessPointService.hasSimulatedSelected());

        // Keeps the disabled state in step with every change to the radio selection.
        accessPointService.getSelectedRadios().addUpdateListener(
                () -> setDisabled(!accessPointService.hasSimulatedSelected())
        );

        setEventHandler(actionEvent -> actionPerformed());
    }


    public void actionPerformed() {
        // Non-simulated radios are skipped, and collecting into a set means an owner shared by
        // several selected simulated radios is copied once.
        EssClipboard.getInstance().copy(
                accessPointService
                        .getSelectedRadios()
                        .members()
                        .filter(radio -> radio.isSimulated())
                        .map(Radio::getOwner)
                        .collect(Collectors.toSet())
        );
    }
}
