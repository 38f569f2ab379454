/*
 * Matches a radio when its measured broadcasted name equals the search text, ignoring case.
 * Simulated radios never match, and neither do radios with no name; matches simply delegates to
 * matchesBroadcastedName.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.util.Optional;

class BroadcastedNameSpecification implements Specification<Radio> {

	final String searchText;
	final RadioSearchFilter filter;

	BroadcastedNameSpecification(RadioSearchFilter filter, String searchText) {
		this.filter = filter;
		this.searchText = searchText;
	}

    /**
     * The cast to MeasuredRadio assumes every non-simulated Radio is one. This is a whole-string
     * comparison, so "lab" does not match "lab-2", and an absent name yields false.
     */
    public boolean matchesBroadcastedName(Radio r) {
        if (!r.isSimulated()) {
            Optional<String> broadcastedName = ((MeasuredRadio) r).getBroadcastedName();
            if (broadcastedName.isPresent()) {
                return broadcastedName.get().equalsIgnoreCase(searchText);
            }
        }
        return false;
    }
	
    @Override
    public boolean matches(Radio object) {
        return matchesBroadcastedName(object);
    }
}
