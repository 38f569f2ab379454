/*
 * Manages the survey lifecycle over a survey repository and an access point service. It creates
 * and starts recorders, and deletes surveys together with the access point measurements that
 * belong to no other survey. It clears a map either by deleting its non-GPS surveys or by
 * stripping the GPS positions from its GPS surveys. Every deletion runs through deleteSurvey, so
 * the measurement cleanup applies to single deletes, batch deletes and map clearing alike.
 */
package com.sellenia.sitesurvey.service.survey;

import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.gps.GpsProjectionist;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyByMapSpecification;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.DefaultRecordingBuilder;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.survey.model.map.GpsPosition;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullGpsPosition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SurveyService {
    
    private final SurveyRepository surveyRepository;
    private TimeSource timeSource;
    private final ActiveProject activeProject;
    private AccessPointService accessPointService;
    private final GpsProjectionist gpsProjectionist;

    public SurveyService(SurveyRepository surveyRepository, TimeSource timeSource,
            ActiveProject activeProject, AccessPointService accessPointService, GpsProjectionist gpsProjectionist) {
        this.surveyRepository = surveyRepository;
        this.activeProject = activeProject;
        this.accessPointService = accessPointService;
        this.timeSource = timeSource;
        this.gpsProjectionist = gpsProjectionist;
    }

    /**
     * Builds a new recorder on each call, already started at the time source's current time. The
     * position estimator is passed as null, so recorders made here never auto-place access points
     * after saving.
     */
    public SurveyRecorder startRecording() {
        DefaultRecordingBuilder recordingBuilder = new DefaultRecordingBuilder(timeSource);
        SurveyRecorder recorder = new SurveyRecorder(surveyRepository,
                recordingBuilder, activeProject, accessPointService, null, gpsProjectionist, new ScanningService());
        recorder.start(timeSource.now());
        return recorder;
    }

    /**
     * Removes the survey from the repository. It then strips from the measured radios each
     * measurement that the repository reports as occurring only in this survey.
     */
    public void deleteSurvey(Survey survey) {
        this.surveyRepository.remove(survey);
        removeAccessPointsOnlyInSurvey(survey);
    }

    /**
     * Checks every measured radio against every measurement found only in the survey, so the work
     * grows with radios times measurements. A survey with no exclusive measurements leaves all
     * radios untouched.
     */
    protected void removeAccessPointsOnlyInSurvey(Survey survey) {
        ArrayList<AccessPointMeasurement> measurements = CollectionUtils.arrayListFrom(this.surveyRepository.findAccessPointMeasurementsOnlyIn(survey));
        List<DefaultRadio> allRadios = CollectionUtils.linkedListFrom(this.accessPointService.getCompositeAccessPointRepository().findAllMeasuredRadios());
        for (DefaultRadio accessPoint : allRadios) {
            removeMeasurementsFromRadio(accessPoint, measurements);
        }
    }

    /**
     * Asks the service to remove a measurement only when this radio's list contains it by equals,
     * so measurements that belong to other radios are skipped.
     */
    private void removeMeasurementsFromRadio(DefaultRadio radio, ArrayList<AccessPointMeasurement> measurementsToBeDeleted) {
        List<AccessPointMeasurement> existingMeasurements = radio.getMeasurements();
        for (AccessPointMeasurement accessPointMeasurement : measurementsToBeDeleted) {
            if (existingMeasurements.contains(accessPointMeasurement)) {
                this.accessPointService.removeMeasurementFromRadio(radio, accessPointMeasurement);
            }
        }
    }

    /**
     * Deletes surveys one at a time in list order; an empty list does nothing.
     */
    public void deleteSurveys(List<Survey> surveys) {
        for (Survey each : surveys) {
            deleteSurvey(each);
        }
    }
    
    /**
     * Surveys on this map without any GPS point are deleted outright. GPS surveys are kept but
     * lose their GPS positions. The second query is limited to the map as well, so GPS surveys on
     * other maps are left untouched.
     */
    public void removeSurveys(Map map) {
        SurveyByMapSpecification surveyOnMap = new SurveyByMapSpecification(map);
        final Specification<Survey> gpsSurvey = createGpsSurveySpecification();
        // In the first pass, surveys on the map with no GPS route point go through deleteSurvey,
        // which also cleans up their exclusive measurements. For example, survey A with three
        // plain positions is deleted, while survey B with one GPS point among three is kept for
        // the second pass.
        Iterator<Survey> surveys = surveyRepository.findAll(new AndSpecification<Survey>(surveyOnMap, new NotSpecification<Survey>(gpsSurvey)));
        while (surveys.hasNext()) {
            deleteSurvey(surveys.next());
        }
        
        Iterator<Survey> gpsSurveys = surveyRepository.findAll(new AndSpecification<Survey>(surveyOnMap, gpsSurvey));
        replaceGpsPositionsWithNullGpsPositions(gpsSurveys);
    }

    private Specification<Survey> createGpsSurveySpecification() {
        return new Specification<Survey>() {
            @Override
            public boolean matches(Survey t) {
                // Matches as soon as one route point has a GPS position. A survey whose route has
                // no points does not match, so removeSurveys deletes it as a non-GPS survey.
                for (RoutePoint rp : t.getRecording().getRoute().listRoutePoints()) {
                    if (rp.getPosition() instanceof GpsPosition) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private void replaceGpsPositionsWithNullGpsPositions(Iterator<Survey> gpsSurveys) {
        while (gpsSurveys.hasNext()) {
            Survey next = gpsSurveys.next();
            Route route = next.getRecording().getRoute();
            // Walks the route by index and replaces each GPS position in place with a
            // NullGpsPosition that carries the same GPS point. Point order and count stay the
            // same, and non-GPS points are left alone.
            for (int i = 0; i < route.getRoutePointCount(); i++) {
                if (route.getRoutePointAt(i).getPosition() instanceof GpsPosition) {
                    GpsPosition gpsPos = (GpsPosition) route.getRoutePointAt(i).getPosition();
                    route.relocateRoutePoint(i, new NullGpsPosition(gpsPos.getGpsPoint()));
                }
            }
        }
    }
}
