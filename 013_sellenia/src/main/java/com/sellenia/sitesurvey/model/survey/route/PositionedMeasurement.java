/*
 * Generic wrapper that gives any measurement a position, so that position specifications such as
 * EqualPositionSpecification or WithinRectangle can match it.
 */
package com.sellenia.sitesurvey.model.survey.route;

import com.sellenia.sitesurvey.position.Positional;
import com.sellenia.survey.model.map.Position;

/**
 * A measurement placed where the route was at the measurement's time.
 */
public class PositionedMeasurement<MEASUREMENT_TYPE> implements Positional {

    private final Position position;
    private final MEASUREMENT_TYPE measurement;

    public PositionedMeasurement(Position position, MEASUREMENT_TYPE measurement) {
        this.position = position;
        this.measurement = measurement;
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public String toString() {
        // Relies on the measurement's own toString; a null measurement prints as "null".
        return measurement + " at " + position;
    }
}
