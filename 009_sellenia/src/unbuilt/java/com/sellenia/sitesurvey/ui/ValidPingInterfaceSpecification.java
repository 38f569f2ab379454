/*
 * Matches a card scanner unless its chipset is UNKNOWN, ELP or TEST; every other chipset matches,
 * and a null chipset makes the switch throw a NullPointerException.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.scanner.CardScanner;

public class ValidPingInterfaceSpecification implements Specification<CardScanner> {

    @Override
    public boolean matches(CardScanner object) {
        ChipSet chipset = object.getChipset();
        return switch (chipset) {
        case UNKNOWN -> false;
        case ELP -> false;
        case TEST -> false;
        default -> true;
        };
    }

}
