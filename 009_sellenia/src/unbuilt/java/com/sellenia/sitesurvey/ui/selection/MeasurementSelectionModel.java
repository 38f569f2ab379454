/*
 * Builds the measurement filters offered to the user, tracks the active one, and applies it to the
 * access point editor, the survey manager and the radio group. A project type is derived from the
 * radios: simulated when all are simulated, measured when none are, hybrid otherwise. That type
 * decides which options getSelections returns. Listeners on survey groups, access points and the
 * favorite-network tracker refresh the options and sometimes switch the active filter. After
 * construction, select is the only method here that replaces the proxy's delegate. While
 * suspendSelectionUpdates is true, the project type and the automatic filter switches on access
 * point additions are frozen.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.ApColor;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.survey.SurveyGroup;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AllMeasuredSelection;
import com.sellenia.support.AllSimulatedSelection;
import com.sellenia.support.AllowAllSelection;
import com.sellenia.support.FavoriteSsidTracker;
import com.sellenia.support.LabelSelection;
import com.sellenia.support.MeasurementSelection;
import com.sellenia.support.MeasurementSpecifications;
import com.sellenia.support.MultiColorSelection;
import com.sellenia.support.MyNetworksSelection;
import com.sellenia.support.NotMyAccessPointSelection;
import com.sellenia.support.OverridableDataSourcePredicates;
import com.sellenia.support.SsidSelection;
import com.sellenia.support.SurveyGroupSelection;
import com.sellenia.support.SurveyManager;
import com.sellenia.wifi.Network;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MeasurementSelectionModel
        implements SurveyRecordingListener, MeasurementSelectionOptions {

    /**
     * Header texts are resolved once from the message bundle and used as LabelSelection entries
     * that separate groups in the option list.
     */
    public static final String NOT_MY_NETWORK_SELECTION_HEADER_TEXT = Messages.getString("NotMyNetworksSelection.header");
    public static final String MY_NETWORK_SELECTION_HEADER_TEXT = Messages.getString("MyNetworksSelection.header");
    public static final String COLOR_SELECTION_HEADER_TEXT = Messages.getString("ColorSelection.header");

    /**
     * The "all" filter offered in hybrid projects and chosen after a survey in any project that is
     * not measured.
     */
    final MeasurementSelection allowAllMeasurementSelection;

    private final MeasurementSelection notMyAccessPointSelection;
    /**
     * Its delegate is the active filter; isSelected and getCurrentApSpecification both read it.
     */
    private final OverridableDataSourcePredicates activeMeasurementSelectionProxy;
    private final MeasurementSelection selectedAccessPointsSelection;
    /**
     * Fired when the active selection changes (select, toggleMyNetworkSelection); the separate
     * support below fires when the set of available options may have changed.
     */
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final UpdateSupport optionsUpdatedUpdateSupport =
            new UpdateSupport();

    private final MeasurementSelection myAccessPointSelection;
    private final MeasurementSelection allMeasuredMeasurementSelection;
    final MeasurementSelection allSimulatedMeasurementSelection;

    private final MultiColorSelection multiColorSelection;
    private final AccessPointEditor accessPointService;
    private final SurveyManager surveyService;
    private final MeasurementSpecifications surveyGroupService;
    private final FavoriteSsidTracker myNetworkService;

    /**
     * SSID filters keyed by SSID and rebuilt by updateFromNetworks. Entries for SSIDs that still
     * exist are reused, so they keep the same instance across refreshes.
     */
    private final Map<String, SsidSelection> ssidMeasurementSelectionBySsid =
            new HashMap<>();

    /**
     * SIMULATED also covers a project with no radios at all, because allMatch on an empty stream
     * is true in updateOptions.
     */
    enum ProjectType {
        SIMULATED, MEASURED, HYBRID
    }

    /**
     * Options are refreshed first because selectFilterAfterSurvey reads the currentProjectType
     * that updateOptions may change.
     */
    @Override
    public void surveySaved() {
        updateOptions();
        selectFilterAfterSurvey();
    }

    public MultiColorSelection getMultiColorSelection() {
        return multiColorSelection;
    }

    /**
     * Starts as SIMULATED, matching the all-simulated filter the constructor makes active.
     */
    ProjectType currentProjectType = ProjectType.SIMULATED;

    /**
     * While true, setCurrProjectType ignores changes and adding access points does not switch the
     * active filter.
     */
    boolean suspendSelectionUpdates;

    /**
     * Neither updateOptions nor updateFromNetworks is called here, so the project type stays
     * SIMULATED and the SSID map stays empty until one of the registered listeners or another
     * caller runs them.
     */
    public MeasurementSelectionModel(final OverridableDataSourcePredicates activeMeasurementSelectionProxy,
                                     Specification<AccessPointMeasurement> forMeasured,
                                     Specification<BleDeviceMeasurement> forMeasuredBle,
                                     final MeasurementSelection selectedAccessPointsSelection,
                                     final AccessPointEditor accessPointEditor, final SurveyManager surveyService,
                                     final MeasurementSpecifications surveyGroupService) {

        this.activeMeasurementSelectionProxy = activeMeasurementSelectionProxy;
        this.surveyService = surveyService;
        this.surveyGroupService = surveyGroupService;

        myAccessPointSelection =
                new MyNetworksSelection(forMeasured, forMeasuredBle);
        allowAllMeasurementSelection = new AllowAllSelection(
                surveyGroupService.getAccessPointSpecification(), surveyGroupService.getBleSpecification());
        this.selectedAccessPointsSelection = selectedAccessPointsSelection;

        // Takes myAccessPointSelection, so it must be built after it.
        notMyAccessPointSelection = new NotMyAccessPointSelection(
                surveyGroupService.getAccessPointSpecification(), surveyGroupService.getBleSpecification(), myAccessPointSelection);

        allMeasuredMeasurementSelection =
                new AllMeasuredSelection(surveyGroupService.getAccessPointSpecification(), FixedBooleanSpecification.alwaysMatch());
        allSimulatedMeasurementSelection = AllSimulatedSelection.INSTANCE;
        multiColorSelection = new MultiColorSelection(accessPointEditor);

        // Set directly rather than through select, so no repository filter is applied and no
        // selection update is fired at construction.
        activeMeasurementSelectionProxy.setDelegate(allSimulatedMeasurementSelection);
        accessPointService = accessPointEditor;
        myNetworkService = accessPointEditor.getNetworkFilter();
        // Any change to favorite networks rebuilds the SSID filters and reapplies the active
        // filter.
        myNetworkService.getUpdateSupport()
                .addUpdateListener(this::updateFromNetworks);
        // Every survey group change only refreshes the options, since survey groups appear as
        // entries in collectSurveyGroupOptions.
        surveyService.getSurveyGroupRepository()
                .addListener(new BaseRepositoryListener<SurveyGroup>() {
                    @Override
                    public void elementAdded(SurveyGroup element) {
                        updateOptions();
                    }

                    public void elementsAdded(List<SurveyGroup> elements) {
                        updateOptions();
                    }

                    @Override
                    public void elementUpdated(SurveyGroup element,
                                               String propertyName) {
                        updateOptions();
                    }

                    @Override
                    public void elementsUpdated(List<SurveyGroup> elements,
                                                String propertyName) {
                        updateOptions();
                    }

                    @Override
                    public void elementRemoved(SurveyGroup element) {
                        updateOptions();
                    }

                    public void elementsRemoved(List<SurveyGroup> elements) {
                        updateOptions();
                    }
                });

        accessPointEditor.getAccessPointRepository()
                .addListener(new RepositoryListener<AccessPoint>() {
                    @Override
                    public void elementAdded(AccessPoint element) {
                        // Options are refreshed only when the new access point can move the
                        // project out of its current type.
                        boolean shouldUpdateOptions = handleElementAdded(element);
                        if (shouldUpdateOptions)
                            updateOptions();
                        if (!suspendSelectionUpdates) {
                            // A new access point with simulated radios that the active filter
                            // would hide forces a wider filter: allow-all in hybrid projects,
                            // otherwise all-simulated. An access point with no simulated radios
                            // falls back to the post-survey default. currentProjectType here
                            // already reflects the updateOptions call above.
                            if (element.hasSimulatedRadios()) {
                                if (!getCurrentApSpecification().matches(element)) {
                                    select(currentProjectType
                                            .equals(ProjectType.HYBRID)
                                                    ? allowAllMeasurementSelection
                                                    : allSimulatedMeasurementSelection);
                                }
                            } else {
                                selectFilterAfterSurvey();
                            }
                        }
                    }

                    // The scan stops at the first element that could change the project type.
                    // Unlike the single-element case, any added element the active filter rejects
                    // switches to allow-all, whatever the project type.
                    public void elementsAdded(List<AccessPoint> elements) {
                        boolean shouldUpdateOptions = false;
                        for (AccessPoint element : elements) {
                            shouldUpdateOptions = handleElementAdded(element);
                            if (shouldUpdateOptions) {
                                break;
                            }
                        }
                        if (shouldUpdateOptions) {
                            updateOptions();
                        }
                        if (!suspendSelectionUpdates) {
                            final Specification<AccessPoint> currentApSpecification = getCurrentApSpecification();
                            if(elements.stream().anyMatch(element -> !currentApSpecification.matches(element))) {
                                select(allowAllMeasurementSelection);
                            }
                        }
                    }

                    // Combines the active filter's radio and BLE specifications through the access
                    // point editor into one access point test.
                    private Specification<AccessPoint> getCurrentApSpecification() {
                        final var currentSelection = activeMeasurementSelectionProxy.getDelegate();
                        return accessPointService.combineFilters(currentSelection.getRadioSpecification(),
                                currentSelection.getBleSpecification());
                    }

                    // For example, in a SIMULATED project an access point with one measured Wi-Fi
                    // radio gives true. In a MEASURED project an access point with only simulated
                    // radios gives true. In a HYBRID project it is always false.
                    private boolean handleElementAdded(AccessPoint element) {
                        return (isCurrentProjectType(ProjectType.SIMULATED)
                                && !element.getMeasuredWifiRadios().isEmpty()
                        || isCurrentProjectType(ProjectType.MEASURED)
                                && element.hasOnlySimulatedRadios());
                    }

                    @Override
                    public void elementRemoved(AccessPoint element) {
                        updateOptions();
                    }

                    public void elementsRemoved(List<AccessPoint> elements) {
                        updateOptions();
                    }

                    @Override
                    public void elementUpdated(AccessPoint element,
                                               String propertyName) {
                        boolean shouldUpdateOptions =
                                handleElementUpdated(element, propertyName);
                        if (shouldUpdateOptions)
                            updateOptions();
                    }

                    @Override
                    public void elementsUpdated(List<AccessPoint> elements,
                                                String propertyName) {
                        boolean shouldUpdateOptions = false;
                        for (AccessPoint element : elements) {
                            shouldUpdateOptions =
                                    handleElementUpdated(element, propertyName);
                            if (shouldUpdateOptions)
                                break;
                        }

                        if (shouldUpdateOptions)
                            updateOptions();
                    }

                    private boolean handleElementUpdated(AccessPoint element,
                                                         String propertyName) {
                        // A colour change always refreshes the options, because the colour entries
                        // come from access point colours. A hybrid project refreshes on any
                        // update. A simulated project refreshes when the element has measured
                        // Wi-Fi radios, and a measured project when it has none.
                        return ("apColor".equals(propertyName)
                                || isCurrentProjectType(ProjectType.HYBRID)
                                || (isCurrentProjectType(ProjectType.SIMULATED)
                                && !element.getMeasuredWifiRadios()
                                .isEmpty())
                                || (isCurrentProjectType(ProjectType.MEASURED)
                                && element.getMeasuredWifiRadios()
                                .isEmpty()));
                    }

                });
    }

    /**
     * Measured projects default to all-measured, and simulated or hybrid projects default to
     * allow-all.
     */
    void selectFilterAfterSurvey() {
        if (currentProjectType == ProjectType.MEASURED) {
            select(allMeasuredMeasurementSelection);
        } else {
            select(allowAllMeasurementSelection);
        }
    }

    @SuppressWarnings("unused")
    private boolean isSimulatedMeasurementSelection(MeasurementSelection selection) {
        return selection == allowAllMeasurementSelection
                || selection == allSimulatedMeasurementSelection
                || selection == myAccessPointSelection
        ;
    }

    /**
     * Reapplies the current filter to the editor and the survey manager without replacing it or
     * firing a selection update.
     */
    public void refreshProxies() {
        updateRepositoryFilter(activeMeasurementSelectionProxy.getDelegate());
    }

    @Override
    public void recordingStarted() {
    }

    @Override
    public void recordingStopped() {
    }

    /**
     * Rebuilds the SSID filter map from the current networks. For example, with a cached map of
     * {A, B} and networks {B, C}, B's filter is reused, C gets a new one, and A is dropped by the
     * clear below.
     */
    private void updateFromNetworks() {
        Set<Network> networks = myNetworkService.getNetworks();
        Map<String, SsidSelection> networkSpecBySsid = new HashMap<>();
        for (Network network : networks) {
            String ssid = network.getSsid();
            SsidSelection measurementSelection =
                    ssidMeasurementSelectionBySsid.remove(ssid);
            if (measurementSelection == null) {
                measurementSelection =
                        createSsidMeasurementSelectionForNetwork(network);
            }
            networkSpecBySsid.put(ssid, measurementSelection);
        }

        ssidMeasurementSelectionBySsid.clear();
        ssidMeasurementSelectionBySsid.putAll(networkSpecBySsid);
        // Options listeners are told before the active filter is reapplied.
        optionsUpdatedUpdateSupport.stateUpdated();
        refreshProxies();
    }

    boolean isCurrentProjectType(ProjectType projectType) {
        return projectType.equals(currentProjectType);
    }

    /**
     * The options update fires even when the type is unchanged or suspended, because colours,
     * SSIDs or survey groups may still have changed.
     */
    void updateOptions() {
        if (accessPointService.getAllRadios().stream().allMatch(Radio::isSimulated)) {
            setCurrProjectType(ProjectType.SIMULATED);
        } else if (accessPointService.getAllRadios().stream().noneMatch(Radio::isSimulated)) {
            setCurrProjectType(ProjectType.MEASURED);
        } else {
            setCurrProjectType(ProjectType.HYBRID);
        }
        optionsUpdatedUpdateSupport.stateUpdated();
    }

    /**
     * Changes are ignored while selection updates are suspended, so planWithSimulated must set the
     * type before suspending.
     */
    private void setCurrProjectType(final ProjectType currProjectType) {
        if (!suspendSelectionUpdates) {
            if(!currentProjectType.equals(currProjectType)) {
                currentProjectType = currProjectType;
            }
        }
    }

    /**
     * For example, a SIMULATED project with coloured access points gives [all-simulated, colour
     * header, multi-colour]; with no colours it gives only [all-simulated].
     */
    public List<MeasurementSelection> getSelections() {
        final List<MeasurementSelection> options = new ArrayList<>();
        switch (currentProjectType) {
            case SIMULATED:
                options.add(allSimulatedMeasurementSelection);
                options.addAll(createColorSelection());
                break;
            case MEASURED:
                options.addAll(collectMeasuredProjectOptions());
                break;
            case HYBRID:
                options.add(allowAllMeasurementSelection);
                options.add(allSimulatedMeasurementSelection);
                options.addAll(collectMeasuredProjectOptions());
                break;
        }
        return options;
    }

    /**
     * Collects the distinct colours of all access points by looking up each hex value in
     * ApColor.HEX_TO_APCOLOR. Each time options are built, every colour present is passed to the
     * shared multiColorSelection. The header and entry are added only when some access point has a
     * colour.
     */
    private List<MeasurementSelection> createColorSelection() {
        Set<ApColor> colorsInProject = accessPointService
                .listAccessPoints().stream()
                .filter(ap -> ap.getColor().isPresent())
                .map(ap -> ApColor.HEX_TO_APCOLOR
                        .get(ap.getColor().get()))
                .collect(Collectors.toSet());
        List<MeasurementSelection> selections = new ArrayList<>();
        if (!colorsInProject.isEmpty()) {
            multiColorSelection.selectColors(colorsInProject);
            selections.add(new LabelSelection(COLOR_SELECTION_HEADER_TEXT));
            selections.add(multiColorSelection);
        }
        return selections;
    }

    /**
     * Sorts the unknown-SSID entry after all others and orders the rest by display text with the
     * default-locale Collator.
     */
    private static Comparator<SsidSelection> ssidBasedMeasurementSelectionComparator() {
        return (first, second) -> {
            if (first.toString().equals(
                    SsidSelection.UNKNOWN_SSID_PRESENTATION)) {
                return 1;
            } else if (second.toString().equals(
                    SsidSelection.UNKNOWN_SSID_PRESENTATION)) {
                return -1;
            }
            return Collator.getInstance().compare(first.toString(),
                    second.toString());
        };
    }

    /**
     * The order is all-measured, my, not-my, then the colour entries, then favorite SSIDs under
     * their header, then survey groups, then the other SSIDs under their header.
     */
    private List<MeasurementSelection> collectMeasuredProjectOptions() {
        List<MeasurementSelection> selections = new ArrayList<>(
                Arrays.asList(allMeasuredMeasurementSelection,
                        myAccessPointSelection,
                        notMyAccessPointSelection));
        selections.addAll(createColorSelection());

        List<SsidSelection> myNetworkSelections = new ArrayList<>();
        List<SsidSelection> otherNetworkSelections = new ArrayList<>();
        for (SsidSelection sms : ssidMeasurementSelectionBySsid.values()) {
            // The unknown-SSID entry is checked against the favorites as the empty string, not by
            // its display text.
            String ssidPresented =
                    sms.getSsid().equals(SsidSelection.UNKNOWN_SSID_PRESENTATION)
                            ? "" : sms.getSsid();
            if (myNetworkService.isFavoriteSsid(ssidPresented)) {
                myNetworkSelections.add(sms);
            } else {
                otherNetworkSelections.add(sms);
            }
        }
        Comparator<SsidSelection> comparator =
                ssidBasedMeasurementSelectionComparator();
        myNetworkSelections.sort(comparator);
        if (!myNetworkSelections.isEmpty()) {
            selections.add(
                    new LabelSelection(MY_NETWORK_SELECTION_HEADER_TEXT));
            selections.addAll(myNetworkSelections);
        }
        selections.addAll(collectSurveyGroupOptions());

        otherNetworkSelections.sort(comparator);

        if (!otherNetworkSelections.isEmpty()) {
            selections.add(new LabelSelection(
                    NOT_MY_NETWORK_SELECTION_HEADER_TEXT));
            selections.addAll(otherNetworkSelections);
        }
        return selections;
    }

    /**
     * The header is added only when the survey group repository is not empty, and each group gets
     * its own entry in stream order.
     */
    private List<MeasurementSelection> collectSurveyGroupOptions() {
        List<MeasurementSelection> selections = new ArrayList<>();
        if (!surveyService.getSurveyGroupRepository().isEmpty()) {
            selections.add(new LabelSelection(Messages.getString("SurveyGroups.header")));
            surveyService.getSurveyGroupRepository().stream()
                    .forEach(surveyGroup -> {
                        selections.add(new SurveyGroupSelection(surveyGroup));
                    });
        }
        return selections;
    }

    /**
     * Networks that are not known, or that have an empty SSID, share one display label. Their
     * measurement test matches measurements with an empty SSID that the all-simulated filter
     * rejects. Other networks get a plain filter for their SSID.
     */
    private SsidSelection createSsidMeasurementSelectionForNetwork(
            Network network) {
        if (!network.isKnown() || network.getSsid().isEmpty()) {
            return new SsidSelection(surveyGroupService,
                    SsidSelection.UNKNOWN_SSID_PRESENTATION) {

                @Override
                public Specification<AccessPointMeasurement> getApmSpecification() {
                    return apMeasurement -> {
                        Network measuredNetwork = apMeasurement.getNetwork();
                        return measuredNetwork.getSsid().isEmpty() && !allSimulatedMeasurementSelection
                                .getApmSpecification().matches(apMeasurement);
                    };
                }

            };
        }
        return new SsidSelection(surveyGroupService, network.getSsid());
    }

    @Override
    public MeasurementSelection getMyAccessPointSelection() {
        return myAccessPointSelection;
    }

    @Override
    public MeasurementSelection getNotMyAccessPointSelection() {
        return notMyAccessPointSelection;
    }

    @Override
    public MeasurementSelection getSelectedAccessPointsSelection() {
        return selectedAccessPointsSelection;
    }

    /**
     * Does nothing if the filter equals the active one. Otherwise it filters the editor and
     * surveys, swaps the proxy's delegate, and prunes the radio group to radios that pass the new
     * filter (group {r1, r2} where only r1 passes becomes {r1}). Only then are the selection
     * listeners notified.
     */
    public void select(MeasurementSelection newMeasurementSelection) {
        if (isSelected(newMeasurementSelection)) {
            return;
        }
        updateRepositoryFilter(newMeasurementSelection);
        activeMeasurementSelectionProxy.setDelegate(newMeasurementSelection);
        Set<Radio> radios = accessPointService.getRadioGroup().members()
                .filter(radio -> newMeasurementSelection.radioPredicate()
                        .test(radio))
                .collect(Collectors.toSet());
        accessPointService.replaceRadioGroup(radios);
        updateSupport.stateUpdated();
    }

    private void updateRepositoryFilter(
            MeasurementSelection newMeasurementSelection) {
        accessPointService.applyFilter(newMeasurementSelection);
        surveyService
                .setSurveyFilter(newMeasurementSelection.getSurveySpecification());
    }

    public void addSelectionUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    @Override
    public MeasurementSelection getAllMeasurementsSelection() {
        return allowAllMeasurementSelection;
    }

    /**
     * Compared with equals against the proxy's current delegate.
     */
    public boolean isSelected(MeasurementSelection particularDataSelection) {
        return activeMeasurementSelectionProxy.getDelegate()
                .equals(particularDataSelection);
    }

    public OverridableDataSourcePredicates getActiveMeasurementSelectionProxy() {
        return activeMeasurementSelectionProxy;
    }

    public void addOptionsUpdatedListener(UpdateListener listener) {
        optionsUpdatedUpdateSupport.addUpdateListener(listener);
    }

    /**
     * The my and not-my filters depend on the favorite SSIDs, so they are reapplied when either is
     * active. All three notifications fire whether or not the filter was reapplied.
     */
    public void toggleMyNetworkSelection(String ssid) {
        myNetworkService.toggleFavoriteSsid(ssid);
        boolean currentSelectionNeedsUpdate =
                isSelected(myAccessPointSelection)
                        || isSelected(notMyAccessPointSelection);
        if (currentSelectionNeedsUpdate) {
            updateRepositoryFilter(
                    activeMeasurementSelectionProxy.getDelegate());
        }
        optionsUpdatedUpdateSupport.stateUpdated();
        updateSupport.stateUpdated();
        activeMeasurementSelectionProxy.notifyStateUpdated();
    }

    public boolean isMyNetwork(String ssid) {
        return myNetworkService.isFavoriteSsid(ssid);
    }

    public UpdateSupport getSelectionUpdateSupport() {
        return updateSupport;
    }

    public MeasurementSelection getAllSimulatedMeasurementSelection() {
        return allSimulatedMeasurementSelection;
    }

    /**
     * A measured project is moved to hybrid before suspending, because setCurrProjectType ignores
     * changes once suspended. Selection updates then stay frozen until planningFinished clears
     * them.
     */
    public void planWithSimulated() {
        if (!ProjectType.HYBRID.equals(currentProjectType) && !ProjectType.SIMULATED.equals(currentProjectType)) {
            setCurrProjectType(ProjectType.HYBRID);
            optionsUpdatedUpdateSupport.stateUpdated();
        }
        suspendSelectionUpdates(true);
        select(allSimulatedMeasurementSelection);
    }

    public void planningFinished() {
        suspendSelectionUpdates(false);
    }

    public void suspendSelectionUpdates(boolean suspendSelectionUpdates) {
        this.suspendSelectionUpdates = suspendSelectionUpdates;
    }
}
