/*
 * Keeps the survey repository and the entity-id caches of survey data in step. Added surveys are
 * reported by a SurveyAddedListener registered in the constructor, and every measurement and
 * device they reach is announced to the caches. Removal goes through removeSurveyScanData: the
 * Wi-Fi and BLE cleaners strip the chosen scanning units and their measurements. Once no passive
 * units remain, the survey and any group it leaves empty are deleted; otherwise the survey is
 * marked updated. clearSurveyCaches then reports orphaned entities as deleted, and
 * forEachSurveyMeasurement is the walk over a survey's contents that both directions share.
 */
package com.sellenia.support;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyByMapSpecification;
import com.sellenia.sitesurvey.model.survey.SurveyGroup;
import com.sellenia.sitesurvey.model.survey.SurveyGroupRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.util.ParamUtil;
import com.sellenia.wifi.ScanningUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 *
 * Helper class for managing surveys and the cached data of their measurements.
 */
public class SurveyManager {

    private final SurveyRepository surveyRepository;
    /**
     * Proxy over surveyRepository whose filter is replaced by setSurveyFilter and which
     * getFilteredSurveyRepository hands out.
     */
    private final FilteredRepositoryProxy<Survey> filteredSurveys;
    private final SurveyGroupRepository surveyGroupRepository;
    private final NonBaseEntityIdCache<SidekickDeviceInformation> sidekickDeviceCache;
    private final NonBaseEntityIdCache<SpectrumAnalyzerInformation> spectrumAnalyzerCache;
    /**
     * The two cleaners hold the Wi-Fi and BLE measurement and device caches. The sidekick and
     * spectrum caches are held here directly.
     */
    private final WifiSurveyCleaner wifiRadioSurvey;
    private final BleSurveyCleaner bleRadioSurvey;

    public SurveyManager(SurveyRepository surveyRepository,
                         SurveyGroupRepository surveyGroupRepository,
                         AccessPointEditor accessPointEditor,
                         NonBaseEntityIdCache<AccessPointMeasurement> accessPointMeasurementCache,
                         NonBaseEntityIdCache<BleDeviceMeasurement> bleDeviceMeasurementCache,
                         NonBaseEntityIdCache<SidekickDeviceInformation> sidekickDeviceCache,
                         NonBaseEntityIdCache<ScanningUnit> scanningUnitCache,
                         NonBaseEntityIdCache<BleAdapterInformation> bleAdapterInformationCache,
                         NonBaseEntityIdCache<SpectrumAnalyzerInformation> spectrumAnalyzerCache) {
        super();
        // Only surveyGroupRepository goes through ParamUtil.checkParameterNotNull.
        // accessPointEditor and surveyRepository are dereferenced right away while the cleaners
        // are built.
        ParamUtil.checkParameterNotNull(surveyGroupRepository, "surveyGroupRepository");
        this.surveyGroupRepository = surveyGroupRepository;
        // Each cleaner gets its technology's measured-radio repository, the editor's simulator as
        // the store that detaches measurements from radios, the repository's survey support and
        // its two caches.
        wifiRadioSurvey = new WifiSurveyCleaner(accessPointEditor.getAccessPointRepository().getRadioRepository().getMeasuredWifiRadioRepository(),
                accessPointEditor.getWifiSimulator(),
                surveyRepository.getWifiSupport(),
                accessPointMeasurementCache,
                scanningUnitCache);
        bleRadioSurvey = new BleSurveyCleaner(accessPointEditor.getAccessPointRepository().getRadioRepository().getMeasuredBleRadioRepository(),
                accessPointEditor.getBleSimulator(),
                surveyRepository.getBleSupport(),
                bleDeviceMeasurementCache,
                bleAdapterInformationCache);
        this.surveyRepository = surveyRepository;
        this.filteredSurveys = new FilteredRepositoryProxy<>(surveyRepository);
        this.sidekickDeviceCache = sidekickDeviceCache;
        this.spectrumAnalyzerCache = spectrumAnalyzerCache;
        // The listener is registered after every field is assigned, since it calls back into this
        // instance whenever a survey is added.
        surveyRepository.addListener(new SurveyAddedListener(this));
    }

    public List<Survey> listSurveys() {
        return surveyRepository.listAll();
    }

    public SurveyGroupRepository getSurveyGroupRepository() {
        return this.surveyGroupRepository;
    }

    void addSurveyMeasurements(Collection<Survey> surveys) {
        // These wrappers are used only for notifyAdded, which forwards straight to each cache.
        // Their empty tracked sets stay unused here.
        TrackedCache<AccessPointMeasurement> accessPointCache = new TrackedCache<>(wifiRadioSurvey.getMeasurementCache(), new HashSet<>());
        Consumer<AccessPointMeasurement> accessPointConsumer = accessPointCache::notifyAdded;
        TrackedCache<BleDeviceMeasurement> bleMeasurementCache = new TrackedCache<>(bleRadioSurvey.getMeasurementCache(), new HashSet<>());
        Consumer<BleDeviceMeasurement> bleMeasurementConsumer = bleMeasurementCache::notifyAdded;
        TrackedCache<SidekickDeviceInformation> sidekickCache = new TrackedCache<>(this.sidekickDeviceCache, new HashSet<>());
        Consumer<SidekickDeviceInformation> sidekickConsumer = sidekickCache::notifyAdded;
        TrackedCache<ScanningUnit> scanningUnitCache = new TrackedCache<>(wifiRadioSurvey.getDeviceCache(), new HashSet<>());
        Consumer<ScanningUnit> scanningUnitConsumer = scanningUnitCache::notifyAdded;
        TrackedCache<BleAdapterInformation> bleAdapterCache = new TrackedCache<>(bleRadioSurvey.getDeviceCache(), new HashSet<>());
        Consumer<BleAdapterInformation> bleAdapterConsumer = bleAdapterCache::notifyAdded;
        TrackedCache<SpectrumAnalyzerInformation> spectrumCache = new TrackedCache<>(spectrumAnalyzerCache, new HashSet<>());

       // An entity reached along several paths is announced once per path. Examples are a sidekick
       // behind both a scanning unit and a spectrum session, or a unit with several tracks.
       forEachSurveyMeasurement(surveys.iterator(),
               accessPointConsumer,
               bleMeasurementConsumer,
               sidekickConsumer,
               scanningUnitConsumer,
               bleAdapterConsumer,
               spectrumCache::notifyAdded);
    }

    public void removeSurveyData(Survey survey) {
        // Every passive Wi-Fi unit and passive BLE adapter of the recording is handed to removal,
        // whereas removeSurveyUnit passes a single unit.
        Set<ScanningUnit> scanningUnits = CollectionUtils.hashSetFrom(survey.getRecording().passiveScanningUnitIterator());
        Set<BleAdapterInformation> bleDevices = CollectionUtils.hashSetFrom(survey.getRecording().getBlePart().passiveScanningUnitIterator());

        removeSurveyScanData(survey, scanningUnits, bleDevices);
    }

    public void removeSurveys(List<Survey> surveys) {
        // Each survey is handled on its own, including its own cache clean-up pass over the
        // surveys that remain.
        for (Survey survey : surveys) {
            removeSurveyData(survey);
        }
    }

    public void setSurveyFilter(Specification<Survey> specification) {
        filteredSurveys.setSpecification(specification);
    }

    public EntityRepository<Survey> getFilteredSurveyRepository() {
        return filteredSurveys;
    }

    public void removeSurveysOnMap(Map map) {
        SurveyByMapSpecification specification = new SurveyByMapSpecification(map);
        // Surveys are selected by a SurveyByMapSpecification for the given map, then removed one
        // at a time as in removeSurveyData.
        for (Survey surveyOnMap: surveyRepository.listAll(specification)) {
            removeSurveyData(surveyOnMap);
        }
    }

    public void removeSurveyUnit(Survey survey, ScanningUnit scanningUnit) {
        // With an empty BLE set, the BLE cleaner removes nothing but still reports whether passive
        // units remain. Example: a survey with units A and B loses A; if the recording still lists
        // B as passive, the survey is only marked updated. Once no passive unit is listed, both
        // checks pass and the survey is deleted.
        removeSurveyScanData(survey, Collections.singleton(scanningUnit), Collections.emptySet());
    }

    private void removeSurveyScanData(Survey survey, Set<ScanningUnit> scanningUnits, Set<BleAdapterInformation> bleDevices) {
        Set<AccessPointMeasurement> previousAccessPointMeasurements = new HashSet<>();
        Set<BleDeviceMeasurement> removedApms = new HashSet<>();
        // Both cleaners run before their results are combined, so BLE removal still happens when
        // the Wi-Fi check is false. Calling them inside the && would skip the second call.
        boolean wifiRemoved = wifiRadioSurvey.removeMeasurements(survey, scanningUnits, e -> previousAccessPointMeasurements.addAll(e));
        boolean bleRemoved = bleRadioSurvey.removeMeasurements(survey, bleDevices, e -> removedApms.addAll(e));
        if (wifiRemoved && bleRemoved) {
            List<SurveyGroup> groupsWithoutSurveys = new ArrayList<>();
            // Groups are only collected while streaming and removed afterwards, so the group
            // repository is not changed during its own stream. A group counts as emptied only when
            // removeSurvey returns true and no surveys remain in it.
            surveyGroupRepository.stream().forEach(e -> {
                if (e.removeSurvey(survey) && e.getSurveys().isEmpty()) {
                    groupsWithoutSurveys.add(e);
                }
            });
            groupsWithoutSurveys.forEach(surveyGroupRepository::remove);
            surveyRepository.remove(survey);
        }
        else {
            // When passive units remain, the survey stays and the repository is told through
            // entityUpdated that it changed.
            surveyRepository.entityUpdated(survey);
        }

        // Caches are cleaned on both paths, because units and measurements were removed even when
        // the survey itself stays.
        clearSurveyCaches(survey, scanningUnits, previousAccessPointMeasurements, bleDevices, removedApms);
    }

    /*
        Clears Survey, Wifi and BLE entity caches when removing a survey.
        Whether the target is in use by a survey is calculated based on a set of tracked live instances.
     */
    private void clearSurveyCaches(Survey survey, Set<ScanningUnit> scanningUnits, Set<AccessPointMeasurement> previousAccessPointMeasurements, Set<BleAdapterInformation> bleDevices, Set<BleDeviceMeasurement> removedApms) {
        TrackedCache<SidekickDeviceInformation> sidekickCache = new TrackedCache<>(sidekickDeviceCache, new HashSet<>());
        // The unit and adapter sets start from the removed devices. They are copies, so untrack
        // leaves the caller's sets unchanged.
        TrackedCache<ScanningUnit> scanningUnitCache = new TrackedCache<>(wifiRadioSurvey.getDeviceCache(), new HashSet<>(scanningUnits));
        TrackedCache<BleAdapterInformation> bleAdapterCache = new TrackedCache<>(bleRadioSurvey.getDeviceCache(), new HashSet<>(bleDevices));
        TrackedCache<SpectrumAnalyzerInformation> spectrumCache = new TrackedCache<>(spectrumAnalyzerCache, new HashSet<>());
        // Sidekicks of removed units are tracked straight from the units, because the walk below
        // reaches sidekicks only through the recording's tracks, active units and spectrum
        // sessions.
        scanningUnits.forEach(e -> {
            if (e.getScanDeviceInformation().isPresent()) {
                sidekickCache.track(e.getScanDeviceInformation().get());
            }
        });
        // first we track all caches for all surveys that are to be removed,
        forEachSurveyMeasurement(Collections.singleton(survey).iterator(), e -> {}, e -> {}, sidekickCache::track,
                scanningUnitCache::track,
                bleAdapterCache::track,
                spectrumCache::track);
        // then we untrack any correspondingly for all surveys that are not to be removed, so what is left are
        // the elements that are orphaned now.
        forEachSurveyMeasurement(surveyRepository.findAll(), e -> {}, e -> {}, sidekickCache::untrack,
                scanningUnitCache::untrack,
                bleAdapterCache::untrack,
                spectrumCache::untrack);

        // The cleaners' removed-measurement sets are reported as deleted directly; they already
        // exclude measurements the survey still lists.
        new TrackedCache<AccessPointMeasurement>(wifiRadioSurvey.getMeasurementCache(), previousAccessPointMeasurements).notifyDeleted();
        new TrackedCache<BleDeviceMeasurement>(bleRadioSurvey.getMeasurementCache(), removedApms).notifyDeleted();
        // Deletion is reported only after both walks, so each set holds just the entities that are
        // now orphaned.
        sidekickCache.notifyDeleted();
        scanningUnitCache.notifyDeleted();
        bleAdapterCache.notifyDeleted();
        spectrumCache.notifyDeleted();
    }

    private void forEachSurveyMeasurement(Iterator<Survey> surveys, Consumer<AccessPointMeasurement> accessPointMeasurementConsumer,
                                                Consumer<BleDeviceMeasurement> bleMeasurementConsumer,
                                          Consumer<SidekickDeviceInformation> sidekickConsumer,
                                          Consumer<ScanningUnit> scanningUnitConsumer,
                                          Consumer<BleAdapterInformation> bleAdapterConsumer,
                                          Consumer<SpectrumAnalyzerInformation> spectrumConsumer) {
        // The iterator is drained by forEachRemaining, so every call needs a fresh one.
        surveys.forEachRemaining(survey -> {
            survey.getRecording().listAllAccessPointMeasurements().forEachRemaining(accessPointMeasurementConsumer::accept);
            survey.getRecording().getBlePart().listAllAccessPointMeasurements().forEachRemaining(bleMeasurementConsumer::accept);
            // A shared handler, so that wherever a unit is reached, the unit and its optional
            // sidekick are reported together.
            Consumer<ScanningUnit> handlePotentialSidekick = scanningUnit -> {
                scanningUnitConsumer.accept(scanningUnit);
                if (scanningUnit.getScanDeviceInformation().isPresent()) {
                    sidekickConsumer.accept(scanningUnit.getScanDeviceInformation().get());
                }
            };
            Consumer<BleAdapterInformation> handlePotentialBleSidekick = scanningUnit -> {
                bleAdapterConsumer.accept(scanningUnit);
                if (scanningUnit.getScanDeviceInformation().isPresent()) {
                    sidekickConsumer.accept(scanningUnit.getScanDeviceInformation().get());
                }
            };
            // Wi-Fi units are reached through tracks and the active-unit iterator, and BLE
            // adapters only through BLE tracks. A unit with several tracks is passed once per
            // track, which the HashSet-based track and untrack absorb.
            survey.getRecording().trackIterator().forEachRemaining(e -> handlePotentialSidekick.accept(e.getScanningUnit()));
            survey.getRecording().activeScanningUnitIterator().forEachRemaining(handlePotentialSidekick::accept);
            survey.getRecording().getBlePart().trackIterator().forEachRemaining(e -> handlePotentialBleSidekick.accept(e.getScanningUnit()));
            // Each spectrum session reports its analyzer and, when present, the analyzer's
            // sidekick.
            survey.getRecording().spectrumMeasurementSessionIterator().forEachRemaining(spectrumMeasurementSession -> {
                spectrumConsumer.accept(spectrumMeasurementSession.getSpectrumAnalyzerInformation());
                if (spectrumMeasurementSession.getSpectrumAnalyzerInformation().getScanDeviceInformation().isPresent()) {
                    sidekickConsumer.accept(spectrumMeasurementSession.getSpectrumAnalyzerInformation().getScanDeviceInformation().get());
                }
            });
        });
    }
}
