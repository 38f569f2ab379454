/*
 * Menu action that opens the bulk editor for the current radio selection. It listens to the
 * selected-radios group and disables itself while the group has no members. When run, it gathers
 * four things on the Swing event thread: the selected radios, all access point types, one
 * representative access point type and all antenna types. It then hands them to the JavaFX thread,
 * which builds a MultipleAccessPointsEditModel and shows MultipleAccessPointsEditView; the model
 * and the view share the same radio and antenna lists.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

import org.controlsfx.control.action.Action;

public class EditMultipleAccessPointsAction extends Action {


    private final AccessPointService accessPointService;
    private final WindowContext parent;
    private final CommandHistory commandExecutor;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final AntennaTypeRepository antennaTypeRepository;
    private final SystemSettings settings;

    public EditMultipleAccessPointsAction(AccessPointService accessPointService, WindowContext parent,
                                          CommandHistory commandExecutor,
                                          LengthUnitSetting lengthUnitSelection,
                                          PowerUnitSetting txPowerUnitSelection,
                                          RegulatoryDomainSelection regulatoryDomainSelection,
                                          AntennaTypeRepository antennaTypeRepository,
                                          SystemSettings settings) {
        super(Messages.getString("EditMultipleAPsAction.Text"));

        this.accessPointService = accessPointService;
        this.parent = parent;
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.antennaTypeRepository = antennaTypeRepository;
        this.settings = settings;

        // The listener is registered before the first updateEnabledState call, so the initial
        // state keeps following later selection changes.
        accessPointService.getSelectedRadios().addUpdateListener(createEnabledListener());
        setEventHandler(e -> actionPerformed());
        updateEnabledState();
    }

    /**
     * The count is of radios, not access points. Two radios of a single access point already
     * enable the action, while zero disables it.
     */
    private void updateEnabledState() {
        int selectedCount = accessPointService.getSelectedRadios().listMembers().size();
        setDisabled(selectedCount == 0);
    }

    private UpdateListener createEnabledListener() {
        return () -> updateEnabledState();
    }

    public void actionPerformed() {
        // Service queries run on the Swing event thread. The dialog is built inside the nested
        // Platform.runLater, so on every invocation the data is gathered before any JavaFX work
        // starts.
        SwingUtilities.invokeLater(() -> {
            List<Radio> selectedRadios = accessPointService.getSelectedRadios().listMembers();
            List<AccessPointType> apTypes = accessPointService.streamAccessPointTypes().collect(Collectors.toList());
            // The view gets only this one type: the first one found among the selected radios. It
            // is empty when no selected owner has a vendor model.
            Optional<AccessPointType> apType = findApTypeForSomeSelectedAP(selectedRadios);
            List<AntennaType> accessPointAntennaTypes = antennaTypeRepository.listAll();
            Platform.runLater(() -> {
                MultipleAccessPointsEditModel editModel = new MultipleAccessPointsEditModel(accessPointService, parent,
                    lengthUnitSelection, txPowerUnitSelection, commandExecutor, regulatoryDomainSelection,
                    selectedRadios, apTypes, accessPointAntennaTypes, settings);
                new MultipleAccessPointsEditView(editModel, accessPointService, parent, lengthUnitSelection,
                    txPowerUnitSelection, regulatoryDomainSelection, commandExecutor,
                    selectedRadios, settings, apType, accessPointAntennaTypes).show();
            });
        });
    }

    /**
     * Walks the radios in list order and skips those whose owner has no vendor model. The first
     * type the service knows is returned at once. Example: for [simulated radio with unknown
     * model, measured radio with unknown model], the simulated radio falls through and the created
     * type comes from the second radio. An empty list, or only simulated radios with unknown
     * models, gives Optional.empty.
     */
    private Optional<AccessPointType> findApTypeForSomeSelectedAP(List<? extends Radio> selectedRadios) {
        for (Radio r : selectedRadios) {
            if (r.getOwner().getApVendorModel().isPresent()) {
                Optional<AccessPointType> apType = accessPointService.findAccessPointType(r.getOwner().getApVendorModel());
                if (apType.isPresent()) {
                    return apType;
                }
                // The service does not know this AP type: for measured radios
                // the type is created here on the fly.
                if (!r.isSimulated()) {
                    return AccessPointService.createAccessPointType(r.getOwner().getApVendorModel());
                }
            }
        }
        return Optional.empty();
    }

}
