/*
 * Matches only simulated radios that are switched off, so a measured radio always fails whatever
 * its state; matches delegates to matchesDisabled.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

public class DisabledRadioSpecification implements Specification<Radio> {

	public boolean matchesDisabled(Radio r) {
		if (r.isSimulated() && !r.isRadioEnabled()) {
			return true;
		}
		return false;
	}

	@Override
    public boolean matches(Radio object) {
        return matchesDisabled(object);
    }

}
