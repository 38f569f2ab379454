/*
 * Lets the area drawing behavior work with any domain type that wraps an Area: wrapping a new
 * Area, getting the Area back, adding, removing, validating and completing the object, with
 * optional handle hooks.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;

public interface AreaBehaviorSupport<TYPE> {
    TYPE createWith( Area area );
    TYPE complete( TYPE objectType );
    Area getAreaFrom( TYPE objectType );
    void add( TYPE objectType );
    void remove( TYPE objectType );
    void areaUpdated( TYPE objectType );
    PointContainer<TYPE> areaPointContainerFrom( TYPE objectType, AreaPoint point );
    boolean isAreaValid(TYPE type);
    default void clearHandles() {
    }
    default void selectHandles(TYPE type) {

    }

    /**
     * AreaTool counts freeform attenuation usage under this label unless an implementation
     * overrides it.
     */
    default String getSelectedType() {
        return "Other than attenuation";
    }
}
