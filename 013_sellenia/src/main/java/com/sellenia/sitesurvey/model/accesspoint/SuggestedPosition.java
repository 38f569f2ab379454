package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

/**
 * A position the program suggests for an access point (estimated from measurements), not one the user placed.
 */
public class SuggestedPosition extends Position {

    private SuggestedPosition(Map map, Point<Double> point) {
        super(map, point);
    }

    public static Position createFrom(Position position) {
        return new SuggestedPosition(position.getMap(), position.getPoint());
    }
}
