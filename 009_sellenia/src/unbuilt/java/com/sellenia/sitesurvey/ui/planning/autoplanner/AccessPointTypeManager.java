/*
 * Keeps an autoplanner access-point type selection in line with the access-point editor. The
 * constructor builds the option list from the editor's type options, keeping only types with no
 * directional WLAN default antenna and at most one WLAN radio type per frequency band. It then
 * registers listeners that rebuild the list or raise a reload flag. updateAccessPointTypeSelection
 * reads the simulated access point's first radio and, on its first successful run or after the
 * flag was raised, selects the first option whose vendor model matches that radio's antenna.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.util.Counter;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class AccessPointTypeManager {

    /**
     * Only tested against null. Once set by a successful update, later updates reselect only when
     * reloadAPTypeList is true.
     */
    private AccessPointVendorModel previouslySelectedAPVendorModel = null;
    /**
     * Raised by both listeners and cleared at the end of every update that passes the radio
     * checks.
     */
    boolean reloadAPTypeList = false;
    final AccessPointEditor accessPointService;
    private final BaseObjectSelection<AccessPointType> accessPointTypeSelection;

    public AccessPointTypeManager(AccessPointEditor accessPointService,
                                  BaseObjectSelection<AccessPointType> accessPointTypeSelection,
                                  boolean supportsMeasuredCoverageReduction) {
        this.accessPointService = accessPointService;
        this.accessPointTypeSelection = accessPointTypeSelection;

        List<AccessPointType> accessPointTypes = getAccessPointTypes(accessPointService);
        accessPointTypeSelection.setOptions(accessPointTypes, getInitialSelection(accessPointTypes, null));

        // Rebuilding keeps the previous selection when it is still in the new list and raises the
        // reload flag, so the next update matches the type to the simulated radio again.
        UpdateListener apTypesListener = () -> {
            Runnable setAccessPointTypes = () -> {
                AccessPointType previousSelection = accessPointTypeSelection.getSelectedObject();
                List<AccessPointType> newAccessPointTypes = getAccessPointTypes(accessPointService);
                accessPointTypeSelection.setOptions(newAccessPointTypes, getInitialSelection(newAccessPointTypes, previousSelection));
                reloadAPTypeList = true;
            };
            // With measured coverage reduction the rebuild is deferred to the JavaFX thread;
            // otherwise it runs right away on the thread that fired the update.
            if (supportsMeasuredCoverageReduction) {
                JavaFXUtil.runLaterInJfxThread(setAccessPointTypes);
            } else {
                setAccessPointTypes.run();
            }
        };

        accessPointService.getAccessPointTypeSelection().addOptionsUpdateListener(apTypesListener);
        trackPrototypeAccessPointChanges();
    }

    private void trackPrototypeAccessPointChanges() {
        accessPointService.getAccessPointTypeSelection().addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                AccessPoint simulatedAP = accessPointService.getSimulatedAccessPoint();
                // The flag is raised only when the simulated access point's first element has an
                // antenna type with a vendor model; otherwise this selection change is ignored.
                if (simulatedAP == null || simulatedAP.isEmpty() ||
                        simulatedAP.get(0) == null ||
                        simulatedAP.get(0).getAntennaType() == null ||
                        simulatedAP.get(0).getAntennaType().getAccessPointVendorModel() == null
                ) {
                    return;
                }
                reloadAPTypeList = true;
            }
        });
    }

    private List<AccessPointType> getAccessPointTypes(AccessPointEditor accessPointService) {
        // The first filter drops types where any WLAN radio type has a directional default
        // antenna. The second keeps only types whose WLAN radio types pass the band check below.
        return accessPointService.getTypeOptions()
                .filter(t -> t.radioTypes()
                        .filter(r -> r.getRadioTechnology().isWlan())
                        .noneMatch(r -> r.getAllDefaultAntennas()
                                .values().stream().anyMatch(AntennaType::isDirectional)
                        )
                )
                .filter(t -> hasRadiosSupportedByAutoplanner(t
                        .radioTypes()
                        .filter(r -> r.getRadioTechnology().isWlan())
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    private boolean hasRadiosSupportedByAutoplanner(List<RadioType> radioType) {
        // A type with no WLAN radio types is rejected.
        if (radioType.isEmpty()) {
            return false;
        }

        Map<FrequencyBand, Counter> frequencyBandCount = new HashMap<>();
        for (RadioType rt : radioType) {
            Counter counter = frequencyBandCount.computeIfAbsent(rt.getFrequencyBand(), frequencyBand -> new Counter());
            counter.update(1);
        }

        for (Map.Entry<FrequencyBand, Counter> x : frequencyBandCount.entrySet()) {
            // Each band must occur exactly once. For example, one radio type in band A and one in
            // band B passes, while two radio types in band A give a count of 2 and reject the
            // type.
            if (x.getValue().getValue() != 1) {
                return false;
            }
        }

        return true;
    }

    private AccessPointType getInitialSelection(List<AccessPointType> accessPointTypes, AccessPointType previousSelection) {
        if (previousSelection != null) {
            // Preference order: the previous selection if it is still listed, then the first type
            // flagged as default for auto planning, then the first type in the list. An empty list
            // gives null.
            if (accessPointTypes.contains(previousSelection)) {
                return previousSelection;
            }
        }

        for (AccessPointType it : accessPointTypes) {
            if (it.isDefaultInAutoPlanning()) {
                return it;
            }
        }

        if (!accessPointTypes.isEmpty()) {
            return accessPointTypes.get(0);
        }

        return null;
    }

    public boolean updateAccessPointTypeSelection() {
        if (accessPointService == null ||
                accessPointService.getSimulatedAccessPoint() == null ||
                accessPointService.getSimulatedAccessPoint().getRadios() == null ||
                accessPointService.getSimulatedAccessPoint().getRadios().isEmpty()
        ) {
            return false;
        }

        // Only the first radio is considered, and it must be a WLAN radio
        Radio radio = accessPointService.getSimulatedAccessPoint().getRadios().get(0);
        if (radio == null || !radio.isWlanRadio()) {
            return false;
        }

        SimulatedWifiRadio simulatedWifiRadio = (SimulatedWifiRadio) radio;
        if (simulatedWifiRadio.getAntennaType() == null ||
                simulatedWifiRadio.getAntennaType().getAccessPointVendorModel() == null
        ) {
            return false;
        }

        boolean updated = false;
        // Reselection happens on the first successful call or when a listener raised the reload
        // flag; a vendor-model change alone does not trigger it.
        if (previouslySelectedAPVendorModel == null || reloadAPTypeList) {
            updated = selectApFromList(simulatedWifiRadio.getAntennaType());
        }

        // The vendor model and the cleared flag are recorded even when no selection changed.
        previouslySelectedAPVendorModel = simulatedWifiRadio.getAntennaType().getAccessPointVendorModel();
        reloadAPTypeList = false;
        return updated;
    }

    private boolean selectApFromList(AntennaType antennaType) {
        if (antennaType == null || antennaType.getAccessPointVendorModel() == null ||
                accessPointTypeSelection.getOptions().size() == 0
        ) {
            return false;
        }

        Optional<AccessPointType> firstApModelWithMatchingName = accessPointTypeSelection.getOptions()
                .stream().filter(vm -> vm.getAccessPointVendorModel()
                        .equals(antennaType.getAccessPointVendorModel()))
                .findFirst();

        // Returns true only when the matching option differs from the current selection; an
        // existing match or no match leaves the selection as it is.
        if (firstApModelWithMatchingName.isPresent() && !Objects.equals(
                firstApModelWithMatchingName.get(),
                accessPointTypeSelection.getSelectedObject())
        ) {
            accessPointTypeSelection.select(firstApModelWithMatchingName.get());
            return true;
        }

        return false;
    }

    public AccessPointEditor getAccessPointService() {
        return accessPointService;
    }

    public BaseObjectSelection<AccessPointType> getAccessPointTypeSelection() {
        return accessPointTypeSelection;
    }
}
