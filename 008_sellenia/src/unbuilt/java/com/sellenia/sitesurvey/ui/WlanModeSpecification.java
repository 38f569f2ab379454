/*
 * Matches a scanning interface whose current WLAN scanner mode equals the mode fixed at
 * construction, using the equals method of the interface's mode.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.ScanningInterface;
import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.commons.specification.Specification;

public class WlanModeSpecification implements Specification<ScanningInterface> {

    private final WlanScannerMode mode;

    public WlanModeSpecification(final WlanScannerMode mode) {
        this.mode = mode;
    }

    @Override
    public boolean matches(final ScanningInterface scanningInterface) {
        return scanningInterface.getMode().equals(mode);
    }

}
