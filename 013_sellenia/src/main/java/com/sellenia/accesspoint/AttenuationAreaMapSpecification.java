/*
 * Specification that matches attenuation areas whose area geometry is on the given map, compared
 * with equals. AttenuationAreaManager uses it to list the areas that copyAreas duplicates.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.survey.model.map.Map;

class AttenuationAreaMapSpecification implements Specification<AttenuationArea> {

    final Map map;
    final AttenuationAreaManager outer;

    AttenuationAreaMapSpecification(AttenuationAreaManager outer, Map map) {
        this.outer = outer;
        this.map = map;
    }

    public boolean onMap(AttenuationArea area) {
        return area.getArea().getMap().equals(this.map);
    }

    @Override
    public boolean matches(AttenuationArea o) {
        return onMap(o);
    }
}
