/*
 * Maps each CapacityHealthState to a verbose and a short label and offers static lookups from a
 * state to either label. All three label pairs are read through Messages when the enum is
 * initialized.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.CapacityHealthState;

enum CapacityHealthFailReasonDescription {

    OK(CapacityHealthState.OK, Messages.getString("CapacityHealthUnitFormat.OkVerboser"), Messages.getString("CapacityHealthUnitFormat.OkShort")),
    CAPACITY(CapacityHealthState.CAPACITY_EXCEEDED, Messages.getString("CapacityHealthUnitFormat.CapacityVerbose"), Messages.getString("CapacityHealthUnitFormat.Airtime")),
    ASSOCIATIONS_EXCEEDED(CapacityHealthState.ASSOCIATIONS_EXCEEDED, Messages.getString("CapacityHealthUnitFormat.AssocationsExceededVerboser"), Messages.getString("CapacityHealthUnitFormat.AssocationsExceededShort"));
    private final String verboseDesc;
    private final String shortDesc;
    private final CapacityHealthState failReason;

    CapacityHealthFailReasonDescription(final CapacityHealthState failReason, final String verboseDesc, final String shortDesc) {
        this.failReason = failReason;
        this.verboseDesc = verboseDesc;
        this.shortDesc = shortDesc;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getVerboseDesc() {
        return verboseDesc;
    }

    public CapacityHealthState getFailReason() {
        return failReason;
    }

    /**
     * Walks the constants in declaration order, compares each getFailReason to the argument by
     * identity and returns the first match's short label. Any state other than OK,
     * CAPACITY_EXCEEDED or ASSOCIATIONS_EXCEEDED, or null, gives an empty string.
     */
    public static String shortDescFor(final CapacityHealthState failReason) {
        for (final CapacityHealthFailReasonDescription desc : values()) {
            if (failReason == desc.getFailReason()) {
                return desc.getShortDesc();
            }
        }
        return "";
    }

    /**
     * Verbose counterpart of shortDescFor, with the same scan and the same empty-string fallback.
     */
    public static String verboseDescFor(final CapacityHealthState failReason) {
        for (final CapacityHealthFailReasonDescription desc : values()) {
            if (failReason == desc.getFailReason()) {
                return desc.getVerboseDesc();
            }
        }
        return "";
    }

}
