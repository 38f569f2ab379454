/*
 * Base for map warnings about one or more open spaces. Both constructors end in the set-based one,
 * which asks getCommonMap for the map all the spaces share and passes it to MapRelatedWarning,
 * then keeps the spaces as an unmodifiable view. Equality adds the open-space set to the inherited
 * comparison.
 */
package com.sellenia.sitesurvey.model.rails.problems;

import com.sellenia.sitesurvey.model.map.problems.MapRelatedWarning;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.survey.model.map.Map;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class OpenSpaceWarning extends MapRelatedWarning {

    private final Set<OpenSpace> openSpaces;

    protected OpenSpaceWarning(String text, OpenSpace openspace) {
        this(text, Collections.singleton(openspace));
    }

    protected OpenSpaceWarning(String text, Set<OpenSpace> spaces) {
        super(text, mapForSpaces(spaces));
        // Wraps the caller's set without copying, so later changes to that set show through
        // getOpenSpaces.
        openSpaces = Collections.unmodifiableSet(spaces);
    }

    protected static Map mapForSpaces(Set<OpenSpace> spaces) {
        return getCommonMap(spaces);
    }

    /**
     * Throws IllegalArgumentException for an empty collection, or when any space lies on a map
     * different from the first one's; otherwise returns that first map.
     */
    private static Map getCommonMap(Collection<OpenSpace> spaces) {
        if (spaces.isEmpty()) {
            throw new IllegalArgumentException("no openSpaces listed");
        }
        Iterator<OpenSpace> it = spaces.iterator();
        Map map = it.next().getMap();
        while (it.hasNext()) {
            if (!it.next().getMap().equals(map)) {
                throw new IllegalArgumentException(
                        "not all given openspaces are on the same map");
            }
        }
        return map;
    }

    public Set<OpenSpace> getOpenSpaces() {
        return openSpaces;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        OpenSpaceWarning otherOpenSpaceWarning = (OpenSpaceWarning) other;
        return otherOpenSpaceWarning.openSpaces.equals(this.openSpaces);
    }

}
