package com.sellenia.sitesurvey.position;

import com.sellenia.commons.geometry.Rectangle;
import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

/**
 * Matches what lies on the given map inside the given rectangle (in map coordinates, edges included).
 */
public class WithinRectangle<T extends Positional> implements Specification<T> {

    private final Map map;
    private final Rectangle<Double> rectangle;

    public WithinRectangle(Map map, Rectangle<Double> rectangle) {
        this.map = map;
        this.rectangle = rectangle;
    }

    @Override
    public boolean matches(T positional) {
        return map.equals(positional.getPosition().getMap()) && rectangle.includes(positional.getPosition().getPoint());
    }
}
