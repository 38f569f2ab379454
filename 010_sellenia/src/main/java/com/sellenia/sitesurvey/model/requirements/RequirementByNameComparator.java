/*
 * Orders requirements by display name using the default-locale Collator, so the order follows
 * locale rules rather than raw character codes.
 */
package com.sellenia.sitesurvey.model.requirements;

import java.text.Collator;
import java.util.Comparator;

public class RequirementByNameComparator implements Comparator<Requirement> {

    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(Requirement o1, Requirement o2) {
        return collator.compare(o1.getDisplayName(), o2.getDisplayName());
    }

}
