package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.Zone;
import com.sellenia.survey.model.map.Map;

import java.util.Collections;
import java.util.Set;

/**
 * No map filter: no maps are singled out, so the model is not filtered by map.
 */
public final class EmptyMapFilter implements MapFilter {

    public static final EmptyMapFilter INSTANCE = new EmptyMapFilter();

    private EmptyMapFilter() {
    }

    @Override
    public Set<Map> acceptedMaps() {
        return Collections.emptySet();
    }

    @Override
    public boolean acceptsOpenSpace(Zone zone) {
        return true;
    }

    @Override
    public boolean acceptsRailPoint(LinkPoint point) {
        return true;
    }
}
