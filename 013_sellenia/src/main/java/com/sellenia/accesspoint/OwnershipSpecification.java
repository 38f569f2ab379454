/*
 * Matches radios by whether their access point is marked as the user's own. A mine flag of true
 * selects those access points and false selects all the others.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

public class OwnershipSpecification implements Specification<Radio> {

	final RadioSearchFilter filter;
	private final boolean mine;

	public OwnershipSpecification(RadioSearchFilter filter, boolean mine) {
		this.filter = filter;
		this.mine = mine;
	}

	/**
	 * Comparing with mine serves both directions; mine=false passes exactly the access points
	 * where isMyAccessPoint returns false.
	 */
	public boolean matchesOwnership(Radio r) {
		return r.getOwner().isMyAccessPoint() == mine;
	}

	@Override
	public boolean matches(Radio object) {
		return matchesOwnership(object);
	}

}
