/*
 * Shared query logic for one radio technology over all surveys in a SurveyRepository. Subclasses
 * supply the hooks: a survey's passive scanning units, the access point measurements one unit saw,
 * replacement and removal inside a recording, and track listing. This class joins those hooks into
 * repository-wide searches. Measurement searches collect into HashSets, so duplicates collapse by
 * equals/hashCode and the returned iterators have no defined order. The repository reference is
 * the only state, and subclasses read it directly.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanningUnit;
import com.sellenia.sitesurvey.model.survey.recording.GenericTrack;
import com.sellenia.sitesurvey.model.survey.recording.Recording;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public abstract class SurveyRepositoryRadioTechnologySupport<APM_TYPE, MEASUREMENT_DEVICE_TYPE extends GenericScanningUnit, TRACK_TYPE extends GenericTrack> {

    protected SurveyRepository surveyRepository;

    public SurveyRepositoryRadioTechnologySupport(SurveyRepository surveyRepository) {
        this.surveyRepository = surveyRepository;
    }

    /**
     * Applies the subclass's per-recording replacement to each survey's recording in turn. Map
     * keys are the measurements to replace and values are their replacements.
     */
    public void replaceAccessPointMeasurements(Map<APM_TYPE, APM_TYPE> originalToReplacement) {
        for (Survey each : this.surveyRepository.listAll()) {
            replaceAccessPointMeasurements(each.getRecording(), originalToReplacement);
        }
    }

    public abstract void replaceAccessPointMeasurements(Recording recording, Map<APM_TYPE, APM_TYPE> originalToReplacement);

    /**
     * Returns all access point measurements that occur only in the given
     * scanning units.
     */
    public Iterator<APM_TYPE> findAccessPointMeasurementsOnlyIn(Survey survey, Collection<MEASUREMENT_DEVICE_TYPE> scanningUnits) {
        // A null collection stands for all passive scanning units of the survey. It is
        // materialised as a list because the second pass queries it with contains.
        scanningUnits = (scanningUnits != null
                         ? scanningUnits
                         : CollectionUtils.arrayListFrom(passiveScanningUnitIterator(survey).iterator()));
        final Set<APM_TYPE> set = new HashSet<APM_TYPE>();
        // Get all APMs
        for (final MEASUREMENT_DEVICE_TYPE su : scanningUnits) {
            CollectionUtils.addAll(set, findAccessPointMeasurements(survey, su));
        }

        // Remove those APMs that occur elsewhere as well
        Iterator<Survey> surveyIter = this.surveyRepository.findAll();
        while (surveyIter.hasNext()) {
            Survey otherSurvey = surveyIter.next();
            for (final MEASUREMENT_DEVICE_TYPE su : passiveScanningUnitIterator(otherSurvey)) {
                // Only the selected units of the same survey are exempt. The same unit in another
                // survey still counts as "elsewhere".
                if (otherSurvey.equals(survey) && scanningUnits.contains(su)) {
                    continue;
                }
                CollectionUtils.removeAll(set, findAccessPointMeasurements(otherSurvey, su));
            }
        }
        return set.iterator();
    }

    /**
     * Union of the measurements from every passive scanning unit of every survey, without
     * duplicates.
     */
    public Iterator<APM_TYPE> findAllAccessPointMeasurements()  {
        Set<APM_TYPE> measurements = new HashSet<>();

        for (Survey survey : Elements.of(this.surveyRepository.findAll())) {
            for (MEASUREMENT_DEVICE_TYPE scanningUnit : passiveScanningUnitIterator(survey)) {
                CollectionUtils.addAll(measurements, findAccessPointMeasurements(survey, scanningUnit));
            }
        }

        return measurements.iterator();
    }

    /**
     * Returns all access point measurements with the given scanning unit.
     */
    protected abstract Iterator<APM_TYPE> findAccessPointMeasurements(Survey survey, MEASUREMENT_DEVICE_TYPE scanningUnit);

    protected abstract Iterable<MEASUREMENT_DEVICE_TYPE> passiveScanningUnitIterator(Survey survey);

    /**
     * Same union as findAllAccessPointMeasurements(), restricted to surveys the specification
     * matches; an empty set results when none match.
     */
    public Iterator<APM_TYPE> findAllAccessPointMeasurements(Specification<Survey> spec) {
        Set<APM_TYPE> results = new HashSet<>();
        this.surveyRepository.stream()
            .filter(survey -> spec.matches(survey))
            .forEach(survey -> {
                for (MEASUREMENT_DEVICE_TYPE scanningUnit : passiveScanningUnitIterator(survey)) {
                    CollectionUtils.addAll(results, findAccessPointMeasurements(survey, scanningUnit));
                }
            });
        return results.iterator();
    }

    public abstract void removeTrack(Recording recording, MEASUREMENT_DEVICE_TYPE scanningUnit);

    /**
     * Derives scanning units from the tracks, not from passiveScanningUnitIterator. The unchecked
     * cast assumes each track's scanning unit has the subclass's unit type; equal units from
     * several tracks collapse into one.
     */
    @SuppressWarnings("unchecked")
    public Iterator<MEASUREMENT_DEVICE_TYPE> allPassiveScanningUnits() {
        Set<MEASUREMENT_DEVICE_TYPE> scanningUnits = new HashSet<>();

        this.allTracks().forEach(track -> {
            scanningUnits.add((MEASUREMENT_DEVICE_TYPE) track.getScanningUnit());
        });

        return scanningUnits.iterator();
    }

    public abstract Stream<TRACK_TYPE> allTracks();

    /**
     * Both shown subclasses return null when no survey holds the track.
     */
    public abstract Survey getSurveyFor(TRACK_TYPE track);
}
