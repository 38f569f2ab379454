/*
 * Accepts a scanning interface unless its chipset is TEST, UNKNOWN, T201, T301 or ELP; every other
 * chipset matches.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.ScanningInterface;
import com.sellenia.commons.specification.Specification;

public class ValidPingInterfaceSpecification 
    implements Specification<ScanningInterface> {

    @Override
    public boolean matches(final ScanningInterface scanningInterface) {
        switch (scanningInterface.getChipset()) {
        case TEST:
        case UNKNOWN:
        case T201:
        case T301:
        case ELP:
            return false;
        default:
            return true;
        }
    }

}
