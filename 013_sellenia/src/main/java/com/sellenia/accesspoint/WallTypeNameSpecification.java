/*
 * Matches wall types whose name's display name equals the given string exactly, with case counted.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.walls.WallType;

class WallTypeNameSpecification implements Specification<WallType> {

    final String name;
    final WallService owner;

    WallTypeNameSpecification(WallService owner,
                              String name) {
        this.owner = owner;
        this.name = name;
    }

    public boolean hasName(WallType wallType) {
        // Calling equals on the stored name makes a null display name give false rather than an
        // exception.
        return name.equals(wallType.getName()
                .getDisplayName());
    }

    @Override
    public boolean matches(WallType candidate) {
        return hasName(candidate);
    }
}
