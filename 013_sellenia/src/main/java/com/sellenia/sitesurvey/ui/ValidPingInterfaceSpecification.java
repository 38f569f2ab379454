/*
 * Accepts a scanning interface unless its chipset is ELP, TEST or UNKNOWN; every other chipset
 * value matches.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.ScanningInterface;
import com.sellenia.commons.specification.Specification;

public class ValidPingInterfaceSpecification implements Specification<ScanningInterface>
{
    @Override
    public boolean matches(final ScanningInterface scanningInterface)
    {
        // A null chipset throws NullPointerException at this switch.
        switch (scanningInterface.getChipset())
        {
            case ELP:
                return false;
            case TEST:
                return false;
            case UNKNOWN:
                return false;
            default:
                return true;
        }
    }
}
