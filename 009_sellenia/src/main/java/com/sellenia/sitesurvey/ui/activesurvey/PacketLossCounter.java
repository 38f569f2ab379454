/*
 * Tallies sent and received packets and reports the loss as a ratio or as percentage text; reset
 * zeroes both counts.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

import com.sellenia.locale.Messages;

public class PacketLossCounter {
	
	public static interface Listener {

		void counterUpdated(PacketLossCounter counter);

	}
	
	private long sent = 0l;
	private long received = 0l;
	
	public void incrementSent() {
		sent++;
	}

	public void incrementReceived() {
		received++;
	}
	
	public String describeVerbose() {
		return String.format(Messages.getString("PacketLossCounter.StatusFormat"), sent, received, describePacketLoss()); //$NON-NLS-1$
	}
	
	public String describePacketLoss() {
		return String.format("%.1f%%", getPacketLoss() * 100); //$NON-NLS-1$
	}
	
	/**
	 * Loss is (sent - received) / sent, so 10 sent and 7 received gives 0.3, shown as "30.0%". No
	 * packets at all, or more received than sent, counts as 0.
	 */
	public double getPacketLoss() {
		if (received == 0 && sent != 0) {
			return 1;
		} else if (received == sent) {
			return 0;
		} else if (received > sent) {
			return 0;
		} else {
			return (double) (sent - received) / sent;
		}
	}
	
	public void reset() {
		sent = 0l;
		received = 0l;
	}
	
}
