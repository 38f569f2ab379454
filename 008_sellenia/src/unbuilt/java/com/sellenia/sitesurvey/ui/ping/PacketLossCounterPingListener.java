/*
 * Feeds ping events into a PacketLossCounter and tells a listener when the figures change. Replies
 * notify at once, while a send notifies only after 200 ms without a reply, so an outstanding ping
 * is not shown as lost straight away.
 */
package com.sellenia.sitesurvey.ui.ping;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;
import com.sellenia.sitesurvey.ping.BasePingListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class PacketLossCounterPingListener extends BasePingListener {

    private final PacketLossCounter counter = new PacketLossCounter();
    private final Timer timer;
    private final PacketLossCounter.Listener listener;

    public PacketLossCounterPingListener(PacketLossCounter.Listener listener) {
        this.listener = listener;
        this.timer = new Timer(200, new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                notifyListener();
            }
        });
        // One-shot; restarted by every send.
        timer.setRepeats(false);
    }

    private void notifyListener() {
        listener.counterUpdated(counter);
    }

    @Override
    public void started(RemoteHost remoteHost) {
        // Zeroed counts are published immediately for the new session.
        counter.reset();
        notifyListener();
    }

    @Override
    public void stopped() {
        // Drops any pending notification so no update follows the stop.
        timer.stop();
    }

    @Override
    public void packetSent(IcmpV4Packet packet, TimePoint systemTime, Association association) {
        counter.incrementSent();
        timer.restart();
    }

    @Override
    public void replyReceived(Reply reply) {
        // The reply supersedes the delayed notification for the preceding send.
        timer.stop();
        counter.incrementReceived();
        notifyListener();
    }

}
