package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.Zone;
import com.sellenia.survey.model.map.Map;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a target map and the other maps given with it (the floors around it). Only the target map's
 * surveys are taken in; zones and rail points are kept on all the maps.
 */
public class SiteSurveyMapFilter implements MapFilter {

    private final Map targetMap;
    private final Set<Map> acceptedMaps = new HashSet<>();
    private final Set<Long> acceptedMapIds = new HashSet<>();

    public SiteSurveyMapFilter(DomainToModelIdMapper domainToModelIdMapper, Map targetMap, Set<Map> otherMaps) {
        this.targetMap = targetMap;
        acceptedMaps.add(targetMap);
        acceptedMaps.addAll(otherMaps);
        for (Map map : acceptedMaps) {
            acceptedMapIds.add(domainToModelIdMapper.getOrCreateModelId(map.getId().toUuid()));
        }
    }

    /** The target map and the maps of the set (the target may be in the set too). */
    public static SiteSurveyMapFilter create(DomainToModelIdMapper domainToModelIdMapper, Map targetMap, Set<Map> maps) {
        Set<Map> otherMaps = new HashSet<>(maps);
        otherMaps.remove(targetMap);
        return new SiteSurveyMapFilter(domainToModelIdMapper, targetMap, otherMaps);
    }

    @Override
    public Set<Map> acceptedMaps() {
        return Collections.unmodifiableSet(acceptedMaps);
    }

    @Override
    public Set<Map> acceptedMapsWithSurveys() {
        return Collections.singleton(targetMap);
    }

    @Override
    public boolean acceptsOpenSpace(Zone zone) {
        return acceptedMapIds.contains(zone.getMapId());
    }

    @Override
    public boolean acceptsRailPoint(LinkPoint point) {
        return acceptedMapIds.contains(point.getMapId());
    }

    @Override
    public String toString() {
        return "SiteSurveyMapFilter[target=" + targetMap + ", maps=" + acceptedMaps + "]";
    }
}
