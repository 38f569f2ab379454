/*
 * Restricts a map filter to one map. Rail points and open spaces pass when their map id equals the
 * model id the mapper gives for this map's UUID, and both accepted-map sets hold only this map.
 */
package com.sellenia.sitesurvey.model.infraredTransmitter.problems;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.Zone;
import com.sellenia.sitesurvey.project.modelservice.MapFilter;
import com.sellenia.survey.model.map.Map;

import java.util.Collections;
import java.util.Set;

public class SingleMapFilter implements MapFilter {

    private final Map map;
    private final DomainToModelIdMapper domainToModelIdMapper;

    public SingleMapFilter(Map map, DomainToModelIdMapper domainToModelIdMapper) {
        super();
        this.map = map;
        this.domainToModelIdMapper = domainToModelIdMapper;
    }

    /**
     * The model id is asked of the mapper again on every call rather than kept in a field.
     */
    public boolean acceptsRailPoint(LinkPoint railPoint) {
        return railPoint.getMapId() == this.domainToModelIdMapper.getOrCreateModelId(this.map.getId().toUuid());
    }

    public boolean acceptsOpenSpace(Zone openSpace) {
        return openSpace.getMapId() == this.domainToModelIdMapper.getOrCreateModelId(this.map.getId().toUuid());
    }

    @Override
    public Set<Map> acceptedMaps() {
        return Collections.singleton(this.map);
    }

    /**
     * Returns the same one-map set as acceptedMaps, with no separate test for surveys.
     */
    public Set<Map> acceptedMapsWithSurveys() {
        return acceptedMaps();
    }

}
