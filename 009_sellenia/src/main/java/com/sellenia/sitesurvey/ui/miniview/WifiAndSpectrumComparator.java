package com.sellenia.sitesurvey.ui.miniview;

import java.util.Comparator;

/**
 * Matching is by substring, so any name containing both "Sellenia" and "Wi" counts as vendor Wi-Fi.
 */
public class WifiAndSpectrumComparator implements Comparator<String> {
    private static final String VENDOR_NAME = "Sellenia";
    private static final String SPECTRUM_NAME = "Spec";
    private static final String WIFI_NAME = "Wi";

    @Override
    public int compare(String o1, String o2) {
        // Vendor Wi-Fi sorts before vendor spectrum, e.g. "Sellenia Wi-Fi" vs "Sellenia Spectrum"
        // gives -1. All other pairs use natural String order.
        if (isVendorWifi(o1) && isVendorSpecturm(o2)) {
            return -1;
        } else if (isVendorSpecturm(o1) && isVendorWifi(o2)) {
            return 1;
        } else {
            return o1.compareTo(o2);
        }
    }

    private boolean isVendorSpecturm(String stringToSearch) {
        return stringToSearch.contains(VENDOR_NAME) && stringToSearch.contains(SPECTRUM_NAME);
    }

    private boolean isVendorWifi(String stringToSearch) {
        return stringToSearch.contains(VENDOR_NAME) && stringToSearch.contains(WIFI_NAME);
    }

}
