/*
 * Pairs each FailReason with a localized verbose label and a localized short label. Lookups scan
 * the constants in declaration order and compare by identity. describeValueToTable writes a
 * failing value into an HTML table cell, with a unit chosen by the reason's category.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.locale.Messages;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.FailReason;

public enum FailReasonDescription {


    /**
     * The labels are resolved once, when the enum initializes. Some constant names differ from the
     * reason they carry, such as ACCESSPOINT_COUNT for NUMBER_OF_ACCESSPOINTS. Lookups always go
     * through the stored failReason, never through the constant name.
     */
    DATA_RATE(FailReason.DATA_RATE,
            Messages.getString("NetworkIssuesUnitFormat.DataRateVerboser"),
            Messages.getString("NetworkIssuesUnitFormat.DataRateShort")),
    INTERFERENCE(FailReason.INTERFERENCE,
            Messages.getString("NetworkIssuesUnitFormat.InterferenceVerbose"),
            Messages.getString("NetworkIssuesUnitFormat.InterferenceShort")),
    ACCESSPOINT_COUNT(FailReason.NUMBER_OF_ACCESSPOINTS,
            Messages.getString("NetworkIssuesUnitFormat.NumberOfAccessPointsVerbose"),
            Messages.getString("NetworkIssuesUnitFormat.NumberOfAccessPointsShort")),
    SIGNAL_STRENGTH(FailReason.SIGNAL_STRENGTH,
            Messages.getString("NetworkIssuesUnitFormat.SignalStrengthVerbose"),
            Messages.getString("NetworkIssuesUnitFormat.SignalStrengthShort")),
    SECONDARY_SIGNAL_STRENGTH(FailReason.SECONDARY_SIGNAL_STRENGTH,
            Messages.getString("NetworkIssuesUnitFormat.SecondarySignalStrengthVerbose"),
            Messages.getString("NetworkIssuesUnitFormat.SecondarySignalStrengthShort")),
    TERTIARY_SIGNAL_STRENGTH(FailReason.TERTIARY_SIGNAL_STRENGTH,
            Messages.getString("NetworkIssuesUnitFormat.TertiarySignalStrengthVerbose"),
            Messages.getString("NetworkIssuesUnitFormat.TertiarySignalStrengthShort")),
    SIGNAL_TO_NOISE_RATIO(FailReason.SIGNAL_TO_NOISE_RATIO,
            Messages.getString("NetworkIssuesUnitFormat.SignalToNoiseRatioVerbose"),
            Messages.getString("NetworkIssuesUnitFormat.SignalToNoiseRatioShort")),
    RTT(FailReason.RTT,
            Messages.getString("NetworkIssuesUnitFormat.PingRoundTripTimeVerbose"),
            Messages.getString("NetworkIssuesUnitFormat.PingRoundTripTimeShort")),
    PACKET_LOSS(FailReason.PACKET_LOSS,
            Messages.getString("NetworkIssuesUnitFormat.PingPacketLossVerbose"),
            Messages.getString("NetworkIssuesUnitFormat.PingPacketLossShort")),
    CHANNEL_OVERLAP(FailReason.CHANNEL_OVERLAP,
            Messages.getString("NetworkIssuesUnitFormat.ChannelOverlapVerbose"),
            Messages.getString("NetworkIssuesUnitFormat.ChannelOverlapShort"));


    /**
     * Both strings are fixed at construction. The private getters are read only by the static
     * lookups below.
     */
    private final String verboseDesc;
    private final String shortDesc;
    private final FailReason failReason;

    FailReasonDescription(FailReason failReason, String verboseDesc, String shortDesc) {
        this.failReason = failReason;
        this.verboseDesc = verboseDesc;
        this.shortDesc = shortDesc;
    }

    private String getShortDesc() {
        return shortDesc;
    }

    private String getVerboseDesc() {
        return verboseDesc;
    }

    private FailReason getFailReason() {
        return failReason;
    }


    /**
     * The first constant whose failReason is the same object wins. A reason with no constant, or a
     * null reason, falls through to an empty string.
     */
    public static String shortDescFor(FailReason failReason) {
        for (FailReasonDescription failReasonDescription : FailReasonDescription.values()) {
            if (failReason == failReasonDescription.getFailReason()) {
                return failReasonDescription.getShortDesc();
            }
        }
        return "";
    }


    /**
     * This is the same scan as shortDescFor, returning the verbose label and falling back to an
     * empty string.
     */
    public static String verboseDescFor(FailReason failReason) {
        for (FailReasonDescription failReasonDescription : FailReasonDescription.values()) {
            if (failReason == failReasonDescription.getFailReason()) {
                return failReasonDescription.getVerboseDesc();
            }
        }
        return "";
    }


    /**
     * The categories are tested in the order percentage, dBm, dB, Mbps. The first match decides
     * the unit, so a reason in more than one category takes the earlier unit. A reason in no
     * category gets a bare cell with no unit.
     */
    public static void describeValueToTable(HTMLTableBuilder b, FailReason reason, double value) {
        if (FailReason.isPercentageValue(reason)) {
            // The cell receives the value multiplied by 100, so 0.125 appears as 12.5 %.
            b.cell(value * 100.0, " %");
            return;
        }
        if (FailReason.isDBmValue(reason)) {
            b.cell(value, " dBm");
            return ;
        }
        if (FailReason.isDBValue(reason)) {
            b.cell(value, " dB");
            return ;
        }

        if (FailReason.isMbpsValue(reason)) {
            b.cell(value, " Mbps");
            return;
        }

        b.cell(value);

        return;

    }


}
