/*
 * Adapter through which the area tool behaviour creates, completes, adds, removes and refreshes
 * objects that own an Area. It also finds the nearest segment to a position and wraps individual
 * area points.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

public interface AreaBehaviorSupport<TYPE, SEGMENT_TYPE>
{
    TYPE createWith(Area area);

    TYPE complete(TYPE typeWithArea);

    Area getAreaFrom(TYPE typeWithArea);

    void add(TYPE typeWithArea);

    void remove(TYPE typeWithArea);

    void refresh(TYPE typeWithArea);

    SEGMENT_TYPE findNearestSegment(Position position);

    PointContainer<TYPE> areaPointContainerFrom(
            TYPE typeWithArea, AreaPoint areaPoint);
}
