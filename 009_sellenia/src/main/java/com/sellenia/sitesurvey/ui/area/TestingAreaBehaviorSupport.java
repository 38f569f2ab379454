/*
 * Gives AttenuationArea minimal area behavior. Creation wraps the Area with a new type, completion
 * only sets the completed flag, and validity is always false. add, remove and areaUpdated do
 * nothing, and point edits write straight to the AreaPoint.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;

public class TestingAreaBehaviorSupport implements AreaBehaviorSupport<AttenuationArea> {


    @Override
    public AttenuationArea createWith(Area newArea) {
        // Each call builds a fresh AttenuationAreaType under a new ID, so two areas created here
        // never share a type instance.
        return new AttenuationArea(newArea, new AttenuationAreaType(new ID()));
    }

    @Override
    public boolean isAreaValid(AttenuationArea changing) {
        return false;
    }

    @Override
    public AttenuationArea complete(AttenuationArea changing) {
        // Mutates and returns the same instance that was passed in.
        changing.setCompleted(true);
        return changing;
    }

    @Override
    public void add(AttenuationArea attenuationArea) {

    }

    @Override
    public void remove(AttenuationArea attenuationArea) {

    }

    @Override
    public Area getAreaFrom(AttenuationArea attenuationArea) {
        return attenuationArea.getArea();
    }

    @Override
    public void areaUpdated(AttenuationArea changing) {

    }

    @Override
    public PointContainer<AttenuationArea> areaPointContainerFrom(AttenuationArea area, AreaPoint point) {
        // The anonymous container captures area and point. setLocation writes through to that
        // AreaPoint, and getIt returns the area it belongs to.
        return new PointContainer<>() {
            @Override
            public void setLocation(Point<Double> point1) {
                point.setPoint(point1);
            }

            @Override
            public AttenuationArea getIt() {
                return area;
            }
        };
    }

}
