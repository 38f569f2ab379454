/*
 * Plots noise and signal strength from the latest buffered scannings as coloured dots, one column
 * per Wi-Fi channel, with a dBm scale on the left. Each pushed scanning is appended to a bounded
 * buffer, per-channel time spans are recomputed from all buffered measurements, and the component
 * repaints. Painting places each measurement's dots within its channel's column by where its
 * timestamp falls in that span. create builds two of these, for the BG and A channel sets, sharing
 * one Config. It wires them to a scanning source together with a clear button, an
 * overheard-access-point checkbox and a buffer size spinner.
 */
package com.sellenia.sitesurvey.ui;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSource;
import com.sellenia.survey.physics.Power;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.ChannelSet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class NoiseComponent extends JComponent implements ScanningSink {

    private static final long serialVersionUID = 1L;

    private static final Color GRID_COLOR = new Color(0, 0, 0, 50);
    private static final Color SIGNAL_COLOR = new Color(0, 255, 0);
    private static final Color NOISE_COLOR = new Color(255, 0, 0);

    /**
     * Read from a system property with a default of 10; this is the starting buffer size of the
     * Config built in create.
     */
    private static final int SCANNING_BUFFER_SIZE = Integer.getInteger("noise_tab_scanning_buffer_size", 10);
    private static final int BASE_HEIGHT = 10;
    private static final int DOT_WIDTH = 4;
    private static final int HALF_DOT_WIDTH = DOT_WIDTH / 2;
    private static final int Y_AXIS_LEGEND_WIDTH = 30;

    private final LinkedList<Scanning> scannings = new LinkedList<Scanning>();
    /**
     * These bounds are passed to toRatio for every y position and also set the range of the dBm
     * grid.
     */
    private final double minPower = -110;
    private final double maxPower = -10;
    private final ChannelSet channelSet;
    /**
     * Column index of each channel, in the order channelSet.channels() returns them.
     */
    private final Map<Channel, Integer> channelOrderNumbers = new HashMap<Channel, Integer>();
    /**
     * Time span per channel, rebuilt on every push; dots are spread across their column by their
     * position in this span.
     */
    private final Map<Channel, TimeInterval> channelTimeIntervals = new HashMap<Channel, TimeInterval>();
    private final Config config;

    public NoiseComponent(ChannelSet channelSet, Config config) {
        this.channelSet = channelSet;
        this.config = config;
        int index = 0;
        for (Channel each : channelSet.channels()) {
            channelOrderNumbers.put(each, index);
            index++;
        }

        setPreferredSize(new Dimension(400, 300));
    }

    @Override
    public void push(Scanning scanning) {
        scannings.add(scanning);
        // At most one scanning, the oldest, is dropped per push.
        if (scannings.size() > config.getScanningbufferSize()) {
            scannings.removeFirst();
        }

        // Spans are recomputed from scratch over the whole buffer, so measurements that have left
        // the buffer no longer widen them.
        channelTimeIntervals.clear();
        for (Scanning currentScanning : scannings) {
            for (Measurement each : Elements.of(currentScanning.measurements())) {
                // Uses the same filter as paintComponent, so the spans cover exactly the plotted
                // measurements.
                if (!each.isMeasuredOnAccessPointChannel() && config.ignoreOverheardAccessPoints()) {
                    continue;
                }

                Channel channel = each.getStationMeasurement().getChannel();
                if (!channelSet.contains(channel)) {
                    continue;
                }

                if (!channelTimeIntervals.containsKey(channel)) {
                    // A channel's first measurement opens an interval with no end. A channel seen
                    // only once keeps it, and its dots then get no time offset when painted.
                    channelTimeIntervals.put(channel, TimeInterval.everFrom(each.getTimestamp()));
                }
                else {
                    // A later timestamp becomes the new end; an earlier or equal one makes the
                    // interval run from that timestamp to the stored start.
                    TimePoint start = channelTimeIntervals.get(channel).start();
                    if (each.getTimestamp().isAfter(start)) {
                        channelTimeIntervals.put(channel, start.until(each.getTimestamp()));
                    }
                    else {
                        channelTimeIntervals.put(channel, each.getTimestamp().until(start));
                    }
                }
            }
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        setup(g2);

        // One more column than there are channels is reserved; for a width of 400 and 9 channels,
        // each column is 40 pixels wide.
        int channelSpan = getWidth() / (channelSet.channels().size() + 1);

        drawHorizontalLines(g2);

        for (Scanning currentScanning : scannings) {
            for (Measurement each : Elements.of(currentScanning.measurements())) {
                if (!each.isMeasuredOnAccessPointChannel() && config.ignoreOverheardAccessPoints()) {
                    continue;
                }

                if (channelSet.contains(each.getStationMeasurement().getChannel())) {
                    StationMeasurement stm = each.getStationMeasurement();
                    // Column start plus the axis legend: for channel index 2 and 40 pixel columns,
                    // x = 80 + 30 = 110.
                    int x = channelSpan * channelOrderNumbers.get(stm.getChannel()) + Y_AXIS_LEGEND_WIDTH;

                    TimeInterval timeInterval = channelTimeIntervals.get(stm.getChannel());
                    if (timeInterval != null && timeInterval.hasUpperLimit()) {
                        double startInMillis = timeInterval.start().asJavaUtilDate().getTime();
                        double endInMillis = timeInterval.end().asJavaUtilDate().getTime();
                        double time = each.getTimestamp().asJavaUtilDate().getTime();

                        double ratio = (time - startInMillis) / (endInMillis - startInMillis);
                        // Offset inside the column: with a ratio of 0.5 and a 40 pixel column, x
                        // grows by 2 + 0.5 × 36 = 20, from 110 to 130.
                        x += HALF_DOT_WIDTH + ratio * (channelSpan - DOT_WIDTH);
                    }

                    // With ratio r, y = height - 10 - height × r, so r = 0 lands 10 pixels above
                    // the bottom and larger ratios move up. Noise is drawn just left of x and
                    // signal just right, so the two dots do not overlap.
                    int y = (int) (getHeight() - BASE_HEIGHT - getHeight() * stm.getNoise().toRatio(minPower, maxPower));
                    g2.setColor(NOISE_COLOR);
                    g2.fillRect(x - HALF_DOT_WIDTH, y - HALF_DOT_WIDTH, DOT_WIDTH, DOT_WIDTH);

                    y = (int) (getHeight() - BASE_HEIGHT - getHeight() * stm.getSignalStrength().toRatio(minPower, maxPower));
                    g2.setColor(SIGNAL_COLOR);
                    g2.fillRect(x + HALF_DOT_WIDTH, y - HALF_DOT_WIDTH, DOT_WIDTH, DOT_WIDTH);
                }
            }
        }

        // Drawn last so the labels and column lines sit on top of the dots.
        drawChannelNumbersAndVerticalLines(g2, channelSpan);
    }

    private void setup(Graphics2D g2) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, getWidth(), getHeight());
    }

    private void drawChannelNumbersAndVerticalLines(Graphics2D g2, int channelSpan) {
        g2.setColor(GRID_COLOR);
        g2.drawLine(Y_AXIS_LEGEND_WIDTH, 0, Y_AXIS_LEGEND_WIDTH, getHeight());
        for (Channel each : channelSet.channels()) {
            // The grid line falls at the right edge of each column, and the channel number is
            // centred under its column, 10 pixels above the bottom.
            int channelCenterX = Y_AXIS_LEGEND_WIDTH + channelOrderNumbers.get(each) * channelSpan + channelSpan / 2;

            g2.setColor(GRID_COLOR);
            g2.drawLine(channelCenterX + channelSpan / 2, 0, channelCenterX + channelSpan / 2, getHeight());

            g2.setColor(Color.BLACK);
            String string = Integer.toString(each.getNumber());
            int stringWidth = g2.getFontMetrics().stringWidth(string);
            g2.drawString(string, channelCenterX - stringWidth / 2, getHeight() - 10);
        }
    }

    private void drawHorizontalLines(Graphics2D g2) {
        // Steps from maxPower down to minPower by 5, giving 21 labelled gridlines from -10 to -110
        // dBm.
        for (int i = (int) maxPower; i >= minPower; i -= 5) {
            Power dbm = Power.dBm(i);

            double ratio = dbm.toRatio(minPower, maxPower);
            int y = (int) (getHeight() - BASE_HEIGHT - getHeight() * ratio);

            g2.setColor(Color.BLACK);
            g2.drawString(dbm.toDbmString(), 0, y + g2.getFontMetrics().getMaxDescent());

            g2.setColor(GRID_COLOR);
            g2.drawLine(Y_AXIS_LEGEND_WIDTH, y, getWidth(), y);
        }
    }

    public void clear() {
        // Only the buffer is cleared; the span map is rebuilt on the next push.
        scannings.clear();
        repaint();
    }

    public static JComponent create(ScanningSource scannningSource) {
        // The tab is optional: unless the system property noise_tab is true, the method returns
        // null and nothing is wired.
        if (!Boolean.getBoolean("noise_tab")) {
            return null;
        }

        final JCheckBox overheardCheckbox = new JCheckBox(Messages.getString("NoiseComponent.IgnoreOverHeardAccessPointsCheckBoxText"));

        final JSpinner scanningBuggerSpinner = new JSpinner();
        // The value 20 is set before the Config adds its listener, so no event reaches it; the
        // buffer size starts at SCANNING_BUFFER_SIZE and follows the spinner only after the user
        // changes it.
        scanningBuggerSpinner.getModel().setValue(20);

        final Config config = new Config() {
            {
                scanningBuggerSpinner.getModel().addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        // Non-integer spinner values are ignored, keeping the previous size.
                        if (scanningBuggerSpinner.getValue() instanceof Integer) {
                            bufferSize = (Integer) scanningBuggerSpinner.getValue();
                        }
                    }
                });
            }

            private int bufferSize = SCANNING_BUFFER_SIZE;

            @Override
            public boolean ignoreOverheardAccessPoints() {
                // Read live on every push and paint, so toggling the checkbox takes effect at the
                // next scanning or repaint.
                return overheardCheckbox.isSelected();
            }

            @Override
            public int getScanningbufferSize() {
                return bufferSize;
            }
        };

        final NoiseComponent _2GhznoiseComponent = new NoiseComponent(ChannelSet.BG_CHANNELS, config);
        final NoiseComponent _5GhznoiseComponent = new NoiseComponent(ChannelSet.A_CHANNELS, config);

        scannningSource.addSink(_2GhznoiseComponent);
        scannningSource.addSink(_5GhznoiseComponent);

        JPanel panel = new JPanel(new MigLayout("fill"));
        panel.add(_2GhznoiseComponent, "wrap, width 100%, height 100%");
        panel.add(_5GhznoiseComponent, "wrap, width 100%, height 100%");
        JButton clearButton = new JButton(Messages.getString("NoiseComponent.ClearButtonText"));
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _2GhznoiseComponent.clear();
                _5GhznoiseComponent.clear();
            }
        });

        panel.add(clearButton, "span 1, split 4, gapy unrelated");
        panel.add(overheardCheckbox, "gapx unrelated");

        panel.add(new JLabel(Messages.getString("NoiseComponent.ScanningsToBufferOptionText")));
        panel.add(scanningBuggerSpinner);

        return panel;
    }

    static interface Config {
        boolean ignoreOverheardAccessPoints();
        int getScanningbufferSize();
    }

}
