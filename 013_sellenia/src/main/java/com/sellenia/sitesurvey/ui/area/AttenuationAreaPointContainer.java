/*
 * Holds one AreaPoint with the AttenuationArea it belongs to. Callers can move that point and get
 * back the owning area.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.survey.model.map.AreaPoint;

class AttenuationAreaPointContainer implements PointContainer<AttenuationArea> {

    final AreaPoint areaPoint;
    final AttenuationArea area;
    final TestingAreaBehaviorSupport support;

    AttenuationAreaPointContainer(TestingAreaBehaviorSupport support, AreaPoint areaPoint, AttenuationArea area) {
        this.support = support;
        this.areaPoint = areaPoint;
        this.area = area;
    }

    @Override
    public void setLocation(Point<Double> newLocation) {
        // Writes the new location straight into the wrapped point.
        areaPoint.setPoint(newLocation);
    }

    @Override
    public AttenuationArea getIt() {
        return area;
    }

}
