/*
 * Base for technology-specific factories that create access points from device measurements and
 * keep measured radios, their measurements and the measurement ID cache consistent. Subclasses
 * supply how an access point is built, how a measurement is retimed or copied, and the survey
 * repository support that receives replacements. Lookups scan the measured-radio repository for a
 * radio whose source check matches a measurement. Retiming and refreshing both swap each
 * measurement of a radio for a new object, carry its cached ID over to the replacement, and then
 * tell the survey repository support which old object maps to which new one.
 */
package com.sellenia.support;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanningUnit;
import com.sellenia.sitesurvey.model.radio.RadioTypeRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryRadioTechnologySupport;
import com.sellenia.sitesurvey.model.survey.recording.GenericTrack;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.StatusUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class
        AbstractAccessPointFactory<
                                          ADDRESS_TYPE,
                                          SIMULATED_RADIO_TYPE extends Radio,
                                          MEASURED_RADIO_TYPE extends MeasuredRadio<ADDRESS_TYPE, APM_TYPE>,
                                          APM_TYPE extends GenericDeviceMeasurement<ADDRESS_TYPE>,
                                          MEASUREMENT_DEVICE_TYPE extends GenericScanningUnit,
                                          TRACK_TYPE extends GenericTrack> {

    protected final AccessPointEditor editor;
    protected final RadioTypeRepository<SIMULATED_RADIO_TYPE> simulatedRadioRepository;
    protected final RadioTypeRepository<MEASURED_RADIO_TYPE> measuredRadioRepository;
    protected final SurveyRepository surveyRepository;
    /**
     * Holds the persistent ID and entity status of each measurement object; a replacement takes
     * over the entry of the object it replaces.
     */
    private final NonBaseEntityIdCache<APM_TYPE> measurementIdCache;
    private final CommandHistory measurementStore;

    protected AbstractAccessPointFactory(AccessPointEditor editor,
                                                RadioTypeRepository<SIMULATED_RADIO_TYPE> simulatedRadioRepository,
                                                RadioTypeRepository<MEASURED_RADIO_TYPE> measuredRadioRepository,
                                                SurveyRepository surveyRepository,
                                                NonBaseEntityIdCache<APM_TYPE> measurementIdCache,
                                                CommandHistory measurementStore) {
        this.editor = editor;
        this.simulatedRadioRepository = simulatedRadioRepository;
        this.measuredRadioRepository = measuredRadioRepository;
        this.surveyRepository = surveyRepository;
        this.measurementIdCache = measurementIdCache;
        this.measurementStore = measurementStore;
    }

    // finds the owner of the measured radio that is the source of the measurement
    public Optional<AccessPoint> findAccessPointFor(APM_TYPE apm) {
        // Returns the owner of the first measured radio whose source check accepts the
        // measurement, or empty when none does; which radio is first depends on the repository
        // stream.
        return measuredRadioRepository.radios()
                .map(MeasuredRadio.class::cast)
                .filter(radio -> radio.isSourceOf(apm))
                .map(Radio::getOwner)
                .findFirst();
    }

    protected abstract AccessPoint createAccessPoint(Iterable<APM_TYPE> apms);

    /**
     * Returns null, without creating anything, when even one of the measurements already has a
     * measured radio. Otherwise the subclass builds a new access point, which is added to the
     * editor's repository before it is returned. Example: for measurements m1 and m2 where only m2
     * has a radio, the result is null.
     */
    public AccessPoint getOrCreateAccessPoint(Iterable<APM_TYPE> apms) {
        if (containsMeasurement(apms)) {
            return null;
        }

        AccessPoint accessPoint = createAccessPoint(apms);
        editor.getAccessPointRepository().add(accessPoint);
        return accessPoint;
    }

    private boolean containsMeasurement(Iterable<APM_TYPE> apms) {
        for (GenericDeviceMeasurement<ADDRESS_TYPE> apm : apms) {
            if (hasRadioFor((APM_TYPE) apm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every measured radio in the repository, so the cost grows with the number of radios.
     */
    public boolean hasRadioFor(APM_TYPE apm) {
        return measuredRadioRepository.radios()
                .map(MeasuredRadio.class::cast)
                .anyMatch(radio -> ((MEASURED_RADIO_TYPE)radio).isSourceOf(apm));
    }

    /**
     * An empty call passes an empty list, which finds no existing radio and so creates an access
     * point from no measurements.
     */
    public AccessPoint getOrCreateAccessPointFor(APM_TYPE... m) {
        return getOrCreateAccessPoint(Arrays.asList(m));
    }

    /**
     * A radio that is not a MeasuredRadio fails with a ClassCastException at this cast.
     */
    public void retimeMeasurements(Radio radio, TimePoint timePoint) {
        retimeRadioMeasurements((MEASURED_RADIO_TYPE) radio, timePoint);
    }

    private void retimeRadioMeasurements(MeasuredRadio<ADDRESS_TYPE, APM_TYPE> radio, TimePoint timePoint) {
        Map<APM_TYPE, APM_TYPE> replacementMap = new HashMap<>();
        List<APM_TYPE> retimedMeasurements = new ArrayList<>();

        // Iterates over a list built from the stream, so removing measurements from the radio
        // inside the loop does not disturb the iteration.
        for (APM_TYPE m : radio.accessPointMeasurements().toList()) {
            APM_TYPE retimed = retime(m, timePoint);
            // The ID is fetched, or created if the measurement had none, before its cache entry is
            // cleared, so the retimed copy inherits the same ID and a status advanced as for an
            // update in the repository.
            ID originalId = measurementIdCache.getOrCreateIdFor(m);
            EntityStatus originalStatus = measurementIdCache.getStatus(m);
            measurementIdCache.clearIdFor(m);
            measurementIdCache.saveIdAndStatusFor(retimed, originalId, StatusUtil.getNextStatusWhenUpdatedInRepo(originalStatus));
            replacementMap.put(m, retimed);
            radio.removeMeasurement(m);
            retimedMeasurements.add(retimed);
        }

        // Replacements are added only after every original has been removed, so the radio never
        // holds an original next to its replacement.
        for (APM_TYPE m: retimedMeasurements) {
            radio.addMeasurement(m);
        }
        // Passes the old-to-new pairs, for example {a→a', b→b'}, so the survey repository can swap
        // the same objects it holds.
        getRadioTechnologySupport().replaceAccessPointMeasurements(replacementMap);
    }

    public void refreshRadio(Radio radio) {
        if (radio instanceof MeasuredRadio) {
            refreshMeasuredRadio((MEASURED_RADIO_TYPE) radio);
        }
    }

    /**
     * Same swap as retiming, but each replacement is a plain copy, so the survey repository
     * receives new objects that keep the old IDs.
     */
    public void refreshMeasuredRadio(MeasuredRadio<ADDRESS_TYPE, APM_TYPE> radio) {
        Map<APM_TYPE, APM_TYPE> replacementMap = new HashMap<>();
        List<APM_TYPE> updatedMeasurements = new ArrayList<>();
        for (APM_TYPE m : radio.accessPointMeasurements().toList()) {
            APM_TYPE copy = copyMeasurement(m);
            ID originalId = measurementIdCache.getOrCreateIdFor(m);
            EntityStatus originalStatus = measurementIdCache.getStatus(m);
            measurementIdCache.clearIdFor(m);
            measurementIdCache.saveIdAndStatusFor(copy, originalId, StatusUtil.getNextStatusWhenUpdatedInRepo(originalStatus));
            replacementMap.put(m, copy);
            radio.removeMeasurement(m);
            updatedMeasurements.add(copy);
        }

        for (APM_TYPE m: updatedMeasurements) {
            radio.addMeasurement(m);
        }
        getRadioTechnologySupport().replaceAccessPointMeasurements(replacementMap);
    }

    public void removeMeasurement(MEASURED_RADIO_TYPE radio, APM_TYPE measurement) {
        radio.removeMeasurement(measurement);
        // Once the radio's last measurement is gone, the radio leaves its owner. If it was the
        // owner's only radio, the owner is first removed from the access point repository, and the
        // radio is still removed from the owner afterwards.
        if (radio.getMeasurements().size() == 0) {
            AccessPoint owner = radio.getOwner();

            if (owner.getNumberOfRadios() == 1) {
                // AP is empty
                editor.getAccessPointRepository().remove(owner);
            }

            owner.removeRadio(radio);
        }
    }

    protected abstract APM_TYPE retime(APM_TYPE m, TimePoint timePoint);

    protected abstract APM_TYPE copyMeasurement(APM_TYPE original);

    protected abstract SurveyRepositoryRadioTechnologySupport<APM_TYPE, MEASUREMENT_DEVICE_TYPE, TRACK_TYPE> getRadioTechnologySupport();

}
