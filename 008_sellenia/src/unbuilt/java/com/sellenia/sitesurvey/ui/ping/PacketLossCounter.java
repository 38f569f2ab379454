/*
 * Counts sent and received pings and reports the loss fraction as a number and as formatted text.
 */
package com.sellenia.sitesurvey.ui.ping;

public class PacketLossCounter {
    private long sent = 0;
    private long received = 0;

    public static interface Listener {
        void counterUpdated(PacketLossCounter counter);
    }

    public void incrementSent() {
        sent++;
    }

    public void incrementReceived() {
        received++;
    }

    public String describeVerbose() {
        return String.format(Messages.getString("PacketLossCounter.StatusFormat"), sent, received, describePacketLoss());
    }

    public String describePacketLoss() {
        return String.format("%.1f%%", getPacketLoss() * 100.0);
    }

    public double getPacketLoss() {
        // Sends with no reply mean total loss.
        if (received == 0 && sent != 0) {
            return 1.0;
        }
        if (received == sent) {
            return 0.0;
        }
        if(received > sent) {
            return 0.0;
        }
        // E.g. 10 sent and 7 received give 0.3, shown as 30.0%; zero sent and zero received give 0
        // through the equality check.
        return (double) (sent - received) / sent;
    }

    public void reset() {
        sent = 0;
        received = 0;
    }

}
