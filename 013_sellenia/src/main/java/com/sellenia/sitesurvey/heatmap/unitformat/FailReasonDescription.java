/*
 * Maps each FailReason to a localized verbose text and a short text, and formats a fail value into
 * an HTML table cell with the unit that fits its reason. The message strings are resolved once,
 * when the enum constants are created. The static lookups scan the constants in declaration order
 * and compare by reference. describeValueToTable does not use the enum constants; it picks a unit
 * suffix only through FailReason's category predicates.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.locale.Messages;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.FailReason;

public enum FailReasonDescription {
    /**
     * The constructor arguments are the FailReason, then the verbose text, then the short text.
     * Keep that order when adding a constant, since both strings are plain Strings and the
     * compiler cannot catch a swap.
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
     * These are set once in the constructor and never change. The failReason field is the key that
     * both static lookups match against.
     */
    private final String verboseDesc;
    private final String shortDesc;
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

    /**
     * This is a linear scan over values(), and the first match wins. A reason with no matching
     * constant, including null, gets an empty string rather than an exception.
     */
    public static String shortDescFor(FailReason failReason) {
		for (FailReasonDescription failReasonDesc : FailReasonDescription.values()) {
			if (failReason == failReasonDesc.getFailReason()) {
				return failReasonDesc.getShortDesc();
			}
		}
		return "";
	}
    
	/**
	 * This works like shortDescFor but returns the verbose text. An unmatched or null reason also
	 * yields an empty string.
	 */
	public static String verboseDescFor(FailReason failReason) {
		for (FailReasonDescription failReasonDesc : FailReasonDescription.values()) {
			if (failReason == failReasonDesc.getFailReason()) {
				return failReasonDesc.getVerboseDesc();
			}
		}
		return "";
	}
    
    /**
     * The category checks run in a fixed order, and the first predicate that holds decides the
     * suffix. A percentage reason has its value scaled by 100, so 0.25 becomes a cell of 25.0 with
     * " %".
     */
    public static void describeValueToTable(HTMLTableBuilder h, FailReason reason, double lowBound) {
        if (FailReason.isPercentageValue(reason)) {
            h.cell(lowBound * 100, " %"); //$NON-NLS-1$
        } else if (FailReason.isDBmValue(reason)) {
            h.cell(lowBound, " dBm"); //$NON-NLS-1$
        } else if (FailReason.isDBValue(reason)) {
            h.cell(lowBound, " dB"); //$NON-NLS-1$
        } else if (FailReason.isMbpsValue(reason)) {
            h.cell(lowBound, " Mbps"); //$NON-NLS-1$
        } else {
            // A reason in none of the four categories gets a bare numeric cell with no unit.
            h.cell(lowBound);
        }
    }
}
