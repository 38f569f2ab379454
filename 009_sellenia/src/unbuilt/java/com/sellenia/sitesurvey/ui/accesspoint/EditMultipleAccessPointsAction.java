/*
 * Menu action that opens a bulk editor for the radios in the current radio group. A listener on
 * the group keeps the action disabled whenever the group has no members. On trigger it reads the
 * members at that moment and picks an access point type to preselect. It then builds an edit model
 * and view over the same list and antenna types, and shows the view.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.List;
import java.util.Optional;

import org.controlsfx.control.action.Action;

public class EditMultipleAccessPointsAction extends Action {

    private final AccessPointEditor accessPointService;
    private final CommandHistory commandExecutor;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final AntennaTypeRepository antennaTypeRepository;
    private final SystemSettings settings;

    public EditMultipleAccessPointsAction(
            AccessPointEditor accessPointService,
            CommandHistory commandExecutor,
            LengthUnitSetting lengthUnitSelection, PowerUnitSetting txPowerUnitSelection,
            RegulatoryDomainSelection regulatoryDomainSelection,
            AntennaTypeRepository antennaTypeRepository, SystemSettings settings) {
        super(Messages.getString("AccessPointBox.EditSelected"));

        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.antennaTypeRepository = antennaTypeRepository;
        this.settings = settings;
        // Registering the listener before the first updateEnabledState call keeps the disabled
        // flag tracking every later change to the group.
        this.accessPointService.getRadioGroup()
                .addUpdateListener(createEnabledListener());
        setEventHandler(event -> showEdit());

        updateEnabledState();
    }

    private void updateEnabledState() {
        // Disabled exactly when the group has zero members.
        setDisabled(this.accessPointService.getRadioGroup().listMembers().size() == 0);
    }

    private UpdateListener createEnabledListener() {
        return this::updateEnabledState;
    }

    /**
     * The members are read at click time, so the editor reflects the group as it is when opened.
     */
    public void showEdit() {
        List<Radio> accessPoints = this.accessPointService.getRadioGroup().listMembers();
        Optional<AccessPointType> type = findApTypeForSomeSelectedAP(accessPoints);
        var antennaTypes = antennaTypeRepository.listAll();
        MultipleAccessPointsEditModel editModel = new MultipleAccessPointsEditModel(accessPointService, lengthUnitSelection,
                txPowerUnitSelection, commandExecutor, regulatoryDomainSelection, accessPoints, antennaTypes, settings);
        new MultipleAccessPointsEditView(editModel, accessPointService, lengthUnitSelection, txPowerUnitSelection,
                regulatoryDomainSelection, commandExecutor, accessPoints, settings, type, antennaTypes).show();
    }

    /**
     * Returns the first usable type in list order. A radio whose owner has a vendor model returns
     * the type found for that vendor. If none is found, a measured radio returns a type created
     * from the vendor model, while a simulated one is skipped. For [simulated with unknown vendor,
     * measured with unknown vendor] the second radio yields a created type. If no owner has a
     * vendor model, the result is empty.
     */
    private Optional<AccessPointType> findApTypeForSomeSelectedAP(List<? extends Radio> accessPoints) {
        for (Radio accessPoint : accessPoints) {
            if (accessPoint.getOwner().getApVendorModel().isPresent()) {
                Optional<AccessPointType> apType = this.accessPointService.findTypeForVendor(accessPoint.getOwner().getApVendorModel());
                if (apType.isPresent()) {
                    return apType;
                } else {
                    if (!accessPoint.isSimulated()) {
                        return AccessPointEditor.createTypeForVendor(accessPoint.getOwner().getApVendorModel());
                    }
                }
            }
        }
        return Optional.empty();
    }

}
