/*
 * Keeps entity id caches and measured radios in step with the surveys in the survey repository.
 * When surveys are added, registerSurveys walks every measurement, scanning unit, BLE adapter,
 * spectrum analyzer and scan device in them and reports each to its cache as added. When a survey
 * is refreshed, the given units go to the Wi-Fi and BLE radio syncs, which drop their tracks and
 * detach measurements from radios. The survey is then removed if both syncs report no passive unit
 * left, or marked updated otherwise. Finally the caches are told which entities are gone, sparing
 * those another survey in the repository still reaches.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyByMapSpecification;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.ScanningUnit;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class SurveyRepositorySync {

    private final SurveyRepository surveyRepository;

    /**
     * Scan device information can hang off Wi-Fi units, BLE adapters and spectrum analyzers, so
     * its cache is held here rather than in a radio sync.
     */
    private final NonBaseEntityIdCache<ScanDeviceInformation> scanDeviceCache;

    /**
     * Spectrum analyzer information has no radio sync of its own, so its cache is held here
     * directly.
     */
    private final NonBaseEntityIdCache<SpectrumAnalyzerInformation> spectrumAnalyzerCache;

    // Wi-Fi and BLE are synchronised by separate objects

    private final WifiRadioSync wifiSync;
    private final BleRadioSync bleSync;

    public SurveyRepositorySync(SurveyRepository surveyRepository,
                                AccessPointService accessPointService,
                                NonBaseEntityIdCache<AccessPointMeasurement> accessPointMeasurementCache,
                                NonBaseEntityIdCache<BleDeviceMeasurement> bleDeviceMeasurementCache,
                                NonBaseEntityIdCache<ScanDeviceInformation> scanDeviceCache,
                                NonBaseEntityIdCache<ScanningUnit> scanningUnitCache,
                                NonBaseEntityIdCache<BleAdapterInformation> bleAdapterInformationCache,
                                NonBaseEntityIdCache<SpectrumAnalyzerInformation> spectrumAnalyzerCache) {

        // Each radio sync gets its technology's measured radio repository, assigner service,
        // survey repository support, and the caches for its measurements and scanning units. Those
        // caches are reached later only through the syncs' getters.
        wifiSync = new WifiRadioSync(
                accessPointService.getAccessPointRepository()
                        .getRadioRepository()
                        .getMeasuredWifiRadioRepository(),
                accessPointService.getWifiService(),
                surveyRepository.getWifiSupport(),
                accessPointMeasurementCache,
                scanningUnitCache);

        bleSync = new BleRadioSync(
                accessPointService.getAccessPointRepository()
                        .getRadioRepository()
                        .getMeasuredBleRadioRepository(),
                accessPointService.getBleService(),
                surveyRepository.getBleSupport(),
                bleDeviceMeasurementCache,
                bleAdapterInformationCache);

        this.surveyRepository = surveyRepository;
        this.scanDeviceCache = scanDeviceCache;
        this.spectrumAnalyzerCache = spectrumAnalyzerCache;

        // Every later addition to the repository goes through registerSurveys; surveys already
        // present when this object is built are not registered by the constructor.
        surveyRepository.addListener(new SurveyAddedListener(this));

    }


    public List<Survey> getSurveys() {
        return surveyRepository.listAll();
    }

    /**
     * Passes each entity reached through the surveys to notifyAdded of its cache. An entity
     * reached more than once, such as a unit seen through several tracks, is reported more than
     * once. The buffers' sets stay empty because nothing is tracked on this path.
     */
    void registerSurveys(Collection<Survey> surveys) {

        Iterator<Survey> iterator = surveys.iterator();

        EntityCacheBuffer<AccessPointMeasurement> apMeasurementBuffer =
                new EntityCacheBuffer<>(wifiSync.getMeasurementCache(),
                        new HashSet<>());

        Consumer<AccessPointMeasurement> apMeasuredConsumer = apMeasurementBuffer::notifyAdded;

        EntityCacheBuffer<BleDeviceMeasurement> bleMeasurementBuffer =
                new EntityCacheBuffer<>(bleSync.getMeasurementCache(),
                        new HashSet<>());

        Consumer<BleDeviceMeasurement> bleMeasuredConsumer = bleMeasurementBuffer::notifyAdded;

        EntityCacheBuffer<ScanDeviceInformation> scanDeviceCacheBuffer =
                new EntityCacheBuffer<>(scanDeviceCache,
                        new HashSet<>());

        Consumer<ScanDeviceInformation> scanDeviceInformationConsumer = scanDeviceCacheBuffer::notifyAdded;

        EntityCacheBuffer<ScanningUnit> scanningUnitCacheBuffer =
                new EntityCacheBuffer<>(wifiSync.getDeviceCache(),
                        new HashSet<>());

        Consumer<ScanningUnit> scanningUnitConsumer = scanningUnitCacheBuffer::notifyAdded;

        EntityCacheBuffer<BleAdapterInformation> bleAdapterCacheBuffer =
                new EntityCacheBuffer<>(bleSync.getDeviceCache(),
                        new HashSet<>());

        Consumer<BleAdapterInformation> adapterInformationConsumer = bleAdapterCacheBuffer::notifyAdded;

        EntityCacheBuffer<SpectrumAnalyzerInformation> spectrumAnalyzerCacheBuffer =
                new EntityCacheBuffer<>(spectrumAnalyzerCache,
                        new HashSet<>());

        forEachSurveyEntity(iterator,
                apMeasuredConsumer,
                bleMeasuredConsumer,
                scanDeviceInformationConsumer,
                scanningUnitConsumer,
                adapterInformationConsumer,
                spectrumAnalyzerCacheBuffer::notifyAdded);
    }


    /**
     * Treats every passive Wi-Fi and BLE scanning unit now in the survey as removed. The units are
     * copied into sets first, because processing then removes their tracks from this same
     * recording.
     */
    public void refreshSurvey(Survey survey) {

        Set<ScanningUnit> scanningUnits = CollectionUtils.hashSetFrom(survey.getRecording()
                .passiveScanningUnitIterator());

        Set<BleAdapterInformation> bleUnits = CollectionUtils.hashSetFrom(survey.getRecording()
                .getBlePart()
                .passiveScanningUnitIterator());

        processRemovedUnits(survey, scanningUnits, bleUnits);

    }


    public void refreshSurveys(List<Survey> surveys) {
        for (Survey survey : surveys) {
            refreshSurvey(survey);
        }
    }


    /**
     * Refreshes each survey matched by SurveyByMapSpecification for the map, one at a time.
     */
    public void refreshSurveysOnMap(Map map) {
        List<Survey> surveys = surveyRepository.listAll(new SurveyByMapSpecification(map));
        refreshSurveys(surveys);
    }


    /**
     * Handles one Wi-Fi unit; the BLE set is empty, so the BLE sync removes nothing and only
     * returns its disposal check.
     */
    public void refreshSurveyUnit(Survey survey,
                                  ScanningUnit scanningUnit) {

        Set<ScanningUnit> scanningUnits = Collections.singleton(scanningUnit);
        Set<BleAdapterInformation> bleAdapterInformation = Collections.emptySet();

        processRemovedUnits(survey, scanningUnits, bleAdapterInformation);

    }


    /**
     * The order matters. Both syncs run first, then the repository removes or updates the survey,
     * and only then are the caches notified. This way the check against remaining surveys sees the
     * repository without a survey that was just removed, while an updated survey still counts.
     */
    private void processRemovedUnits(Survey survey,
                                     Set<ScanningUnit> scanningUnits,
                                     Set<BleAdapterInformation> bleUnits) {

        HashSet<AccessPointMeasurement> removedAccessPoints = new HashSet<>();


        HashSet<BleDeviceMeasurement> removedBleDevices = new HashSet<>();

        // Each sync adds the measurements it detached from radios to the matching set through the
        // consumer.
        boolean disposed = wifiSync.removeUnits(survey, scanningUnits, removedAccessPoints::addAll);

        boolean bleDisposed = bleSync.removeUnits(survey, bleUnits, removedBleDevices::addAll);

        if (disposed && bleDisposed) {

            surveyRepository.remove(survey);
        } else {

            surveyRepository.entityUpdated(survey);
        }

        notifyRemovedEntities(survey, scanningUnits, removedAccessPoints, bleUnits, removedBleDevices);


    }


    /**
     * Decides which shared entities have become unused. It first tracks the candidates, then
     * untracks any still reached from a survey in the repository, and reports what is left as
     * deleted. Measurements skip this check and are reported straight from the sets the syncs
     * filled.
     */
    private void notifyRemovedEntities(Survey survey,
                                       Set<ScanningUnit> scanningUnits,
                                       Set<AccessPointMeasurement> removedAccessPoints,
                                       Set<BleAdapterInformation> bleUnits, Set<BleDeviceMeasurement> removedBleDevices) {

        EntityCacheBuffer<ScanDeviceInformation> scanDeviceCacheBuffer =
                new EntityCacheBuffer<>(scanDeviceCache,
                        new HashSet<>());


        // The removed units start as candidates, since their tracks are already gone and the
        // survey walk below may no longer reach them.
        EntityCacheBuffer<ScanningUnit> scanningUnitCacheBuffer =
                new EntityCacheBuffer<>(wifiSync.getDeviceCache(),
                        new HashSet<>(scanningUnits));


        EntityCacheBuffer<BleAdapterInformation> bleAdapterCacheBuffer =
                new EntityCacheBuffer<>(bleSync.getDeviceCache(),
                        new HashSet<>(bleUnits));

        EntityCacheBuffer<SpectrumAnalyzerInformation> spectrumAnalyzerCacheBuffer =
                new EntityCacheBuffer<>(spectrumAnalyzerCache,
                        new HashSet<>());

        // Scan device information of the removed units is added by hand for the same reason.
        scanningUnits.forEach(scanningUnit -> {
            if (scanningUnit.getScanDeviceInformation()
                    .isPresent()) {

                scanDeviceCacheBuffer.track(scanningUnit.getScanDeviceInformation()
                        .get());
            }

        });


        // Entities of this survey that are still referenced by any remaining survey are not deleted from the caches

        forEachSurveyEntity(Collections.singleton(survey).iterator(),
                ap -> {
                },
                ble -> {
                },
                scanDeviceCacheBuffer::track,
                scanningUnitCacheBuffer::track,
                bleAdapterCacheBuffer::track,
                spectrumAnalyzerCacheBuffer::track
                            );



        // If the survey was only updated rather than removed, it is part of this pass, so entities
        // it still holds are untracked and stay cached. For example, a scan device shared by a
        // removed unit and a unit in another survey is tracked above and untracked here, so it is
        // not deleted.
        forEachSurveyEntity(surveyRepository.findAll(),
                ap -> {
                },
                ble -> {
                },
                scanDeviceCacheBuffer::untrack,
                scanningUnitCacheBuffer::untrack,
                bleAdapterCacheBuffer::untrack,
                spectrumAnalyzerCacheBuffer::untrack
        );



        // These sets come from the syncs, which already dropped measurements the survey still
        // contains; they are not checked against other surveys.
        EntityCacheBuffer<AccessPointMeasurement> apMeasurementBuffer =
                new EntityCacheBuffer<>(wifiSync.getMeasurementCache(),
                        removedAccessPoints);

        apMeasurementBuffer.notifyDeleted();


        EntityCacheBuffer<BleDeviceMeasurement> bleMeasurementBuffer =
                new EntityCacheBuffer<>(bleSync.getMeasurementCache(),
                        removedBleDevices);

        bleMeasurementBuffer.notifyDeleted();

        // Deletions are reported only after every track and untrack pass has finished.
        scanDeviceCacheBuffer.notifyDeleted();

        scanningUnitCacheBuffer.notifyDeleted();

        bleAdapterCacheBuffer.notifyDeleted();

        spectrumAnalyzerCacheBuffer.notifyDeleted();

    }




    /**
     * Consumes the iterator and hands each entity of each survey to its consumer. This covers
     * Wi-Fi and BLE measurements, the unit of each Wi-Fi track, each active Wi-Fi unit, the
     * adapter of each BLE track and the analyzer of each spectrum session. Scan device information
     * attached to any of these goes to the scan device consumer. Passive unit iterators are not
     * read, so passive units are reached only through their tracks.
     */
    private void forEachSurveyEntity(Iterator<Survey> iterator,
                                     Consumer<AccessPointMeasurement> apMeasuredConsumer,
                                     Consumer<BleDeviceMeasurement> bleMeasuredConsumer,
                                     Consumer<ScanDeviceInformation> scanDeviceInformationConsumer,
                                     Consumer<ScanningUnit> scanningUnitConsumer,
                                     Consumer<BleAdapterInformation> bleAdapterConsumer,
                                     Consumer<SpectrumAnalyzerInformation> spectrumAnalyzerCacheBuffer) {

        iterator.forEachRemaining(survey -> {

            survey.getRecording()
                    .listAllAccessPointMeasurements()
                    .forEachRemaining(apMeasuredConsumer::accept);

            survey.getRecording()
                    .getBlePart()
                    .listAllAccessPointMeasurements()
                    .forEachRemaining(bleMeasuredConsumer::accept);

            // Reports a scanning unit together with its scan device information, if any
            Consumer<ScanningUnit> unitConsumer = scanningUnit -> {

                scanningUnitConsumer.accept(scanningUnit);

                if (scanningUnit.getScanDeviceInformation()
                        .isPresent()) {
                    scanDeviceInformationConsumer.accept(scanningUnit.getScanDeviceInformation()
                            .get());
                }
            };

            Consumer<BleAdapterInformation> bleInformationConsumer = bleAdapterInformation -> {

                bleAdapterConsumer.accept(bleAdapterInformation);

                if (bleAdapterInformation.getScanDeviceInformation()
                        .isPresent()) {
                    scanDeviceInformationConsumer.accept(bleAdapterInformation.getScanDeviceInformation()
                            .get());
                }
            };


            survey.getRecording()
                    .trackIterator()
                    .forEachRemaining(track -> {
                        unitConsumer.accept(track.getScanningUnit());
                    });

            survey.getRecording()
                    .activeScanningUnitIterator()
                    .forEachRemaining(unitConsumer::accept);


            survey.getRecording()
                    .getBlePart()
                    .trackIterator()
                    .forEachRemaining(track ->
                                              bleInformationConsumer.accept(track.getScanningUnit()));

            // Spectrum analyzers have no track; they are reached through their measurement
            // sessions instead.
            survey.getRecording()
                    .spectrumMeasurementSessionIterator()
                    .forEachRemaining(session -> {

                        spectrumAnalyzerCacheBuffer.accept(session.getSpectrumAnalyzerInformation());
                        if (session.getSpectrumAnalyzerInformation()
                                .getScanDeviceInformation()
                                .isPresent()) {

                            scanDeviceInformationConsumer.accept(session.getSpectrumAnalyzerInformation()
                                    .getScanDeviceInformation()
                                    .get());
                        }
                    });


        });
    }
}
