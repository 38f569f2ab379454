/*
 * Pairs each CapacityClientState with a verbose and a short display label and looks the labels up
 * by state for the capacity client-view heatmap. OK and NO_ASSOCIATION carry fixed English text,
 * while the other two read localized text through Messages once, when the enum is initialized.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.CapacityClientState;

enum CapacityClientViewStateDescription {

    OK(CapacityClientState.OK, "Ok", "Ok"),
    NO_ASSOCIATION(CapacityClientState.NO_ASSOCIATION, "Associations failed", "Assoc. Fail"),
    CAPACITY(CapacityClientState.CAPACITY_EXCEEDED, Messages.getString("CapacityHealthUnitFormat.CapacityVerbose"), Messages.getString("CapacityHealthUnitFormat.Airtime")),
    ASSOCIATIONS_EXCEEDED(CapacityClientState.ASSOCIATIONS_EXCEEDED, Messages.getString("CapacityHealthUnitFormat.AssocationsExceededVerboser"), Messages.getString("CapacityHealthUnitFormat.AssocationsExceededShort"));
    private final String verboseDesc;
    private final String shortDesc;
    private final CapacityClientState state;

    CapacityClientViewStateDescription(final CapacityClientState state, final String verboseDesc, final String shortDesc) {
        this.state = state;
        this.verboseDesc = verboseDesc;
        this.shortDesc = shortDesc;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getVerboseDesc() {
        return verboseDesc;
    }

    public CapacityClientState getCapacityClientState() {
        return state;
    }

    /**
     * Scans the constants in declaration order and returns the short label of the first whose
     * state is the same instance. A state with no entry, or null, yields an empty string.
     */
    public static String shortDescFor(final CapacityClientState state) {
        for (final CapacityClientViewStateDescription desc : values()) {
            if (state == desc.state) {
                return desc.getShortDesc();
            }
        }
        return "";
    }

    /**
     * Uses the same identity scan as shortDescFor but returns the verbose label, again falling
     * back to an empty string.
     */
    public static String verboseDescFor(final CapacityClientState state) {
        for (final CapacityClientViewStateDescription desc : values()) {
            if (state == desc.state) {
                return desc.getVerboseDesc();
            }
        }
        return "";
    }

}
