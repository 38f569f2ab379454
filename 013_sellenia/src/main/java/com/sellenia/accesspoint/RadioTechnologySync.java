/*
 * Shared logic for keeping measured radios consistent when scanning units leave a survey, for one
 * radio technology whose concrete types are the type parameters. Subclasses supply the survey
 * repository support, the radio repository and the assigner, and removeUnits uses all three. It
 * collects the measurements found only in the given units and removes each unit's track. It then
 * keeps only the measurements the survey no longer contains, detaches those from every radio and
 * passes them to the caller's consumer. The two caches are only held and handed out.
 */
package com.sellenia.accesspoint;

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

public abstract class RadioTechnologySync<ADDRESS_TYPE,
        APM_TYPE extends GenericDeviceMeasurement<ADDRESS_TYPE>,
        MEASUREMENT_DEVICE_TYPE extends GenericScanningUnit,
        MEASURED_RADIO_TYPE extends MeasuredRadio<ADDRESS_TYPE, APM_TYPE>,
        TRACK_TYPE extends GenericTrack> {


    private final NonBaseEntityIdCache<APM_TYPE> measurementCache;

    private final NonBaseEntityIdCache<MEASUREMENT_DEVICE_TYPE> deviceCache;

    public RadioTechnologySync(NonBaseEntityIdCache<APM_TYPE> measurementCache,
                               NonBaseEntityIdCache<MEASUREMENT_DEVICE_TYPE> deviceCache) {

        this.measurementCache = measurementCache;
        this.deviceCache = deviceCache;
    }


    public abstract SurveyRepositoryRadioTechnologySupport<APM_TYPE, MEASUREMENT_DEVICE_TYPE, TRACK_TYPE> getRadioTechnologySupport();


    public abstract RadioTypeRepository<MEASURED_RADIO_TYPE> getRadioTypeRepository();

    protected abstract AccessPointAssigner<?, ?, MEASURED_RADIO_TYPE, APM_TYPE, MEASUREMENT_DEVICE_TYPE, TRACK_TYPE> getSyncAdapter();

    public NonBaseEntityIdCache<APM_TYPE> getMeasurementCache() {
        return measurementCache;
    }

    public NonBaseEntityIdCache<MEASUREMENT_DEVICE_TYPE> getDeviceCache() {
        return deviceCache;
    }

    /**
     * Returns true when the survey recording has no passive scanning unit left, whether or not
     * anything was removed. With an empty unit set, the track removal and radio pruning are
     * skipped and the consumer is not called.
     */
    protected boolean removeUnits(Survey survey,
                                  Set<MEASUREMENT_DEVICE_TYPE> scanningUnits,
                                  Consumer<Set<APM_TYPE>> removedMeasurements) {

        if (!scanningUnits.isEmpty()) {

            // Collected before the tracks are removed, while the survey still holds the units'
            // measurements.
            Set<APM_TYPE> scanningUnitsMeasurements =
                    CollectionUtils.hashSetFrom(
                            getRadioTechnologySupport().findAccessPointMeasurementsOnlyIn(survey, scanningUnits));


            for (MEASUREMENT_DEVICE_TYPE scanningUnit : scanningUnits) {
                getRadioTechnologySupport().removeTrack(survey.getRecording(), scanningUnit);

            }


            // Measurements still present in the survey are not reported as removed
            scanningUnitsMeasurements.removeAll(CollectionUtils.arrayListFrom(survey.findAllAccessPointMeasurements()));


            // The cast is unchecked, and every radio in the repository is visited, not only radios
            // measured in this survey.
            getRadioTypeRepository().radios()
                    .map(radio -> (MEASURED_RADIO_TYPE) radio)
                    .forEach(measuredRadio -> {
                        removeFromRadio(measuredRadio, scanningUnitsMeasurements);
                    });


            removedMeasurements.accept(scanningUnitsMeasurements);
        }

        boolean removedSurvey = !survey.getRecording()
                .passiveScanningUnitIterator()
                .hasNext();

        return removedSurvey;
    }


    /**
     * Asks the assigner to detach only measurements the radio actually holds; e.g. with three
     * removed measurements of which the radio holds one, the assigner is called once.
     */
    private void removeFromRadio(MEASURED_RADIO_TYPE measuredRadio,
                                 Set<APM_TYPE> scanningUnitsMeasurements) {

        List<APM_TYPE> measurements = measuredRadio.getMeasurements();

        for (APM_TYPE deviceMeasurement : scanningUnitsMeasurements) {

            if (measurements.contains(deviceMeasurement)) {

                getSyncAdapter().removeMeasurementFromRadio(measuredRadio, deviceMeasurement);

            }

        }
    }



}
