/*
 * Compact bar chart of recent pings, driven directly as a ping listener. Each send or send failure
 * appends a Ping obtained from the PingCollector, replies update that collector, and
 * paintComponent draws one bar per ping from the right edge leftwards, height by round-trip time
 * and colour by status. A short one-shot timer batches repaints during sending, while a reply
 * repaints at once. Overlays show the last association's BSSID tail, a faded look once stopped,
 * and warnings when no ping interface or host is set.
 */
package com.sellenia.sitesurvey.ui.ping;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingCollector;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.ping.PingListener;
import com.sellenia.sitesurvey.ui.CenteredLabelPainter;
import com.sellenia.ui.util.ToolTipUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.Timer;

public class MiniPingView extends JComponent implements PingListener {

    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    /**
     * Round-trip time that fills the full height: 500 ms expressed in nanoseconds.
     */
    private static final double HEIGHT_IN_NANOS = 5 * 100.0 * 1000.0 * 1000.0;
    /**
     * Inner bar width; each bar occupies COLUMN_WIDTH + 3 = 6 pixels including outline and gap.
     */
    private static final int COLUMN_WIDTH = 3;

    private static final long serialVersionUID = 1L;
    private static final Map<Ping.Status, Color> STATUS_COLORS = createStatusColors();

    private static Map<Ping.Status, Color> createStatusColors() {
        Map<Ping.Status, Color> result = new HashMap<Ping.Status, Color>();
        result.put(Ping.Status.REPLY_RECEIVED, Color.GREEN);
        result.put(Ping.Status.NO_REPLY, Color.RED);
        result.put(Ping.Status.SEND_FAILED, Color.GRAY);
        return result;
    }

    private final PingCollector pingCollector;

    private boolean stopped = false;
    /**
     * Pings in send order; cleared on each start, drawn newest at the right.
     */
    private final List<Ping> pings;

    private final Timer repaintTimer;

    private Association currentAssociation = NullAssociation.INSTANCE;
    private boolean hostSpecified = false;
    private boolean pingInterfacePrensent = false;

    public MiniPingView() {
        pingCollector = new PingCollector();
        pings = new ArrayList<Ping>();

        this.repaintTimer = new Timer(300, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                repaint();

            }
        });
        // One-shot: it fires a single repaint 300 ms after it was last started or restarted.
        repaintTimer.setRepeats(false);

        setBorder(BorderFactory.createEtchedBorder());
        setOpaque(true);
        setToolTipText(ToolTipUtil.createHtmlTooltip(Messages.getString("MiniPingView.Tooltip")));
    }

    @Override
    public void packetSent(IcmpV4Packet packet, TimePoint systemTime, Association association) {
        // Remembered for the BSSID text drawn on the next paint.
        currentAssociation = association;
        pings.add(pingCollector.addSuccessfullSendPacket(packet, systemTime));
        // Restarting on each send postpones the repaint, so a burst of sends yields one repaint
        // 300 ms after the last.
        if (repaintTimer.isRunning()) {
            repaintTimer.restart();
        } else {
            repaintTimer.start();
        }
    }

    @Override
    public void replyReceived(Reply reply) {
        pingCollector.collectReply(reply, new PingCollector.RoundTripTimeListener() {
            @Override
            public void updated(Ping ping) {
                // The reply repaints immediately, so any pending batched repaint is no longer
                // needed.
                repaintTimer.stop();
                repaint();
            }
        });
    }

    @Override
    public void sendingFailed(IcmpV4Packet packet, TimePoint sendStartTime, Association association) {
        currentAssociation = association;
        pings.add(pingCollector.addSendFailurePacket(packet, sendStartTime));
        repaint();
    }

    @Override
    public void started(RemoteHost remoteHost) {
        // A new session starts with an empty chart and collector.
        clearPingBuffers();
        stopped = false;
        repaint();
    }

    @Override
    public void stopped() {
        stopped = true;
        repaint();
    }

    private void clearPingBuffers() {
        pingCollector.reset();
        pings.clear();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Work on a copy so the white fill and stopped fade do not affect the original context,
        // which the notification label keeps using at full opacity.
        g2 = setupGraphicsContext(g2);
        paintPings(g2);
        paintAssociationText(g2);
        paintNotificationLabel(g);
    }

    private void paintNotificationLabel(Graphics g) {
        // The interface warning takes precedence; the host warning shows only when an interface is
        // present.
        if(!pingInterfacePrensent) {
            CenteredLabelPainter.paintCenteredLabel((Graphics2D) g, Messages.getString("MiniPingView.NoSecondaryWiFiAdapterWarning"), getWidthWithInsets(),
                    getHeightWithInsets());
            return;
        }
        if (!hostSpecified) {
            CenteredLabelPainter.paintCenteredLabel((Graphics2D) g, Messages.getString("MiniPingView.NoHostWarning"), getWidthWithInsets(),
                    getHeightWithInsets());
            return;
        }
    }

    private void paintPings(Graphics2D g2) {

        // Iterate backwards so the newest ping gets xCount 1, the rightmost column.
        ListIterator<Ping> listIterator = pings.listIterator(pings.size());
        int xCount = 1;
        while (listIterator.hasPrevious()) {
            Ping ping = listIterator.previous();
            int pingHeight = heightFor(ping);
            g2.setColor(Color.BLACK);
            // Black outline first, then the coloured inside drawn one pixel in, leaving a border.
            fillOutline(g2, xCount, pingHeight);
            setInsideColor(g2, ping);
            fillInside(g2, xCount, pingHeight);
            xCount++;
        }
    }

    private void paintAssociationText(Graphics2D g2) {
        String text = getAssociationText();
        g2.setFont(FONT);
        Rectangle2D stringBounds = g2.getFontMetrics().getStringBounds(text, g2);
        g2.setColor(new Color(128, 128, 128, 200));
        // Semi-transparent grey box sized to the text, behind light text.
        g2.fillRect(getInsets().left, 0, (int) stringBounds.getWidth(), (int)  stringBounds.getHeight() + 2);
        g2.setColor(new Color(230, 230, 230));
        g2.drawString(text, getInsets().left, (int) stringBounds.getHeight());
    }

    private String getAssociationText() {
        if (!currentAssociation.isKnown()) {
            return "";
        }
        long mac = currentAssociation.getBssid().toLong();
        // Only the low three bytes of the BSSID, e.g. 0x001A2B3C4D5E shows as 3C:4D:5E.
        return String.format("%02X:%02X:%02X", (mac & 0x00FF0000) >> 16, (mac & 0x0000FF00) >> 8, mac & 0x000000FF);
    }

    private Graphics2D setupGraphicsContext(Graphics2D g2) {

        g2 = (Graphics2D) g2.create();

        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, getWidth(), getHeight());

        if (stopped) {
            // All later drawing on this copy is at 30% opacity over the white background.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) 0.3));
        }
        return g2;
    }

    private void setInsideColor(Graphics2D g2, Ping ping) {
        Ping.Status status = ping.getStatus();
        Color c = STATUS_COLORS.get(status);
        // Statuses without a colour keep the previous colour, which is the black outline colour.
        if (c == null) {
            return;
        }
        // A missing reply still under 3000 ms in transit is drawn light red; after that it shows
        // in the status colour red.
        if (status.equals(Ping.Status.NO_REPLY) && ping.getTimeOnTransitInMillis(Ping.SystemNanoTimer.INSTANCE) < 3000) {
            g2.setColor(Palette.LIGHT_RED);
        } else {
            g2.setColor(c);
        }
    }

    private void fillInside(Graphics2D g2, int xCount, int pingHeight) {
        // With width W and xCount 2, the 3-pixel inside starts at W - 11, within the 5-pixel
        // outline that starts at W - 12.
        g2.fillRect(
                getWidthWithInsets() - (xCount) * (COLUMN_WIDTH + 3) + 1,
                getHeightWithInsets() - pingHeight, COLUMN_WIDTH, pingHeight);
    }

    private void fillOutline(Graphics2D g2, int xCount, int pingHeight) {
        g2.fillRect(
                getWidthWithInsets() - (xCount) * (COLUMN_WIDTH + 3),
                getHeightWithInsets() - pingHeight - 1, COLUMN_WIDTH + 2, pingHeight + 1);
    }

    private int getHeightWithInsets() {
        return getHeight() - getInsets().bottom;
    }

    private int getWidthWithInsets() {
        return getWidth() - getInsets().right;
    }

    private int heightFor(Ping ping) {
        if (!ping.getRtt().isKnown()) {
            return getWidthWithInsets();
        }
        // E.g. 50 ms gives ratio 0.1; with 100 pixels of height the bar is 10 + 2 = 12 pixels.
        double ratio = heightRatio(ping.getRtt());
        if (ratio < 0) {
            return 0;
        }
        // Anything above 500 ms is capped at full height.
        if (ratio > 1.0) {
            return getHeightWithInsets();
        }
        return (int) (getHeightWithInsets() * ratio) + 2;
    }

    private double heightRatio(RoundTripTime rtt) {
        return rtt.getValueInNanos() / HEIGHT_IN_NANOS;
    }

    public void setHostSpecified(boolean hostSpecified) {
        // Both setters repaint so the warning label updates at once.
        this.hostSpecified = hostSpecified;
        repaint();
    }

    public void setPingInterfacePrensent(boolean pingInterfacePrensent) {
        this.pingInterfacePrensent = pingInterfacePrensent;
        repaint();
    }

}
