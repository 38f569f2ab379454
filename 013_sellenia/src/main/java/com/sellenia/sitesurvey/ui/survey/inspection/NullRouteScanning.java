package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

/**
 * The route scanning of an inspector that has no recorded scanning selected: it lies nowhere.
 */
public enum NullRouteScanning implements RouteScanning {
    INSTANCE;

    @Override
    public Position position() {
        return NullPosition.INSTANCE;
    }
}
