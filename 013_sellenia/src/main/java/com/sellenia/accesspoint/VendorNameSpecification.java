/*
 * Matches radios whose access point reports a vendor name containing the search text, ignoring
 * case. A missing vendor name fails, and both sides are lower-cased on every call.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.util.Optional;

class VendorNameSpecification implements Specification<Radio> {

	final String searchText;
	final RadioSearchFilter filter;

	VendorNameSpecification(RadioSearchFilter filter, String searchText) {
		this.filter = filter;
		this.searchText = searchText;
	}

    /**
     * Unlike the broadcasted-name test, this is a substring match and does not check simulation,
     * so simulated radios can match too.
     */
    public boolean matchesVendorName(Radio r) {
        Optional<String> vendorName = r.getOwner().getVendorName();
        if(!vendorName.isPresent()) {
            return false;
        }
        return vendorName.get().toLowerCase().contains(searchText.toLowerCase());
    }
	
    @Override
    public boolean matches(Radio object) {
        return matchesVendorName(object);
    }
}
