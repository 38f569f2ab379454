/*
 * Removes the data of chosen scanning units from a survey for one radio technology. Subclasses
 * supply the technology's survey support, radio repository and measurement store.
 * removeMeasurements finds measurements owned only by those units, deletes their tracks and keeps
 * only the measurements the survey no longer holds. It then detaches those from every radio and
 * reports them to a consumer. The two caches are only held and exposed here, for callers to
 * update.
 */
package com.sellenia.support;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanningUnit;
import com.sellenia.sitesurvey.model.radio.RadioTypeRepository;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryRadioTechnologySupport;
import com.sellenia.sitesurvey.model.survey.recording.GenericTrack;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public abstract class RadioSurveyCleaner<ADDRESS_TYPE, APM_TYPE extends  GenericDeviceMeasurement<ADDRESS_TYPE>,
        MEASUREMENT_DEVICE_TYPE extends GenericScanningUnit, MEASURED_RADIO_TYPE extends MeasuredRadio<ADDRESS_TYPE, APM_TYPE>,
        TRACK_TYPE extends GenericTrack> {

    private final NonBaseEntityIdCache<APM_TYPE> apmCache;
    private final NonBaseEntityIdCache<MEASUREMENT_DEVICE_TYPE> deviceCache;

    public RadioSurveyCleaner(NonBaseEntityIdCache<APM_TYPE> apmCache, NonBaseEntityIdCache<MEASUREMENT_DEVICE_TYPE> deviceCache) {
        this.apmCache = apmCache;
        this.deviceCache = deviceCache;
    }

    public abstract SurveyRepositoryRadioTechnologySupport<APM_TYPE, MEASUREMENT_DEVICE_TYPE, TRACK_TYPE> getRadioSupport();
    public abstract RadioTypeRepository<MEASURED_RADIO_TYPE> getRadioTypeRepository();

    protected abstract AbstractAccessPointFactory<?, ?, MEASURED_RADIO_TYPE, APM_TYPE, MEASUREMENT_DEVICE_TYPE, TRACK_TYPE> getDataRepository();

    public NonBaseEntityIdCache<APM_TYPE> getMeasurementCache() {
        return apmCache;
    }

    public NonBaseEntityIdCache<MEASUREMENT_DEVICE_TYPE> getDeviceCache() {
        return deviceCache;
    }

    protected boolean removeMeasurements(Survey surveyToRemove, Set<MEASUREMENT_DEVICE_TYPE> scanningUnits, Consumer<Set<APM_TYPE>> removedMeasurements) {
        if (!scanningUnits.isEmpty()) {
            // The candidate set is taken before any track is removed, as a mutable hash set,
            // because it is trimmed below.
            Set<APM_TYPE> surveyScanningMeasurements = CollectionUtils.hashSetFrom(getRadioSupport().findAccessPointMeasurementsOnlyIn(surveyToRemove, scanningUnits));
            scanningUnits.forEach(e -> getRadioSupport().removeTrack(surveyToRemove.getRecording(), e));
            // After the tracks are gone, anything the survey still lists is dropped from the set.
            // Only measurements the survey no longer refers to get detached from radios.
            surveyScanningMeasurements.removeAll(CollectionUtils.arrayListFrom(surveyToRemove.findAllAccessPointMeasurements()));
            getRadioTypeRepository().radios().map(e -> (MEASURED_RADIO_TYPE) e).forEach(e -> removeMeasurementsFromRadio(e, surveyScanningMeasurements));
            removedMeasurements.accept(surveyScanningMeasurements);
        }
        // This runs even when no units were given. True means the recording has no passive
        // scanning units left, which SurveyManager needs from both cleaners before deleting the
        // survey.
        return !surveyToRemove.getRecording().passiveScanningUnitIterator().hasNext();
    }

    private void removeMeasurementsFromRadio(MEASURED_RADIO_TYPE radio, Set<APM_TYPE> surveyScanningMeasurements) {
        List<APM_TYPE> apms = radio.getMeasurements();
        surveyScanningMeasurements.forEach(e -> {
            // Only measurements present in this radio's list are removed through the data
            // repository; others are skipped for this radio.
            if (apms.contains(e)) {
                getDataRepository().removeMeasurement(radio, e);
            }
        });
    }
}
