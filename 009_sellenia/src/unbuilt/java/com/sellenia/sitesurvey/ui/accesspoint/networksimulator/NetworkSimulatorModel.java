/*
 * Builds the data behind the network simulator page: the eligible measured access points, the
 * surveys on their maps, and one transition unit per access point vendor model. The constructor
 * collects access points and surveys and checks the multi-floor layout. initialize() must then run
 * before the unit list is read, because it fills that list. initialize() also seeds two MAC index
 * counters from simulator MACs already present in the repository. The view controller reads the
 * units and the settings properties and writes user choices back through the setters.
 */
package com.sellenia.sitesurvey.ui.accesspoint.networksimulator;

import com.sellenia.sitesurvey.model.accesspoint.AbstractSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.physics.Length;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.MeasurementSpecifications;
import com.sellenia.support.ObservableValue2;
import com.sellenia.support.ValueHolder;
import com.sellenia.support.FloorManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class NetworkSimulatorModel {
    /**
     * Bounds of one MAC octet; incrementCounters wraps each index back to 0 once it passes the
     * maximum.
     */
    public static final int OCTET_MAXIMUM_VALUE_INTEGER = 255;
    public static final int OCTET_MINIMUM_VALUE_INTEGER = 0;

    private final AccessPointEditor accessPointService;
    private final MeasurementSpecifications surveyGroupService;

    private final Collection<AccessPoint> accessPoints;
    private final Collection<Survey> surveys;
    private final List<AccessPointTransitionUnitModel> transitionUnitModels;

    private final BooleanProperty transitionsPossibleProperty = new SimpleBooleanProperty();
    private final BooleanProperty useAutomaticHeightProperty = new SimpleBooleanProperty(true);
    private final ValueHolder<Length> defaultAccessPointHeightProperty = new ObservableValue2<>(AbstractSimulatedRadio.DEFAULT_ANTENNA_HEIGHT);
    private final ObjectProperty<ChannelBandwidth> channelBandwidthProperty = new SimpleObjectProperty<>(ChannelBandwidth.BW_80);

    /**
     * Starts at -1 so that, when no simulator MAC exists yet, the single increment in
     * initializeMacIndices yields primary 0 and secondary 0.
     */
    private final AtomicInteger nextPrimaryMacIndex = new AtomicInteger(-1);
    private final AtomicInteger nextSecondaryMacIndex = new AtomicInteger(0);

    /**
     * Fixed at construction; later map or floor changes are not reflected.
     */
    private final boolean threeDeeValid;

    public NetworkSimulatorModel(AccessPointEditor accessPointService,
                                 FloorManager floorManager,
                                 MapRepository mapRepository,
                                 SurveyRepository surveyRepository,
                                 MeasurementSpecifications surveyGroupService) {
        this.accessPointService = accessPointService;
        this.surveyGroupService = surveyGroupService;

        this.transitionUnitModels = new ArrayList<>();
        // The surveys below depend on this list, so it must be built first.
        this.accessPoints = filterRelevantAccessPoints(accessPointService, surveyGroupService);

        // A Set, so several access points on one map count that map once.
        Set<Map> maps = accessPoints
                .stream()
                .map(accessPoint -> accessPoint.getPosition().getMap())
                .collect(Collectors.toSet());

        // A survey is kept if it lies on at least one of those maps, is not generated, and has
        // only sidekick tracks.
        surveys = surveyRepository
                .stream()
                .filter(survey -> maps.stream().anyMatch(survey::isOnMap))
                .filter(survey -> !survey.isGenerated() && survey.hasOnlySidekickTracks())
                .collect(Collectors.toList());

        threeDeeValid = validateThreeDee(floorManager, mapRepository);
    }

    /**
     * A single map always passes. Otherwise every map needs a building with a valid floor model;
     * one failing map makes the result false. An empty repository also returns true, because the
     * loop never runs.
     */
    private static boolean validateThreeDee(FloorManager floorManager, MapRepository mapRepository) {
        if (mapRepository.size() == 1) {
            return true;
        }

        for (Map map : mapRepository.listAll()) {
            Building building = floorManager.getBuildingForMap(map);

            if (building == null) {
                return false;
            }

            if (!floorManager.getBuildingFloorModel(building).isValid()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps an access point only if it has no simulated radios and is not Bluetooth. Its position
     * must be known, it must not be hidden, and it needs at least one measurement matching the
     * editor's current measurement filter. Any access point with even one simulator-generated
     * measurement is left out, so earlier simulator output is not fed back in.
     */
    private static Collection<AccessPoint> filterRelevantAccessPoints(AccessPointEditor accessPointService, MeasurementSpecifications surveyGroupService) {
        return accessPointService.getAccessPointRepository()
                .listAll()
                .stream()
                .filter(accessPoint -> !accessPoint.hasSimulatedRadios())
                .filter(accessPoint -> !accessPoint.isBluetooth())
                .filter(accessPoint -> !accessPoint.getPosition().isUnknown())
                .filter(accessPoint -> accessPoint.containsMatchingMeasurements(accessPointService.getMeasurementFilter()))
                .filter(accessPoint -> !accessPoint.isHiddenAccessPoint())
                .filter(accessPoint -> !accessPoint.containsMatchingMeasurements(measurement -> isNetworkSimulatorGenerated(measurement, surveyGroupService)))
                .collect(Collectors.toList());
    }

    /**
     * Order matters: the MAC counters are set before any unit is created. Calling this again would
     * add a second set of units to the same list.
     */
    public void initialize() {
        initializeMacIndices();

        // groupingBy yields a HashMap, so the order of units, and therefore of rows in the view,
        // is not defined.
        accessPoints.stream()
                .collect(Collectors.groupingBy(AccessPoint::getApVendorModel))
                .forEach((currentApModel, accessPoints) -> transitionUnitModels.add(new AccessPointTransitionUnitModel(accessPointService, currentApModel, accessPoints)));

        // Re-evaluates whenever any unit's valid-transition binding changes; it is true while at
        // least one unit is suitable. With no units, the dependency array is empty and the value
        // stays false.
        BooleanBinding transitionUnitsSuitableBinding = Bindings.createBooleanBinding(() -> transitionUnitModels.stream().anyMatch(AccessPointTransitionUnitModel::suitableForTransition),
                transitionUnitModels
                        .stream()
                        .map(AccessPointTransitionUnitModel::getValidTransitionBinding)
                        .toArray(BooleanBinding[]::new));

        transitionsPossibleProperty.bind(transitionUnitsSuitableBinding);
    }

    /**
     * A measurement counts as simulator-generated only when it fails the access point
     * specification and its OUI equals AccessPointTransitionUnit.SELLENIA_OUI.
     */
    private static boolean isNetworkSimulatorGenerated(AccessPointMeasurement accessPointMeasurement, MeasurementSpecifications surveyGroupService) {
        return !(surveyGroupService.getAccessPointSpecification().matches(accessPointMeasurement)) &&
                accessPointMeasurement.getMac().getOui() == AccessPointTransitionUnit.SELLENIA_OUI;
    }

    /**
     * Scans every measurement of every measured Wi-Fi radio, not only the filtered access points.
     * It then bumps the counters once, so they point past the highest index in use.
     */
    private void initializeMacIndices() {
        accessPointService.getAccessPointRepository()
                .measuredWifiRadios()
                .flatMap(MeasuredRadio::accessPointMeasurements)
                .filter(accessPointMeasurement -> isNetworkSimulatorGenerated(accessPointMeasurement, surveyGroupService))
                .map(AccessPointMeasurement::getMac)
                .forEach(this::assignIndexIfLarger);

        incrementCounters();
    }

    /**
     * The primary and secondary maxima are taken separately across all MACs. MACs with indices
     * (10, 1) and (200, 0) leave the counters at 200 and 1.
     */
    private void assignIndexIfLarger(MACAddress mac) {
        Integer primaryIndexAsInt = AccessPointTransitionUnit.getPrimaryIndexFromMac(mac);
        Integer secondaryIndexAsInt = AccessPointTransitionUnit.getSecondaryIndexFromMac(mac);

        nextPrimaryMacIndex.updateAndGet(current -> Math.max(current, primaryIndexAsInt));
        nextSecondaryMacIndex.updateAndGet(current -> Math.max(current, secondaryIndexAsInt));
    }

    /**
     * Example: primary 255 and secondary 3 become 0 and 4. Primary 255 and secondary 255 become 0
     * and 0, since the carried secondary also wraps.
     */
    public void incrementCounters() {
        // Each index is one MAC octet; an overflowing primary index carries into the secondary one.
        if (nextPrimaryMacIndex.incrementAndGet() > OCTET_MAXIMUM_VALUE_INTEGER) {
            nextPrimaryMacIndex.set(0);
            nextSecondaryMacIndex.incrementAndGet();
        }

        if (nextSecondaryMacIndex.get() > OCTET_MAXIMUM_VALUE_INTEGER) {
            nextSecondaryMacIndex.set(0);
        }
    }

    /**
     * Returns the internal mutable list itself, which stays empty until initialize runs.
     */
    public List<AccessPointTransitionUnitModel> getTransitionUnitModelsForView() {
        return transitionUnitModels;
    }

    /**
     * Returns a new list holding only the units suitable at the moment of the call.
     */
    public List<AccessPointTransitionUnitModel> getValidTransitionUnitModelsForWorkspace() {
        return transitionUnitModels
                .stream()
                .filter(AccessPointTransitionUnitModel::suitableForTransition)
                .collect(Collectors.toList());
    }

    /**
     * Hands out the live counter, so any change by a caller affects the next index seen by
     * everyone.
     */
    public AtomicInteger getNextPrimaryMacIndex() {
        return nextPrimaryMacIndex;
    }

    public AtomicInteger getNextSecondaryMacIndex() {
        return nextSecondaryMacIndex;
    }

    public boolean isThreeDeeValid() {
        return threeDeeValid;
    }

    public Collection<AccessPoint> getAccessPoints() {
        return accessPoints;
    }

    public Collection<Survey> getSurveys() {
        return surveys;
    }

    public ValueHolder<Length> getDefaultAccessPointHeightProperty() {
        return defaultAccessPointHeightProperty;
    }

    public Length getDefaultAccessPointHeight() {
        return defaultAccessPointHeightProperty.getValue();
    }

    public ReadOnlyBooleanProperty getUseAutomaticHeightProperty() {
        return useAutomaticHeightProperty;
    }

    public void setUseAutomaticHeight(boolean useAutomaticHeight) {
        this.useAutomaticHeightProperty.set(useAutomaticHeight);
    }

    public ReadOnlyObjectProperty<ChannelBandwidth> getChannelBandwidthProperty() {
        return channelBandwidthProperty;
    }

    public void setChannelBandwidth(ChannelBandwidth bandwidth) {
        channelBandwidthProperty.set(bandwidth);
    }

    /**
     * Bound in initialize, so it should be observed, not set; JavaFX throws when set is called on
     * a bound property.
     */
    public BooleanProperty getTransitionsPossibleProperty() {
        return transitionsPossibleProperty;
    }

}
