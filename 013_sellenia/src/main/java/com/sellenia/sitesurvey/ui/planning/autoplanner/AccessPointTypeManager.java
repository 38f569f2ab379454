/*
 * Maintains the autoplanner's list of allowed access point types and keeps its selection in step
 * with the access point service. The constructor filters the service's types, fills the selection,
 * and registers two listeners on the service's type selection. The options listener rebuilds the
 * list and keeps the previous choice where possible. The selection listener marks the list for
 * re-matching when the template access point carries a vendor model. Both listeners set the shared
 * reloadAPTypeList flag, which updateAcessPointTypeSelection reads and clears when it matches the
 * template's first WLAN radio against the list.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AccessPointTypeManager {
    final AccessPointService accessPointService;
    /**
     * Vendor model recorded by the last update that found one; null until then, which forces the
     * first such update to match a type.
     */
    private AccessPointVendorModel previouslySelectedAPVendorModel = null;
    /**
     * Package-visible flag set by both listeners and cleared by updateAcessPointTypeSelection;
     * while it is true, the next update re-matches the type even if the vendor model is unchanged.
     */
    boolean reloadAPTypeList = false;
    private final BaseObjectSelection<AccessPointType> accessPointTypeSelection;

    public AccessPointTypeManager(AccessPointService accessPointService,
                                  BaseObjectSelection<AccessPointType> accessPointTypeSelection, boolean mustBeCalledInJfxThread) {
        this.accessPointService = accessPointService;
        this.accessPointTypeSelection = accessPointTypeSelection;

        final List<AccessPointType> apList = getAccessPointTypes(accessPointService);
        // With no previous choice the initial selection is the first type marked default for auto
        // planning, else the first type, else null when the list is empty.
        accessPointTypeSelection.setOptions(apList, getInitialSelection(apList, null));
        final UpdateListener accessPointOptionsUpdateListener = () -> {
            final Runnable setOptions = () -> {
                // Read before setOptions replaces the list, so the user's choice survives a reload
                // if that type is still allowed.
                AccessPointType previous = accessPointTypeSelection.getSelectedObject();
                final List<AccessPointType> newizedApList = getAccessPointTypes(accessPointService);
                accessPointTypeSelection.setOptions(newizedApList, getInitialSelection(newizedApList, previous));
                reloadAPTypeList = true;
            };

            // When the flag is true the rebuild is posted to the JavaFX thread instead of running
            // on the notifying thread.
            if (mustBeCalledInJfxThread) {
                JavaFXUtil.runLaterInJfxThread(setOptions);
            } else {
                setOptions.run();
            }
        };
        accessPointService.getAccessPointTypeSelection().addOptionsUpdateListener(accessPointOptionsUpdateListener);

        trackPrototypeAccessPointChanges();
    }

    private void trackPrototypeAccessPointChanges() {
        accessPointService.getAccessPointTypeSelection().addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                final AccessPoint prototypeAP = accessPointService.getTemplateAccessPoint();
                // The flag is raised only when the template's first element has an antenna type
                // with a vendor model, since only then can an update match a type.
                if (prototypeAP != null && !prototypeAP.isEmpty() &&
                        prototypeAP.get(0) != null &&
                        prototypeAP.get(0).getAntennaType() != null &&
                        prototypeAP.get(0).getAntennaType().getAccessPointVendorModel() != null) {
                    reloadAPTypeList = true;
                }
            }
        });
    }

    // Keeps only types without directional WLAN antennas and with a radio setup the autoplanner supports.
    private List<AccessPointType> getAccessPointTypes(AccessPointService accessPointService) {
        final Stream<AccessPointType> accessPointTypeStream = accessPointService.streamAccessPointTypes();
        return accessPointTypeStream
                .filter(ap -> ap.radioTypes()
                        .filter(radioType -> radioType.getRadioTechnology().isWlan())
                        .noneMatch(radioType ->
                                radioType.getAllDefaultAntennas()
                                        .values()
                                        .stream()
                                        .anyMatch(AntennaType::isDirectional))
                )
                .filter(ap -> hasRadiosSupportedByAutoplanner(ap.radioTypes()
                        .filter(radioType -> radioType.getRadioTechnology().isWlan())
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    // Supported: a single WLAN radio, or exactly one 2.4 GHz plus one 5 GHz radio.
    private boolean hasRadiosSupportedByAutoplanner(List<RadioType> radioTypes) {
        if (radioTypes.size() == 1) {
            return true;
        } else if (radioTypes.size() == 2) {
            // Two 2.4 GHz radios or two 5 GHz radios leave one flag false and are rejected.
            boolean is2Ghz = false;
            boolean is5Ghz = false;
            for (RadioType radio : radioTypes) {
                if (FrequencyBand.TWO.equals(radio.getFrequencyBand())) {
                    is2Ghz = true;
                }
                if (FrequencyBand.FIVE.equals(radio.getFrequencyBand())) {
                    is5Ghz = true;
                }
            }
            if (is2Ghz && is5Ghz) {
                return true;
            }
        }
        return false;
    }

    private AccessPointType getInitialSelection(List<AccessPointType> apList, AccessPointType previous) {
        // Uses List.contains, so the previous choice is kept only if an equal type is in the new
        // list.
        if (previous != null && apList.contains(previous)) {
            return previous;
        }
        for (AccessPointType apType : apList) {
            if (apType.isDefaultInAutoPlanning()) {
                return apType;
            }
        }
        if (!apList.isEmpty()) {
            return apList.get(0);
        }
        return null;
    }

    /**
     * Returns true only when it changed the selection; repeated calls with a vendor model already
     * seen and no reload pending leave the selection alone.
     */
    public boolean updateAcessPointTypeSelection() {
        boolean updated = false;
        if (accessPointService != null && accessPointService.getTemplateAccessPoint() != null &&
                accessPointService.getTemplateAccessPoint().getRadios() != null &&
                !accessPointService.getTemplateAccessPoint().getRadios().isEmpty()) {
            // Only the template's first radio is examined, and the type is matched through the
            // vendor model of its antenna.
            Radio radio = accessPointService.getTemplateAccessPoint().getRadios().get(0);
            if (radio.isWlanRadio()) {
                SimulatedWifiRadio wlan = (SimulatedWifiRadio) radio;
                if (wlan != null && wlan.getAntennaType() != null &&
                        wlan.getAntennaType().getAccessPointVendorModel() != null) {
                    if (previouslySelectedAPVendorModel == null || reloadAPTypeList) {
                        updated = selectApFromList(wlan.getAntennaType());
                    }
                    // Recorded even when no type matched, so a later call retries only after a
                    // listener sets the reload flag again.
                    previouslySelectedAPVendorModel = wlan.getAntennaType().getAccessPointVendorModel();
                    reloadAPTypeList = false;
                }
            }
        }
        return updated;
    }

    private boolean selectApFromList(AntennaType wlanType) {
        if (wlanType != null && wlanType.getAccessPointVendorModel() != null) {
            if (accessPointTypeSelection.getOptions().size() != 0) {
                // Options are searched in list order and the first one with an equal vendor model
                // wins.
                Optional<AccessPointType> optionalOne = accessPointTypeSelection.getOptions()
                        .stream()
                        .filter(item -> item.getAccessPointVendorModel().equals(wlanType.getAccessPointVendorModel()))
                        .findFirst();
                // Re-selecting the type that is already selected is skipped, so an unchanged
                // selection reports false.
                if (optionalOne.isPresent() && !Objects.equals(optionalOne.get(), accessPointTypeSelection.getSelectedObject())) {
                    accessPointTypeSelection.select(optionalOne.get());
                    return true;
                }
            }
        }
        return false;
    }

    public AccessPointService getAccessPointService() {
        return accessPointService;
    }

    public BaseObjectSelection<AccessPointType> getAccessPointTypeSelection() {
        return accessPointTypeSelection;
    }
}
