/*
 * Keeps the survey's access points and their radios in one place and gives the UI derived views of
 * them. The constructor wires a Wi-Fi sub-service and a BLE sub-service, each handed this service,
 * together with a filtered proxy over the repository, a radio filter selection and a live radio
 * selection. A template access point is built from the selected access point type and the
 * regulatory domain's allowed channels, and new simulated access points are copies of it. Merge
 * and split replace the original access points with new ones whose radios are copies under fresh
 * IDs. Undoable edits go through the command history, while radio selection changes are applied
 * directly.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointOnMapSpecification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadioType;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.NonUndoableRadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioBandChannelComparator;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.model.tag.TagKeyRepository;
import com.sellenia.sitesurvey.preferences.ApplicationPreferences;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerController;
import com.sellenia.sitesurvey.ui.accesspoint.WlanBandOption;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.clipboard.PasteHelper;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.radio.BluetoothSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Power;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.paint.Color;

public class AccessPointService {

    /**
     * Used only for the first template, built in the constructor before the type selection exists;
     * later templates come from whatever type is selected.
     */
    private static final AccessPointType defaultType = AccessPointType.twoBandOmnidirectional();

    private final AccessPointRepository accessPointRepository;
    /**
     * Wraps the raw repository. setRadioFilter replaces its filter, and listeners passed to
     * addAccessPointRepositoryListener attach here rather than to the raw repository.
     */
    private final FilteredRepositoryProxy<AccessPoint> filteredAccessPoints;
    
    private final MeasurementSelection myAccessPointsSelection;
    /**
     * Holds the current radio specification. getFilteredRadios, getFilteredWifiRadios and
     * getStatistics read it back, so setRadioFilter must update both this and the proxy to keep
     * them consistent.
     */
    private final FilteredAccessPointsSelection radioFilter;
    private final RadioGroupSelection selectedAccessPointsSelection;
    /**
     * The live radio selection. Select, deselect, replace and merge calls change it directly and
     * never record a command. bindHandleSelection listens to its removals.
     */
    private final RadioGroup selectedRadios;
    
    private final AntennaTypeRepository antennaTypeRepository;
    private final SurveyRepository surveyRepository;
    private final BaseObjectSelection<AccessPointType> accessPointTypeSelection;
    private final CommandHistory commandExecutor;
    /**
     * Notified once for each access point created by addSimulatedAccessPoint, after it has been
     * added to the repository.
     */
    private final PushUpdateSupport<AccessPoint> accessPointUpdates = new PushUpdateSupport<AccessPoint>();
    private final UserSettings userSettings;
    private final GroupingSurveyRepository wifiService;
    private final BleAccessPointService bleService;
    private final AnalyticsHandler tagEditor;
    
    /**
     * Replaced wholesale by updateTemplate. addSimulatedAccessPoint copies it, so a template
     * change affects only access points added afterwards.
     */
    private AccessPoint templateAccessPoint;
    
    public AccessPointService(
            AccessPointRepository accessPointRepository, 
            AntennaTypeRepository antennaRepository, 
            CommandHistory commandExecutor,
            SurveyRepository surveyRepository,
            ApplicationPreferences applicationPrefs,
            GroupingLogicFactory radioGroupingLogicFactory,
            RegulatoryDomainSelection regulatoryDomainSelection,
            NonBaseEntityIdCache<AccessPointMeasurement> nonBaseEntityIdCache,
            NonBaseEntityIdCache<BleDeviceMeasurement> nonBaseEntityBleIdCache, 
            AnalyticsHandler tagEditor) {

        // Order matters here: userSettings is assigned before the updateTemplate call below
        // because updateTemplate reads default powers from it. Swapping those steps would
        // dereference a null field.
        this.accessPointRepository = accessPointRepository;
        
        // Both sub-services receive this while construction is still running, before fields such
        // as antennaTypeRepository, userSettings and the selections are assigned.
        this.wifiService = new GroupingSurveyRepository(
                this, 
                accessPointRepository.getRadioRepository().getSimulatedWifiRadioRepository(), 
                accessPointRepository.getRadioRepository().getMeasuredWifiRadioRepository(), 
                surveyRepository,
                nonBaseEntityIdCache,
                radioGroupingLogicFactory, 
                commandExecutor);
        
        this.bleService = new BleAccessPointService(
                this, 
                accessPointRepository.getRadioRepository().getSimulatedBleRadioRepository(), 
                accessPointRepository.getRadioRepository().getMeasuredBleRadioRepository(), 
                surveyRepository,
                nonBaseEntityBleIdCache, 
                commandExecutor);
        
        this.antennaTypeRepository = antennaRepository;
        this.surveyRepository = surveyRepository;
        this.userSettings = regulatoryDomainSelection.getUserSettings();
        this.commandExecutor = commandExecutor;
        this.tagEditor = tagEditor;
        
        this.accessPointRepository.getTagKeyRepository().addListener(new TagKeyRepositoryListener(this, accessPointRepository));
        
        filteredAccessPoints = new FilteredRepositoryProxy<AccessPoint>(accessPointRepository);
        
        // Builds the initial template from defaultType. accessPointTypeSelection does not exist
        // yet, so a template from the user's choice can only come from the listener registered
        // below.
        updateTemplate(defaultType, regulatoryDomainSelection.getSelection().getAllowedChannels());
        
        accessPointTypeSelection = new BaseObjectSelection<AccessPointType>();
        
        // One lambda serves both selection changes and option changes. It reads the regulatory
        // domain's allowed channels each time it fires, not the channels captured at construction.
        // A null selection leaves the previous template in place.
        UpdateListener templateUpdater = () -> updateTemplate(
                accessPointTypeSelection.getSelectedObject(), 
                regulatoryDomainSelection.getSelection().getAllowedChannels());
        accessPointTypeSelection.addSelectionUpdateListener(templateUpdater);
        accessPointTypeSelection.addOptionsUpdateListener(templateUpdater);
        
        this.myAccessPointsSelection = new AccessPointMeasurementSelection(
                accessPointRepository, 
                Messages.getString("AccessPointService.MyAccessPointsSelectionName"), 
                Messages.getString("AccessPointService.MyAccessPointsHtmlDescription")); //$NON-NLS-1$
        selectedRadios = new NonUndoableRadioGroup(accessPointRepository);

        radioFilter = new FilteredAccessPointsSelection(this);
        selectedAccessPointsSelection = new RadioGroupSelection(
                selectedRadios, 
                Messages.getString("AccessPointService.SelectedAccessPointsSelectionName"), 
                Messages.getString("AccessPointService.SelectedAccessPointsHtmlDescription")); //$NON-NLS-1$

    }

    public GroupingSurveyRepository getWifiService() {
        return wifiService;
    }

    public BleAccessPointService getBleService() {
        return bleService;
    }
    
    /**
     * The Wi-Fi check comes first, so a radio reporting both kinds goes to the Wi-Fi service. A
     * radio that is neither throws IllegalArgumentException naming its technology.
     */
    public AccessPointAssigner<?, ?, ?, ?, ?, ?> getServiceForRadio(Radio r) {
        if (r.isWlanRadio()) {
            return getWifiService();
        } else if (r.isBluetooth()) {
            return getBleService();
        } else {
            throw new IllegalArgumentException("Unsupported radio type:" + r.getRadioTechnology());
        }
    }

    /**
     * A null type returns early and keeps the old template. Otherwise a fresh access point is
     * built and each of its simulated radios gets the user's default power for that radio's
     * technology and computed frequency band.
     */
    private void updateTemplate(AccessPointType type, ChannelSet allowedChannels) {
        if (type == null) {
            return;
        }
        templateAccessPoint = type.createAccessPoint(allowedChannels);
        templateAccessPoint.getSimulatedRadios().forEach(rad -> rad.setTransmitPower(
                userSettings.getDefaultPower(
                        rad.getRadioTechnology(),
                        rad.calculateFrequencyBandForRadio())));
    }

    /**
     * A unique name is generated from the simulated prefix against every existing access point,
     * but only when a type is selected; without one the copy keeps the template's name. The access
     * point is flagged as the user's own, added to the repository, and only then announced to
     * listeners.
     */
    public AccessPoint addSimulatedAccessPoint(Position position) {
        AccessPoint accessPoint = templateAccessPoint.copy();
        AccessPointType apType = getAccessPointTypeSelection().getSelectedObject();
        if (apType != null) {
            String uniqueAccessPointName = AccessPointRepository.getUniqueAccessPointName(
                    AccessPoint.SIMULATED_AP_DEFAULT_NAME_BEGIN + " AP-", accessPointRepository.findAll());
            accessPoint.getAccessPointNote().setName(uniqueAccessPointName);
        }
        accessPoint.setPosition(position);
        accessPoint.setMyAccessPoint(true);
        accessPointRepository.add(accessPoint);
        accessPointUpdates.updated(accessPoint);
        return accessPoint;
    }

    public void addAccessPointListener(PushUpdateListener<AccessPoint> listener) {
        this.accessPointUpdates.addListener(listener);
    }

    /**
     * Runs an AccessPointCopyCommand through the command history; the command fills the set passed
     * in. On CommandException the error is reported and the set is returned as it stands, possibly
     * empty.
     */
    public Set<AccessPoint> getMeasuredRadios(Collection<AccessPoint> accessPoints) {
        Set<AccessPoint> measured = new HashSet<AccessPoint>();
        try {
            commandExecutor.executeAndRecord(new AccessPointCopyCommand(this, measured, accessPoints));
        }
        catch (CommandException e) {
            ErrorReporter.INSTANCE.report(e);
        }
        return measured;
    }

    /**
     * Removes from the repository directly, without recording a command.
     */
    void removeAccessPoint(AccessPoint accessPoint) {
        accessPointRepository.remove(accessPoint);
    }

    /**
     * Adds to the repository directly, without recording a command.
     */
    void addAccessPoint(AccessPoint accessPoint) {
        accessPointRepository.add(accessPoint);
    }

    public void addAntennaTypes(List<AntennaType> types) {
        this.antennaTypeRepository.addAllWithSimilarityCheck(types);
    }

    public List<AntennaType> getAntennaTypes() {
        return antennaTypeRepository.listAll();
    }

    public AccessPoint getTemplateAccessPoint() {
        return templateAccessPoint;
    }

    public MeasurementSelection getMyAccessPointsSelection() {
        return myAccessPointsSelection;
    }

    public MeasurementSelection getSelectedAccessPointsSelection() {
        return selectedAccessPointsSelection; 
    }

    public void setRadioFilter(Specification<Radio> radioProperties) {
        radioFilter.setRadioSpecification(radioProperties);
        filteredAccessPoints.setFilter(new RadioSpecificationMatcher(this, radioProperties));
    }

    public void addAccessPointRepositoryListener(RepositoryListener<AccessPoint> listener) {
        filteredAccessPoints.addRepositoryListener(listener);
    }

    /**
     * The first value counts distinct access points owning at least one filtered radio, the second
     * is the repository size, and the third counts distinct access points with a radio that is
     * both filtered and selected. Example: A has two matching radios, one of them selected; B has
     * one matching radio; C has none. The result is 2, 3 and 1. A selected radio that fails the
     * filter is not counted.
     */
    public ValueRange getStatistics() {
        List<Radio> radios = getFilteredRadios();
        Set<AccessPoint> filteredAps = new HashSet<AccessPoint>();
        Set<AccessPoint> selectedAps = new HashSet<AccessPoint>();
        for (Radio radio: radios) {
            AccessPoint accessPoint = radio.getOwner();
            filteredAps.add(accessPoint);
            if (selectedRadios.contains(radio)) {
                selectedAps.add(accessPoint);
            }
        }
        ValueRange values = new ValueRange(filteredAps.size(), accessPointRepository.size(), selectedAps.size());
        return values;
    }

    private Specification<Radio> getCurrentRadioSpecification() {
        return radioFilter.getRadioSpecification();
    }

    public List<Radio> getFilteredRadios() {
        Specification<Radio> properties = getCurrentRadioSpecification();
        return CollectionUtils.listFrom(accessPointRepository.findAllRadios(properties));
    }

    /**
     * Wraps the generic radio specification in a Wi-Fi-typed matcher so the repository's Wi-Fi
     * query can use it.
     */
    public List<WifiRadio> getFilteredWifiRadios() {
        Specification<Radio> properties = getCurrentRadioSpecification();
        Specification<WifiRadio> wifiProperties = new WifiRadioSpecificationMatcher(this, properties);
        return CollectionUtils.listFrom(accessPointRepository.findAllWifiRadios(wifiProperties));
    }
    
    public void selectRadio(Radio radio) {
        selectedRadios.add(radio);
    }

    public void selectRadios(Collection<Radio> radios) {
        selectedRadios.addAll(radios);
    }

    public void deselectRadios(Collection<Radio> radios) {
        selectedRadios.removeAll(radios);
    }

    public RadioGroup getSelectedRadios() {
        return selectedRadios;
    }

    /**
     * Only measured Wi-Fi radios are checked; BLE measurements never make this true.
     */
    public boolean hasRepeatedMeasurements() {
        return accessPointRepository.measuredWifiRadios().anyMatch(radio -> radio.measurementCount() > 1);
    }

    public AccessPoint getAccessPoint(ID id) {
        return accessPointRepository.get(id);
    }

    /**
     * An empty selection yields false. Any selected radio that is not measured, or that is
     * measured but frozen, also yields false. Example: a selection of one unfrozen measured radio
     * and one simulated radio gives false.
     */
    public boolean areAllSelectedMeasuredUnfrozen() {
        if (selectedRadios.size() == 0) {
            return false;
        }
        for (Radio radio: selectedRadios.listMembers()) {
            if (radio instanceof MeasuredRadio) {
                MeasuredRadio mData = (MeasuredRadio) radio;
                if (mData.isFrozen()) {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        return true;
    }

    public void setDefaultAntennaType(AntennaType a) {
        antennaTypeRepository.setDefaultAntennaType(a);
    }

    public AntennaType getDefaultAntennaType() {
        return antennaTypeRepository.getDefaultAntennaType();
    }

    /**
     * Simulated radios are skipped. Each measured radio clears the access point's position;
     * clearing repeatedly has the same effect as once. The access point is removed only when it
     * has no measured radio, which includes having no radios at all. A radio of any other kind
     * throws, possibly after the position was already cleared.
     */
    public void removeIfUnmeasured(final AccessPoint accessPoint) {
        boolean distinctMeasurements = false;
        for (Radio radio: accessPoint) {
            if (radio instanceof SimulatedRadio) {
                continue;
            }
            else if (radio instanceof MeasuredRadio) {
                accessPoint.clearPosition();
                distinctMeasurements = true;
            }
            else {
                throw new IllegalArgumentException("unsupported access point subclass"); //$NON-NLS-1$
            }
        }
        if (!distinctMeasurements) {
            accessPointRepository.remove(accessPoint);
        }
    }

    /**
     * @return All radios in access point repository
     */
    public List<Radio> getAllRadios() {
        return CollectionUtils.listFrom(accessPointRepository.findAllRadios());
    }

    public List<WifiRadio> getAllWifiRadios() {
        return CollectionUtils.listFrom(accessPointRepository.findAllWifiRadios());
    }

    public List<BleRadio> getAllBleRadios() {
        return CollectionUtils.listFrom(accessPointRepository.findAllBleRadios());
    }
    
    /**
     * @return All access points in access point repository
     */
    public List<AccessPoint> getAllAccessPoints() {
        return accessPointRepository.listAll();
    }

    /**
     * Replaces the whole selection with the currently filtered radios, dropping selected radios
     * that fail the filter.
     */
    public void selectAllFilteredRadios() {
        this.selectedRadios.replaceMembers(getFilteredRadios());
    }

    public void clearSelectedRadios() {
        selectedRadios.clear();
    }

    public void replaceSelectedRadios(Collection<Radio> radios) {
        selectedRadios.replaceMembers(radios);
    }

    /**
     * Applies the time through a recorded MeasuredRadioTimeCommand so the change can be undone.
     * Failures are reported, not rethrown.
     */
    public void setAccessPointsTime(Collection<AccessPoint> accessPoints, TimePoint time) {
        try {
            commandExecutor.executeAndRecord(new MeasuredRadioTimeCommand(this, accessPoints, time));
        }
        catch (CommandException e) {
            ErrorReporter.INSTANCE.report(e);
        }
    }

    /**
     * Collects the measured radios of all the given access points into a set, so duplicates
     * collapse, and makes that set the entire selection.
     */
    void selectMeasuredRadiosOf(Collection<AccessPoint> aps) {
        Set<Radio> measuredRadios = new HashSet<Radio>();
        aps.stream().forEach(ap -> measuredRadios.addAll(ap.getAllMeasuredRadios()));
        this.getSelectedRadios().replaceMembers(measuredRadios);
    }

    protected void setSelectedRadios(Collection<Radio> radios) {
        this.getSelectedRadios().replaceMembers(radios);
    }

    /**
     * Tests whether any selected radio is simulated. With an empty selection both this and
     * hasMeasuredSelected return false.
     */
    public boolean hasSimulatedSelected() {
        for (Radio radio : selectedRadios.listMembers()) {
            if (radio.isSimulated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any radio that is not simulated counts as measured here.
     */
    public boolean hasMeasuredSelected() {
        for (Radio radio : selectedRadios.listMembers()) {
            if (!radio.isSimulated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the selection rather than adding to it, so radios that do not match the requirement
     * are deselected.
     */
    public void selectRadiosMatching(Specification<Radio> requirement) {
        List<Radio> radios = CollectionUtils.listFrom(accessPointRepository.findAllRadios(requirement));
        selectedRadios.replaceMembers(radios);
    }

    /**
     * Gathers the distinct maps of all radios and sorts them with MapNameComparator. If any radio
     * sits on a NullMap, a synthetic not-on-map entry is inserted at index 0. Example: radios on
     * maps B and A plus one radio without a map give the not-on-map entry followed by the two
     * sorted maps. The sorted list is a new ArrayList, so the insert at index 0 works.
     */
    public List<Map> getMaps() {
        Set<Map> maps = new HashSet<Map>();
        boolean hasMapless = false;
        for (Radio radio: getAllRadios()) {
            Position position = radio.getPosition();
            Map map = position.getMap();
            if (map instanceof NullMap) {
                hasMapless = true;
            }
            else {
                maps.add(map);
            }
        }
        List<Map> orderedMaps = sortMaps(new ArrayList<Map>(maps)); 
        if (hasMapless) {
            orderedMaps.add(0, new DefaultMap(Messages.getString("AccessPointsOfMap.NotOnMap"))); //$NON-NLS-1$
        }
        return orderedMaps;
    }
    
    private List<Map> sortMaps(List<Map> mapsToSort) {
        Collections.sort(mapsToSort, new MapNameComparator(this));
        return mapsToSort;
    }

    /**
     * Builds the band filter options. Each measurement of an enabled Wi-Fi radio adds one option:
     * a dual-band measurement is split by channel into a 2.4 GHz or 5 GHz option, or becomes a
     * plain option for other channels; any other band becomes a plain option. Disabled radios
     * contribute no measurement options. Each BLE radio adds a stand-alone or integrated Bluetooth
     * option. A single disabled option is added if any simulated Wi-Fi or BLE radio is disabled.
     * The set removes equal options before sorting.
     */
    public List<WlanBandOption> getWlanBandOptions() {
        Set<WlanBandOption> wlanBands = new HashSet<WlanBandOption>();
        Set<RadioTechnology> simulatedRadioTechnologiesDisabled = new HashSet<RadioTechnology>();
        for (WifiRadio radio : getAllWifiRadios()) {
            if (radio.isRadioEnabled()) {
                // Collecting to a set first drops equal measurements before the band checks run.
                for (AccessPointMeasurement measurement : radio.accessPointMeasurements().collect(Collectors.toSet())) {
                    if (measurement.getWlanBand().supportsFrequencyBand(FrequencyBand.TWO)
                            && measurement.getWlanBand().supportsFrequencyBand(FrequencyBand.FIVE)) {
                        if (ChannelSet.BG_CHANNELS.contains(measurement.getChannel())) {
                            // 802_11BG frequency band
                            wlanBands.add(WlanBandOption.technology80211With(NamedChannelSet.TWO_POINT_FOUR_GHZ, measurement.getWlanBand()));
                        } else if (ChannelSet.A_CHANNELS.contains(measurement.getChannel())) {
                            // 802_11A frequency band
                            wlanBands.add(WlanBandOption.technology80211With(NamedChannelSet.FIVE_GHZ, measurement.getWlanBand()));
                        } else {
                            // Plain wlan band option for other channels.
                            wlanBands.add(WlanBandOption.createWifi(measurement.getWlanBand()));
                        }
                    } else {
                        wlanBands.add(WlanBandOption.createWifi(measurement.getWlanBand()));
                    }
                }
            }
            
            // If there is a simulated wifi radio which is disabled we must add WlanBandOption.disabled(). 
            if (!simulatedRadioTechnologiesDisabled.contains(RadioTechnology.IEEE802_11)) {                
                if (radio.isSimulated() && !radio.isRadioEnabled()) {
                    simulatedRadioTechnologiesDisabled.add(RadioTechnology.IEEE802_11);
                }
            }
        }
        for (BleRadio radio : getAllBleRadios()) {
            wlanBands.add(WlanBandOption.createBluetooth(getBluetoothSelection(radio)));

            // If there is a disabled BleRadio it will be considered a disabled radio technology
            if (!simulatedRadioTechnologiesDisabled.contains(RadioTechnology.BLUETOOTH)) {                
                if (radio.isSimulated() && !radio.isRadioEnabled()) {
                    simulatedRadioTechnologiesDisabled.add(RadioTechnology.BLUETOOTH);
                }
            }
        }
        if (!simulatedRadioTechnologiesDisabled.isEmpty()) {
            wlanBands.add(WlanBandOption.disabled());
        }
        ArrayList<WlanBandOption> sortedWlanBands = new ArrayList<WlanBandOption>(wlanBands);
        Collections.sort(sortedWlanBands, new WlanBandOptionComparator(this));
        return sortedWlanBands;
    }

    /**
     * The choice depends on the owning access point: stand-alone when it has only Bluetooth
     * radios, integrated otherwise.
     */
    private BluetoothSelection getBluetoothSelection(Radio radio) {
        BluetoothSelection bluetoothSelection;
        if (radio.getOwner().isOnlyBluetooth()) {
            bluetoothSelection = BluetoothSelection.STAND_ALONE;
        } else {
            bluetoothSelection = BluetoothSelection.INTEGRATED;
        }
        return bluetoothSelection;
    }

    /**
     * Yields at most two kinds. Radios that are neither simulated nor measured are ignored here,
     * unlike removeIfUnmeasured, which throws on them. The list is sorted by AccessPointKind's
     * natural order.
     */
    public List<AccessPointKind> getRadioModes() {
        Set<AccessPointKind> modes = new HashSet<AccessPointKind>();
        for (Radio radio: getAllRadios()) {
            if (radio instanceof SimulatedRadio) {
                modes.add(AccessPointKind.SIMULATED);
            }
            else if (radio instanceof MeasuredRadio) {
                modes.add(AccessPointKind.MEASURED);
            }
        }
        ArrayList<AccessPointKind> sortedModes = new ArrayList<AccessPointKind>(modes);
        Collections.sort(sortedModes);
        return sortedModes;
    }

    /**
     * Only access points with a vendor model contribute, and duplicates are removed by the set.
     * The list order follows HashSet iteration and is unspecified.
     */
    public List<AccessPointVendorModel> getVendorModels() {
        Set<AccessPointVendorModel> vendorModels = accessPointRepository.accessPoints()
        .map(accessPoint -> accessPoint.getApVendorModel())
        .filter(apVendorModelOptional -> apVendorModelOptional.isPresent())
        .map(apVendorModelOptional -> apVendorModelOptional.get())
        .collect(Collectors.toSet());
        return new ArrayList<AccessPointVendorModel> (vendorModels);
    }

    /**
     * Clears the position of every access point and also drops its user-defined flag, so the
     * positions are treated as not set by the user.
     */
    public void resetPositions() {
        for (AccessPoint accessPoint: accessPointRepository.listAll()) {
            accessPoint.clearPosition();
            accessPoint.setUserDefinedPosition(false);
        }
    }

    /**
     * Copies the list so the caller's later changes do not alter the options. The default is set
     * before the options. With no default, setOptions is called without a preselected value.
     */
    public void setAccessPointTypeOptions(List<AccessPointType> options, Optional<AccessPointType> defaultOption) {
        List<AccessPointType> copyOfOptions = new ArrayList<AccessPointType>();
        copyOfOptions.addAll(options);
        accessPointTypeSelection.setDefaultSelection(defaultOption);
        if (defaultOption.isPresent()) {
            accessPointTypeSelection.setOptions(copyOfOptions, defaultOption.get());
        }
        else {
            accessPointTypeSelection.setOptions(copyOfOptions);
        }
    }

    public Stream<AccessPointType> streamAccessPointTypes() {
        return accessPointTypeSelection.getOptions().stream();
    }

    /**
     * Returns an arbitrary type whose vendor model equals the given one, found with findAny. The
     * result is empty when no model is given or no type matches.
     */
    public Optional<AccessPointType> findAccessPointType(Optional<AccessPointVendorModel> vendorModelOpt) {
        if (vendorModelOpt.isPresent()) {
            Optional<AccessPointType> typeOpt = streamAccessPointTypes()
            .filter(apType -> apType.getAccessPointVendorModel().equals(vendorModelOpt.get()))
            .findAny();
            
            if (typeOpt.isPresent()) {
                return typeOpt;
            }
        }
        return Optional.empty();
    }

    /**
     * Builds a bare type named after the vendor string, with an empty model name and no radio
     * types. Example: vendor "X" gives a type ("X", "", no radio types). An absent model or an
     * empty vendor string gives empty.
     */
    public static Optional<AccessPointType> createAccessPointType(final Optional<AccessPointVendorModel> vendorModelOpt) {
        if (vendorModelOpt.isPresent() && !vendorModelOpt.get().getVendor().getVendor().isEmpty()) {
            return Optional.of(new AccessPointType(vendorModelOpt.get().getVendor().getVendor(), "", new DefaultRadioType[0])); //$NON-NLS-1$
        } else {
            return Optional.empty();
        }
    }

    public ObjectSelection<AccessPointType> getAccessPointTypeSelection() {
        return this.accessPointTypeSelection;
    }

    /**
     * Fails fast on the first radio with no owning access point.
     */
    public void verifyRadioOwners() {
        for (Radio radio: Elements.of(accessPointRepository.findAllRadios())) {
            if (radio.getOwner() == null) {
                throw new IllegalStateException("radio " + radio + " does not belong to AP");
            }
        }
    }

    /**
     * Indexes are assigned per access point only when its first simulated radio has none. The
     * radios are then sorted with RadioBandChannelComparator and numbered from zero. Example:
     * three unindexed radios get 0, 1 and 2 in band and channel order. If the first radio already
     * has an index, the access point is skipped even when others lack one.
     */
    public void assignAccessPointIndexes() {
        for (AccessPoint accessPoint : this.getAllAccessPoints()) {
            if (accessPoint.hasSimulatedRadios()) {
                List<SimulatedRadio<?, ?>> simulatedRadios = accessPoint.getSimulatedRadios();
                if (simulatedRadios.get(0).getAccessPointIndex().isPresent() == false) {
                    simulatedRadios.sort(new RadioBandChannelComparator());
                    for (int i = 0; i < simulatedRadios.size(); i++) {
                        simulatedRadios.get(i).setAccessPointIndex(Optional.of(i));
                    }
                }
            }
        }
    }

    /**
     * Access points on the map whose radios are all simulated are removed; Iterables.all is also
     * true for an access point with no radios. Access points that have any other radio stay in the
     * repository with their position cleared.
     */
    public void removeAccessPointsOnMap(Map map) {
        AccessPointOnMapSpecification apOnMapProperties = new AccessPointOnMapSpecification(map);
        List<AccessPoint> accessPoints = CollectionUtils.listFrom(accessPointRepository.findAll(apOnMapProperties));
        for (AccessPoint ap : accessPoints) {
            if (Iterables.all(ap, new SimulatedRadioPredicate(this))) {
                accessPointRepository.remove(ap);
            } else {
                // ap has measured and simulated radios
                ap.clearPosition();
            }
        }

    }
    
    public AccessPointRepository getAccessPointRepository() {
        return this.accessPointRepository;
    }

    /**
     * Everything needed from the originals is read before they are dismantled: the radio list, the
     * my-access-point flag, the first known position, a custom name found through each radio's
     * owner, the merged notes and the first vendor model. The merged access point gets copies of
     * all radios under new IDs. Tags are copied in list order, so a later access point's value
     * overwrites an earlier one for the same key. The flag is set after the add, and every merged
     * radio is added to the current selection without replacing it.
     */
    public void mergeAccessPoints(final List<AccessPoint> accessPoints) {
        final List<Radio> radios = accessPoints.stream()
                .flatMap(a -> a.getRadios().stream())
                .collect(Collectors.toList());
        final boolean isMyAP = accessPoints.stream().anyMatch(a -> a.isMyAccessPoint());
        
        final Position pos = getFirstKnownPosition(accessPoints);
        
        Optional<String> customName = getCustomName(radios);
        
        final List<Note> mergedNotes = this.mergeNotes(accessPoints);
        
        final Optional<AccessPointVendorModel> apVendor = getFirstVendorModel(accessPoints);
        
        for (AccessPoint ap : accessPoints) {
            this.removeAccessPointAndRadios(ap);
        }
        
        final AccessPoint mergedAP = AccessPoint.withRadios(copyRadiosWithNewIds(radios));
        mergedAP.setPosition(pos);
        mergedAP.getAccessPointNote().setName(customName.orElse(mergedAP.defaultName()));
        mergedAP.getAccessPointNote().setNotes(mergedNotes);
        mergedAP.setApVendorModel(apVendor);
        accessPoints.forEach(ap -> {
            ap.getTags().forEach(tag -> {
                mergedAP.setTag(tag.getKey(), tag.getValue());
            });
        });
        accessPointRepository.add(mergedAP);
        mergedAP.setMyAccessPoint(isMyAP);

        for (Radio radio : mergedAP) {
            this.selectRadio(radio);
        }
    }

    /**
     * Returns the first position that is not NullPosition, or NullPosition if none of them has
     * one.
     */
    private Position getFirstKnownPosition(List<AccessPoint> accessPoints) {
        for (AccessPoint ap : accessPoints) {
            Position pos = ap.getPosition();
            if (!pos.equals(NullPosition.INSTANCE)) {
                return pos;
            }
        }
        return NullPosition.INSTANCE;
    }

    /**
     * Takes the vendor model from the first access point that has one, in list order.
     */
    private static Optional<AccessPointVendorModel> getFirstVendorModel(List<AccessPoint> accessPoints) {
        for (AccessPoint ap : accessPoints) {
            if (ap.getApVendorModel().isPresent()) {
                return ap.getApVendorModel();
            }
        }
        return Optional.empty();
    }

    /**
     * Merges every other access point's notes into the first access point's note object,
     * preventing duplicates, and returns that object's notes. The first original's note is
     * therefore changed as a side effect. An empty list gives an empty list, and a single access
     * point gives its own notes unchanged.
     */
    private List<Note> mergeNotes(List<AccessPoint> accessPoints) {
        if (accessPoints.size() == 0) {
            return Collections.emptyList();
        }
        AccessPointNote finalNote = accessPoints.get(0).getAccessPointNote();
        if (accessPoints.size() == 1) {
            return finalNote.getNotes();
        }
        for (int i = 1; i < accessPoints.size(); i++) {
            AccessPointNote otherNote = accessPoints.get(i).getAccessPointNote();
            CustomNote.mergeNotesPreventingDuplicates(otherNote, finalNote);
        }
        return finalNote.getNotes();
    }

    /**
     * Each copy gets a new ID, so the merged radios cannot collide with the originals' IDs.
     */
    private List<Radio> copyRadiosWithNewIds(List<Radio> radios) {
        List<Radio> copiedRadios = new ArrayList<Radio>();
        for (Radio radio: radios) {
            copiedRadios.add(radio.copyWithId(new ID()));
        }
        return copiedRadios;
    }

    /**
     * The access point leaves the repository first. Its radios are then detached one by one,
     * iterating over a snapshot because removeRadio changes the collection being walked.
     */
    private void removeAccessPointAndRadios(AccessPoint ap) {
        accessPointRepository.remove(ap);
        Collection<Radio> radios = new ArrayList<Radio>(ap.getRadios());
        for (Radio radio : radios) {
            ap.removeRadio(radio);
        }
    }

    /**
     * Walks the measured radios of both the Wi-Fi and BLE services. Each empty radio is removed
     * from its owner. The owner is kept in a local variable so that, if removing the radio leaves
     * it empty, that same access point is removed as well.
     */
    public void removeEmptyRadios() {
        Iterator<? extends MeasuredRadio> measuredRadios = Stream.concat(wifiService.measuredRadioTypes.radios(), bleService.measuredRadioTypes.radios()).iterator();
        
        while (measuredRadios.hasNext()) {
            MeasuredRadio radio = measuredRadios.next();
            if (radio.isEmpty()) {                
                AccessPoint owner = radio.getOwner();
                radio.getOwner().removeRadio(radio);
                
                if (owner.isEmpty()) {
                    removeAccessPointAndRadios(owner);
                }
            }
        }
    }

    /**
     * A name counts as generated when it is the measured prefix, " AP-", and two hex pairs
     * separated by a colon, as in the prefix followed by " AP-3f:A0". Radios are checked in order,
     * so the first owner with a non-empty, non-generated name wins. Example: names "<prefix>
     * AP-1a:2b" then "Lobby" give "Lobby".
     */
    private Optional<String> getCustomName(List<Radio> radios) {

        String generatedAPName = AccessPoint.MEASURED_AP_DEFAULT_NAME_BEGIN + " AP-[0-9a-fA-F]{2}:[0-9a-fA-F]{2}";

        for (Radio radio : radios) {
            String apName = radio.getOwner().getAccessPointNote().getName();

            if (!apName.matches(generatedAPName) && !apName.isEmpty()) {
                return Optional.of(apName);
            }
        }
        return Optional.empty();
    }

    public void refreshWifi() {
        getWifiService().combineRadios2();
    }

    /**
     * Each radio becomes its own access point holding a copy of the radio under a new ID, plus the
     * original's vendor model if it has one. Unknown positions stay unknown. User-defined
     * positions are offset by 0, 25, 50 and so on along both axes for successive radios, then
     * fitted to the map. Example: three radios get offsets 0, 25 and 50. Any other known position
     * is left for the estimator. The original is removed only after all its radios are copied, and
     * the estimator places every queued access point in one call at the end.
     */
    public void splitAccessPoints(List<AccessPoint> accessPoints) {
        AccessPointPositionEstimator estimator = new AccessPointPositionEstimator(
                surveyRepository, accessPointRepository, Optional.empty());
        List<AccessPoint> accessPointsToPlace = new ArrayList<>();
        for (AccessPoint accessPoint : accessPoints) {
            boolean myAp = accessPoint.isMyAccessPoint();
            double offset = -25;
            for (Radio radio : accessPoint) {
                offset += 25;
                AccessPoint newAp;
                
                if (radio.getOwner().getApVendorModel().isPresent()) {
                    newAp = AccessPoint.withRadios(
                    Collections.singletonList(radio.copyWithId(new ID())),
                    radio.getOwner().getApVendorModel().get());
                } else {
                    newAp = AccessPoint.withRadios(Collections.singletonList(radio.copyWithId(new ID())));
                }
                
                if (accessPoint.getPosition().isUnknown()) {
                    // NO OP
                } else if (accessPoint.isUserDefinedPosition()) {
                    newAp.setPosition(PasteHelper.moveToFitMap(accessPoint.getPosition().offset(offset, offset)));
                } else {
                    accessPointsToPlace.add(newAp);
                }
                
                // Comparing against the original's default name decides whether the name was ever
                // customised.
                if (accessPoint.defaultName().equals(accessPoint.getAccessPointNote().getName())) {
                    // 1. If the AP has only its default name, the new AP gets its own default name.
                    newAp.getAccessPointNote().setName(newAp.defaultName());
                } else {
                    // 2. If AP has a custom name, it shall be given to all the radio APs. 
                    newAp.getAccessPointNote().setName(accessPoint.getAccessPointNote().getName());
                }
                
                // Copy tags and notes to new APs.
                newAp.getAccessPointNote().setNotes(accessPoint.getAccessPointNote().copyNotes());
                accessPoint.getTags().forEach(tag -> {
                    newAp.setTag(tag.getKey(), tag.getValue());
                });
                
                accessPointRepository.add(newAp);

                if (myAp) {
                    newAp.setMyAccessPoint(true);
                }
            }
            removeAccessPointAndRadios(accessPoint);
        }
        estimator.placeAccessPoints(accessPointsToPlace);

    }

    /**
     * Only simulated radios change. Disabling leaves the transmit power untouched. On enabling, a
     * null, infinite or NaN power, or one below 0.001 mW, is replaced by the default for the
     * radio's band. Example: a radio enabled with 0 mW gets the band default, while 20 mW is kept.
     */
    public void setRadiosEnabled(boolean enable, List<Radio> allRadios) {
        for (Radio radio: allRadios) {
            if (radio.isSimulated()) {
                SimulatedRadio simRadio = (SimulatedRadio) radio;
                simRadio.setRadioEnabled(enable);
                FrequencyBand frequencyBand = simRadio.calculateFrequencyBandForRadio();
                if (enable) {
                    Power transmitPower = simRadio.getTransmitPower();
                    if (transmitPower == null) {
                        simRadio.setTransmitPower(Power.milliWatts(TransmitPowerController.getDefaultTransmissionPowerMW(frequencyBand)));
                        continue;
                    }
                    double milliWatts = transmitPower.toMilliWatts();
                    if (Double.isInfinite(milliWatts) || Double.isNaN(milliWatts) || milliWatts < 0.001) {
                        simRadio.setTransmitPower(Power.milliWatts(TransmitPowerController.getDefaultTransmissionPowerMW(frequencyBand)));
                    }
                }
            }
        }
    }

    /**
     * After each removal from the radio selection, if no radio of the removed radio's owner is
     * still selected, the selected handles showing that access point are collected and toggled
     * off. Toggling deselects them because they are taken from the currently selected handles.
     */
    public void bindHandleSelection(HandleSystem handleSys) {
        selectedRadios.addRemoveListener(() -> {
            Radio removedRadio = selectedRadios.getLastRemovedRadio();
            if (removedRadio != null && !selectedRadios.getAccessPoints().contains(removedRadio.getOwner())) {
                Set<Handle> removedAps = new HashSet<Handle>();
                handleSys.selectedHandles().filter(
                        h -> (h instanceof AccessPointHandle))
                .map(a -> (AccessPointHandle) a)
                .filter(ap -> removedRadio.getOwner().equals(ap.getAccessPoint()))
                .forEach(ap -> removedAps.add(ap));
                Iterator<Handle> removed = removedAps.iterator();
                handleSys.getHandleSelection().toggleHandles(removed);
            }
        });
    }

    /**
     * Calls the three tag-editor steps in a fixed order: prepare with tagKey, add with the three
     * strings as passed, then remove with tagKey again.
     */
    public void replaceTagKey(String tagKey, String oldTagKey, String tagValue) {
        prepareTagKey(tagKey);
        addTag(tagKey, oldTagKey, tagValue);
        removeTagKey(tagKey);
    }

    public void prepareTagKey(String tagLabel) {
        tagEditor.onSelectionChanged(tagLabel);
    }

    public void removeTagKey(String tagLabel) {
        tagEditor.onLabelChanged(tagLabel);
    }

    /**
     * Forwards the three strings and passes null for the editor's remaining four arguments.
     */
    public void addTag(String tagValue, String oldLabel, String newLabel) {
        tagEditor.onProjectSaved(tagValue, oldLabel, newLabel, null, null, null, null);
    }
    
    public TagKeyRepository getTagKeyRepository() {
        return this.accessPointRepository.getTagKeyRepository();
    }

    /**
     * Distinct keys are kept in the order they first appear across the repository's access points.
     */
    public List<TagKey> getAllTagKeys() {
        return accessPointRepository.stream()
                .flatMap(accessPoint -> accessPoint.getTags().stream())
                .map(accessPointTag -> accessPointTag.getKey())
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * The list always starts with AccessPointBox.NO_SELECTED_COLOR, followed by the distinct
     * stored colours parsed with Color.web in repository order. Deduplication applies only to the
     * stored colours, so one equal to the first entry can appear twice. Color.web throws
     * IllegalArgumentException on a string it cannot parse.
     */
    public List<Color> getAccessPointColors() {
        List<Color> dynamicColors = new ArrayList<Color>();
        dynamicColors.add(AccessPointBox.NO_SELECTED_COLOR);
        
        List<Color> colors = accessPointRepository.stream()
                .map(accessPoint -> accessPoint.getColor())
                .filter(color -> color.isPresent())
                .map(color -> Color.web(color.get()))
                .distinct()
                .collect(Collectors.toList());
        dynamicColors.addAll(colors);
        
        return dynamicColors;
    }
}
