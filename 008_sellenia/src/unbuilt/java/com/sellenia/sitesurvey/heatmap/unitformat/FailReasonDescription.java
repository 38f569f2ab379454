/*
 * Links each FailReason to a short and a verbose localized description for the network-issues
 * heatmap. The enum is package-private. Its two static lookups scan the constants in declaration
 * order and return the text of the first constant whose failReason matches. A FailReason without
 * an entry here, such as FailReason.NULL, falls through to an empty string.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.visualization.VisualizationVariables.FailReason;

enum FailReasonDescription {
    /**
     * Constant names differ from some FailReason names (ACCESSPOINT_COUNT pairs with
     * NUMBER_OF_ACCESSPOINTS), so lookups go through getFailReason and never through the name.
     */
    DATA_RATE(FailReason.DATA_RATE, Messages.getString("NetworkIssuesUnitFormat.DataRateVerboser"), Messages.getString("NetworkIssuesUnitFormat.DataRateShort")), //$NON-NLS-1$ //$NON-NLS-2$
    INTERFERENCE(FailReason.INTERFERENCE, Messages.getString("NetworkIssuesUnitFormat.InterferenceVerbose"), Messages.getString("NetworkIssuesUnitFormat.InterferenceShort")), //$NON-NLS-1$ //$NON-NLS-2$
    ACCESSPOINT_COUNT(FailReason.NUMBER_OF_ACCESSPOINTS, Messages.getString("NetworkIssuesUnitFormat.NumberOfAccessPointsVerbose"), Messages.getString("NetworkIssuesUnitFormat.NumberOfAccessPointsShort")), //$NON-NLS-1$ //$NON-NLS-2$
    SIGNAL_STRENGTH(FailReason.SIGNAL_STRENGTH, Messages.getString("NetworkIssuesUnitFormat.SignalStrengthVerbose"), Messages.getString("NetworkIssuesUnitFormat.SignalStrengthShort")), //$NON-NLS-1$ //$NON-NLS-2$
    SIGNAL_TO_NOISE_RATIO(FailReason.SIGNAL_TO_NOISE_RATIO, Messages.getString("NetworkIssuesUnitFormat.SignalToNoiseRatioVerbose"), Messages.getString("NetworkIssuesUnitFormat.SignalToNoiseRatioShort")), //$NON-NLS-1$ //$NON-NLS-2$
    RTT(FailReason.RTT, Messages.getString("NetworkIssuesUnitFormat.PingRoundTripTimeVerbose"), Messages.getString("NetworkIssuesUnitFormat.PingRoundTripTimeShort")), //$NON-NLS-1$ //$NON-NLS-2$
    PACKET_LOSS(FailReason.PACKET_LOSS, Messages.getString("NetworkIssuesUnitFormat.PingPacketLossVerbose"), Messages.getString("NetworkIssuesUnitFormat.PingPacketLossShort")); //$NON-NLS-1$ //$NON-NLS-2$

    private final String verboseDesc;
    private final String shortDesc;
    /**
     * Key used by both lookups; each constant holds a different FailReason.
     */
    private final FailReason failReason;

    FailReasonDescription(FailReason failReason, String verboseDesc, String shortDesc) {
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

    public FailReason getFailReason() {
        return failReason;
    }

    public static String shortDescFor(FailReason failReason) {
        for (FailReasonDescription failDesc : FailReasonDescription.values()) {
            // Comparison uses ==, which fits enum constants; a null argument matches nothing and
            // yields the empty string.
            if (failReason == failDesc.getFailReason()) {
                return failDesc.getShortDesc();
            }
        }
        return ""; //$NON-NLS-1$
    }

    public static String verboseDescFor(FailReason failReason) {
        // Same scan as shortDescFor, returning the verbose text instead.
        for (FailReasonDescription failDesc : FailReasonDescription.values()) {
            if (failReason == failDesc.getFailReason()) {
                return failDesc.getVerboseDesc();
            }
        }
        return ""; //$NON-NLS-1$
    }

}
