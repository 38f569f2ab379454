/*
 * Pushes interference detection events and interferers into the model service.
 * mapDetectedInterfererEvents first walks the surveys accepted by the map filter, turning each
 * survey's detection events into model events and recording them by event id. It then turns each
 * positioned interferer into a GenericInterferer whose events are looked up in that record. The
 * event pass must run first, and both passes take event ids from the same IdManager field.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.modelservice.interferer.DetectedInterfererEvent;
import com.sellenia.modelservice.interferer.GenericInterferer;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.model.map.Map;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class DetectedInterfererMapper {


    private final MapFilter mapFilter;
    private final DomainToModelIdMapper domainToModelIdMapper;
    private final InterfererRepository interfererRepository;
    private final SurveyRepository surveyRepository;
    private final EsxModelService modelService;
    /**
     * Created once per mapper in the constructor; an interferer's cluster member finds its event
     * only if getId returns the id given to that event in the first pass.
     */
    private final IdManager<InterferenceDetectionEvent> detectedInterfererEventIdManager;

    public DetectedInterfererMapper(
            DomainToModelIdMapper domainToModelIdMapper,
            InterfererRepository interfererRepository,
            SurveyRepository surveyRepository,
            MapFilter mapFilter,
            EsxModelService modelService) {
        this.domainToModelIdMapper = domainToModelIdMapper;
        this.interfererRepository = interfererRepository;
        this.surveyRepository = surveyRepository;
        this.mapFilter = mapFilter;
        this.modelService = modelService;

        detectedInterfererEventIdManager = new IdManager<>();
    }

    public void mapDetectedInterfererEvents() {
        HashMap<Long, DetectedInterfererEvent> eventIDToObjMap = new HashMap<>();
        // An empty set means no map restriction, so every survey is kept; otherwise only surveys
        // whose route lies within the accepted maps are kept.
        Set<Map> maps = mapFilter.acceptedMapsWithSurveys();
        surveyRepository.listAll().stream()
                .filter(s -> maps.isEmpty() || s.getRecording().getRoute().isWithinMaps(mapFilter.acceptedMapsWithSurveys()))
                .forEach(survey -> {
            UUID surveyRouteId = survey.getId().toUuid();
            // Selects only the detection events belonging to the current survey, compared by id.
            Iterator<InterferenceDetectionEvent> iter = surveyRepository.findAllInterferenceDetectionEvents(s -> s.getId() == survey.getId());
            while (iter.hasNext()) {
                DetectedInterfererEvent event = map(iter.next());
                // Filled here and read by the interferer pass below.
                eventIDToObjMap.put(event.getEventID(), event);
                modelService.addDetectedInterfererEvent(surveyRouteId, event);
            }
        });

        // Interferers without a position are skipped entirely.
        interfererRepository.listAll().stream()
                .filter(interferer -> interferer.hasPosition())
                .forEach(interferer -> modelService.addInterferer(map(interferer, eventIDToObjMap)));
    }

    private DetectedInterfererEvent map(InterferenceDetectionEvent interferenceDetectionEvent) {
        // A missing frequency interval becomes null, and a missing first-identified time falls
        // back to the event time; both times are epoch milliseconds from Date.getTime.
        return new DetectedInterfererEvent(detectedInterfererEventIdManager.getId(interferenceDetectionEvent),
                interferenceDetectionEvent.getBand(),
                interferenceDetectionEvent.getPower(),
                interferenceDetectionEvent.getAttributes().getFrequencyInterval().orElse(null),
                interferenceDetectionEvent.getAttributes()
                        .getSignatureFirstIdentified()
                        .orElse(interferenceDetectionEvent.getTime())
                        .asJavaUtilDate().getTime(),
                interferenceDetectionEvent.getTime().asJavaUtilDate().getTime(),
                interferenceDetectionEvent.getDeviceType().describe());
    }

    /**
     * Only cluster members with a position are used. A member whose id was not recorded in the
     * event pass, such as one from a survey the filter rejected, maps to null and is dropped. The
     * set can therefore be empty.
     */
    private GenericInterferer map(Interferer src, HashMap<Long, DetectedInterfererEvent> eventIDToObjMap ) {
        return new GenericInterferer(
                src.getId().toUuid(),
                src.getType().describe(),
                src.getPower(),
                src.getAffectedChannels(),
                src.getBand(),
                src.getCluster().getMembersWithPosition().stream()
                        .map(detectedInterferer -> eventIDToObjMap.get(detectedInterfererEventIdManager.getId(detectedInterferer)))
                        .filter(obj -> obj != null)
                        .collect(Collectors.toSet())
        );
    }
}
