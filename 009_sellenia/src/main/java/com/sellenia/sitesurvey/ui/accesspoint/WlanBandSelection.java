/*
 * Represents one band filter choice that is either ignored or set to a particular WlanBand, with
 * value equality and a display string. ignored() stores WlanBand.UNKNOWN as its band, so an
 * ignored selection equals any other selection built with true and UNKNOWN.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.wifi.WlanBand;

/**
 * Encapsulates either the ignored state or a selected WlanBand.
 */
public class WlanBandSelection {

    private final boolean isIgnored;
    private final WlanBand selectedWlanBand;

    public static WlanBandSelection ignored() {
        return new WlanBandSelection(true, WlanBand.UNKNOWN);
    }

    public static WlanBandSelection selected(WlanBand wlanBandValue) {
        return new WlanBandSelection(false, wlanBandValue);
    }

    public WlanBandSelection(boolean isIgnored, WlanBand selectedWlanBand) {
        this.isIgnored = isIgnored;
        this.selectedWlanBand = selectedWlanBand;
    }

    public boolean isIgnored() { return this.isIgnored; }

    public WlanBand getSelectedWlanBand() { return this.selectedWlanBand; }

    @Override
    public int hashCode() {
        // Combines both fields that equals compares, so equal selections get equal hashes.
        return Boolean.valueOf(isIgnored).hashCode() ^ selectedWlanBand.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other.getClass() != getClass()) {
            return false;
        }
        WlanBandSelection that = (WlanBandSelection) other;
        return that.isIgnored == this.isIgnored && that.selectedWlanBand == this.selectedWlanBand;
    }

    @Override
    public String toString() {
        // The ignored check comes first, so ignored() shows a single space even though its band is
        // UNKNOWN; only a selected UNKNOWN band shows two dashes.
        if (this.isIgnored) {
            return " ";
        }
        if (WlanBand.UNKNOWN.equals(selectedWlanBand)) { return "--"; }
        return this.selectedWlanBand.toString();
    }
}
