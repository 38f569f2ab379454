/*
 * Selects radios whose owning access point's note name contains the given text, ignoring case; the
 * search text is lowercased once in the constructor, and each note name is lowercased when it is
 * tested.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

public class AccessPointNameSpecification implements Specification<Radio> {

    private final String name;

    public AccessPointNameSpecification(String name) {
        this.name = name.toLowerCase();
    }

    @Override
    public boolean matches(Radio radio) {
        return matchesAccessPointName(radio);
    }

    public boolean matchesAccessPointName(Radio wifiRadio) {
        return wifiRadio.getOwner().getAccessPointNote().getName().toLowerCase().contains(name);
    }

}
