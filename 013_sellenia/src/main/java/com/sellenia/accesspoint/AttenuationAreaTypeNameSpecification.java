/*
 * Specification that matches attenuation area types whose display name equals the given name
 * exactly, case included. findTypeByName returns the first type it matches and passes a name that
 * is never null.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;

class AttenuationAreaTypeNameSpecification implements Specification<AttenuationAreaType> {

    final String name;
    final AttenuationAreaManager outer;

    AttenuationAreaTypeNameSpecification(AttenuationAreaManager outer, String name) {
        this.outer = outer;
        this.name = name;
    }

    public boolean nameMatches(AttenuationAreaType type) {
        return name.equals(type.getName().getDisplayName());
    }

    @Override
    public boolean matches(AttenuationAreaType obj) {
        return nameMatches(obj);
    }
}
