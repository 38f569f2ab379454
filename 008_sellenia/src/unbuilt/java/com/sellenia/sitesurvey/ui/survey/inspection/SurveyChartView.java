/*
 * Builds a Swing panel around a JFreeChart whose plots share one time axis: a signal plot with one
 * line per access point, and a ping round-trip bar plot that is added or removed depending on
 * whether ping data exists. A PlotTimeDomainAxisController owns the visible time window. A combo
 * box sets the window's length, and a horizontal scroll bar bound to the controller pans it.
 * Clicks inside the scanning plot's ranges become a TimePoint sent to every registered
 * TimeSelectionListener. setSelectedScanningTime highlights an interval with a background marker
 * and scrolls it into view. Series selection and the paint provider read scanningTimeSeries, which
 * only setDataset assigns.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.sitesurvey.measurement.AccessPointMeasurementPaintProvider;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.ping.PingTimeSeriesCollection;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import net.miginfocom.swing.MigLayout;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.TimeSeries;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

public class SurveyChartView {

    /**
     * Dashed outline, 3 px on and 3 px off, drawn around association markers whose interval has no
     * end.
     */
    private static final BasicStroke OUTLINE_STROKE = new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f,
            new float[] { 3.0f }, 0f);
    private static final Stroke STROKE = new BasicStroke(2f);
    /**
     * Alpha 80 of 255 keeps these colors translucent, so bars and markers do not hide what lies
     * behind them.
     */
    private static final Color FAILED_TO_SEND_COLOR = new Color(128, 128, 128, 80);
    private static final Color NO_REPLY_COLOR = new Color(255, 0, 0, 80);

    /**
     * The combined plot splits its height by weight. With both plots shown, 7:3 gives the scanning
     * plot 70% and the ping plot 30%.
     */
    private static final int SCANNIG_PLOT_WEIGHT = 7;
    private static final int PING_PLOT_WEIGHT = 3;
    /**
     * Used as both the unit and the block increment of the time scroll bar.
     */
    private static final int FIVE_SECONDS = 5000;

    private static final String SIGNAL_AXIS_LABEL = Messages.getString("SurveyChartView.ValueAxisLabel"); //$NON-NLS-1$
    private static final String TIME_AXIS_LABEL = Messages.getString("SurveyChartView.TimeAxisLabel"); //$NON-NLS-1$
    /**
     * The newline puts the round-trip title and its unit on separate lines of the axis label.
     */
    private static final String PING_AXIS_LABEL = Messages.getString("SurveyChartView.RoundTripTimeAxisTitle") + "\n" + Messages.getString("SurveyChartView.RoundTripTimeAxisTitleUnit"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final String DEFAULT_CHART_TITLE = Messages.getString("SurveyChartView.ChartTitle"); //$NON-NLS-1$

    private final JFreeChart chart;
    /**
     * Created once in initMarker and only moved afterwards by setMarker. It stays attached to
     * scanningPlot.
     */
    private IntervalMarker selectedScanningTimeMarker;

    private final JPanel component;
    /**
     * Copy-on-write, so the click handler iterates a snapshot and a listener may register others
     * while being notified.
     */
    private final List<TimeSelectionListener> timeSelectionListenerList = new CopyOnWriteArrayList<TimeSelectionListener>();
    private final PlotTimeDomainAxisController domainAxisController;
    /**
     * Null until the first setDataset call.
     */
    private ScanningTimeSeries scanningTimeSeries;
    private final JComboBox visibleDurationComboBox;
    private final XYPlot scanningPlot;
    private final XYPlot pingPlot;
    private final CombinedDomainXYPlot combinedPlot;
    private final HostPanel hostPanel;
    private final JPanel chartContainer;

    /**
     * Label row naming the ping destination. setDataset puts it under the chart only while ping
     * data exists.
     */
    private static class HostPanel {

        private JLabel label;
        private JPanel panel;

        public HostPanel() {
            JPanel panel = new JPanel(new MigLayout("insets 0, fill, align center"));
            panel.add(new JLabel(Messages.getString("SurveyChartView.PingDestinationHostLabel")));

            label = new JLabel("");
            panel.add(label);

            this.panel = panel;
        }

        public JPanel getComponent() {
            return panel;
        }

        /**
         * Shows the resolved address alone when the requested string already equals it. Otherwise
         * it shows "requested (resolved)", for example a host name followed by its address in
         * parentheses.
         */
        public void setRemoteHost(RemoteHost host) {
            String requested = host.getRequestedHost();
            String resolved = host.getResolvedHost().getAddressAsString();

            if (requested.equals(resolved)) {
                label.setText(resolved);
            } else {
                label.setText(String.format("%s (%s)", requested, resolved));
            }
        }
    }

    /**
     * Only the scanning plot joins the combined plot here. The ping plot is built now but added
     * later by setDataset when ping data arrives.
     */
    public SurveyChartView() {
        ValueAxis timeAxis = createTimeAxis();
        scanningPlot = createScanningPlot(timeAxis);
        pingPlot = createPingPlot(timeAxis);
        combinedPlot = new CombinedDomainXYPlot(timeAxis);
        combinedPlot.add(scanningPlot, SCANNIG_PLOT_WEIGHT);
        combinedPlot.setGap(20);
        // false turns off the legend; series colors are exposed through getPaintProvider instead.
        chart = new JFreeChart(DEFAULT_CHART_TITLE, JFreeChart.DEFAULT_TITLE_FONT, combinedPlot, false);

        final ChartPanel chartPanel = new ChartPanel(chart);

        domainAxisController = new PlotTimeDomainAxisController(combinedPlot);
        Duration initialVisibleDuration = domainAxisController.getDefaultVisibleDuration();
        // Before any data is loaded, the window spans the default duration starting at time point
        // 0.
        domainAxisController.setVisibleTimeInterval(initialVisibleDuration.startingFrom(TimePoint.from(0)));
        // Must run after scanningPlot is created, because the marker is attached to it.
        initMarker();

        visibleDurationComboBox = new JComboBox(domainAxisController.durationOptions().toArray());
        // The combo items are the controller's own Duration options, so the selected item matches
        // the initial duration and casts back in getSelectedVisibleDuration.
        visibleDurationComboBox.setSelectedItem(initialVisibleDuration);
        visibleDurationComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                domainAxisController.setVisibleDuration(getSelectedVisibleDuration());
            }
        });

        JScrollBar scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
        scrollBar.setBlockIncrement(FIVE_SECONDS);
        scrollBar.setUnitIncrement(FIVE_SECONDS);
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(scrollBar, BorderLayout.NORTH);
        JPanel southSouthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        southSouthPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        southSouthPanel.add(visibleDurationComboBox);

        southPanel.add(southSouthPanel,
                BorderLayout.SOUTH);
        JPanel panel = new JPanel(new BorderLayout());

        chartContainer = new JPanel(new MigLayout("insets 0, fill"));
        chartContainer.add(chartPanel, "grow, wrap");
        hostPanel = new HostPanel();

        panel.add(chartContainer);
        panel.add(southPanel, BorderLayout.SOUTH);
        // Binds the scroll bar's range model to the domain axis controller, which keeps the
        // visible time window.
        TimeDomainAxisBoundedRangeModelBinding.start(domainAxisController, new TimeBoundedRangeModelController(scrollBar.getModel()));
        chartPanel.addChartMouseListener(new ChartMouseListener() {

            @Override
            public void chartMouseClicked(ChartMouseEvent event) {
                // Screen coordinates are first translated to Java2D space, which accounts for
                // panel scaling. They are then mapped to axis values using the data area recorded
                // at the last render.
                int x = event.getTrigger().getX();
                int y = event.getTrigger().getY();
                Point2D p = chartPanel.translateScreenToJava2D(new Point(x, y));
                ChartRenderingInfo info = chartPanel.getChartRenderingInfo();
                Rectangle2D dataArea = info.getPlotInfo().getDataArea();
                double xx = scanningPlot.getDomainAxis().java2DToValue(p.getX(), dataArea, scanningPlot.getDomainAxisEdge());
                double yy = scanningPlot.getRangeAxis().java2DToValue(p.getY(), dataArea, scanningPlot.getRangeAxisEdge());
                TimePoint timePoint = domainAxisController.timelineValueFromDouble(xx);
                // Listeners are notified only when both values fall inside the current axis
                // ranges, so clicks outside the plotted area are ignored.
                if (scanningPlot.getRangeAxis().getRange().contains(yy) && scanningPlot.getDomainAxis().getRange().contains(xx)) {
                    for (TimeSelectionListener timeSelectionListener : timeSelectionListenerList) {
                        timeSelectionListener.timeSelected(timePoint);
                    }
                }
            }

            @Override
            public void chartMouseMoved(ChartMouseEvent event) {
            }
        });

        this.component = panel;
    }

    private ValueAxis createTimeAxis() {
        ValueAxis timeAxis = new DateAxis(TIME_AXIS_LABEL);
        // Adds 2% padding before and after the data on the time axis.
        timeAxis.setLowerMargin(0.02);
        timeAxis.setUpperMargin(0.02);

        return timeAxis;
    }

    private XYPlot createPingPlot(ValueAxis timeAxis) {
        // Fixed 0 to 150 range with auto-range off, so the scale does not jump as new samples
        // arrive.
        NumberAxis PingAxis = new NumberAxis(PING_AXIS_LABEL);
        PingAxis.setUpperBound(150);
        PingAxis.setLowerBound(0);
        PingAxis.setAutoRange(false);
        PingAxis.setAutoRangeIncludesZero(true);

        XYBarRenderer renderer = new XYBarRenderer();
        // Series 0, 1 and 2 of the ping dataset get green, the no-reply color and the
        // failed-to-send color, in that order.
        renderer.setSeriesPaint(0, Color.GREEN);
        renderer.setSeriesPaint(1, NO_REPLY_COLOR);
        renderer.setSeriesPaint(2, FAILED_TO_SEND_COLOR);
        // Flat painter with no shadow. Each bar is filled, then outlined with a 2 px stroke in the
        // same paint, so very narrow bars still show at least the stroke's width.
        renderer.setBarPainter(new XYBarPainter() {

            @Override
            public void paintBarShadow(Graphics2D g2, XYBarRenderer renderer, int row, int column, RectangularShape bar, RectangleEdge base,
                    boolean pegShadow) {
            }

            @Override
            public void paintBar(Graphics2D g2, XYBarRenderer renderer, int row, int column, RectangularShape bar, RectangleEdge base) {
                g2.setPaint(renderer.getItemPaint(row, column));
                g2.setStroke(STROKE);
                g2.fill(bar);
                g2.draw(bar);
            }
        });

        XYPlot result = new XYPlot(null, timeAxis, PingAxis, renderer);
        result.addRangeMarker(new ValueMarker(1000));
        return result;
    }

    private XYPlot createScanningPlot(ValueAxis timeAxis) {
        NumberAxis signalAxis = new NumberAxis(SIGNAL_AXIS_LABEL);
        // Signal axis fixed from -100 to 0 with auto-range off, so every dataset is drawn on the
        // same scale.
        signalAxis.setUpperBound(0);
        signalAxis.setLowerBound(-100);
        signalAxis.setAutoRange(false);
        signalAxis.setAutoRangeIncludesZero(false);

        // Lines without point shapes. The time-series tooltip shows each item's date and value.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
        renderer.setBaseToolTipGenerator(StandardXYToolTipGenerator.getTimeSeriesInstance());

        return new XYPlot(null, timeAxis, signalAxis, renderer);
    }

    private void initMarker() {
        // A zero-width interval at 0 shows nothing until setMarker moves it. The background layer
        // keeps the lines drawn over the highlight.
        selectedScanningTimeMarker = new IntervalMarker(0, 0);
        selectedScanningTimeMarker.setPaint(Palette.LIGHT_BLUE);
        selectedScanningTimeMarker.setAlpha(0.2f);
        scanningPlot.addDomainMarker(selectedScanningTimeMarker, Layer.BACKGROUND);
    }

    private void setMarker(TimeInterval timeInterval) {
        // Both ends are converted to milliseconds, the values the DateAxis works in.
        selectedScanningTimeMarker.setStartValue(TimeUtil.asMillis(timeInterval.start()));
        selectedScanningTimeMarker.setEndValue(TimeUtil.asMillis(timeInterval.end()));
    }

    public void setTitle(String title) {
        chart.setTitle(title);
    }

    /**
     * The series is stored first, because assignColorsForScanningSeries and setAllSeriesVisible
     * read it, and visibility is reset so a previous selection does not carry over. The ping plot
     * is toggled by checking isPingPlotVisible first, so it is never added twice or removed when
     * absent. For example, a first call with ping data adds it with weight 3, and a later call
     * without ping data removes it.
     */
    public void setDataset(ScanningTimeSeries accessPointMeasurementSeries, PingTimeSeriesCollection pingSeriesCollection) {
        scanningTimeSeries = accessPointMeasurementSeries;
        assignColorsForScanningSeries(accessPointMeasurementSeries);
        scanningPlot.setDataset(accessPointMeasurementSeries.getTimeSeriesCollection());
        setAllSeriesVisible(scanningPlot.getRenderer());
        pingPlot.setDataset(pingSeriesCollection);
        if (pingSeriesCollection.containsPingData() == false && isPingPlotVisible()) {
            combinedPlot.remove(pingPlot);
        } else if (pingSeriesCollection.containsPingData() && isPingPlotVisible() == false) {
            combinedPlot.add(pingPlot, PING_PLOT_WEIGHT);
        }
        if (pingSeriesCollection.containsPingData()) {
            addPingMarkers(accessPointMeasurementSeries, pingSeriesCollection);
            hostPanel.setRemoteHost(pingSeriesCollection.getRemoteHost());
            // Swing takes a component out of its previous parent on add, so repeated calls do not
            // duplicate the host row.
            chartContainer.add(hostPanel.getComponent(), "align center");
        } else {
            chartContainer.remove(hostPanel.getComponent());
        }
        // Re-lays out the container after the host row was added or removed.
        chartContainer.validate();

        // Show the selected duration from the start of the new data
        TimeInterval totalTimeInterval = domainAxisController.getTotalTimeInterval();
        // Resets the window to the start of the new data, keeping the duration currently chosen in
        // the combo box.
        domainAxisController.setVisibleTimeInterval(getSelectedVisibleDuration().startingFrom(totalTimeInterval.start()));
    }

    /**
     * Clears earlier markers first. No-reply and failed-send samples become vertical foreground
     * lines at the first millisecond of each period, and association intervals become background
     * bands.
     */
    private void addPingMarkers(ScanningTimeSeries accessPointMeasurementSeries, PingTimeSeriesCollection pingSeriesCollection) {
        pingPlot.clearDomainMarkers();

        TimeSeries noReplyTimeSeries = pingSeriesCollection.getNoReplyTimeSeries();
        for (int i = 0; i < noReplyTimeSeries.getItemCount(); i++) {
            ValueMarker marker = new ValueMarker(noReplyTimeSeries.getDataItem(i).getPeriod().getFirstMillisecond(), NO_REPLY_COLOR, STROKE);
            marker.setToolTipText(Messages.getString("SurveyChartView.NoReplyMarkerTooltip")); //$NON-NLS-1$
            pingPlot.addDomainMarker(marker, Layer.FOREGROUND);
        }

        TimeSeries failedSendTimeSeries = pingSeriesCollection.getFailedSendTimeSeries();
        for (int i = 0; i < failedSendTimeSeries.getItemCount(); i++) {
            ValueMarker marker = new ValueMarker(failedSendTimeSeries.getDataItem(i).getPeriod().getFirstMillisecond(), FAILED_TO_SEND_COLOR,
                    STROKE);
            marker.setToolTipText(Messages.getString("SurveyChartView.SendingFailedMarkerTooltip")); //$NON-NLS-1$
            pingPlot.addDomainMarker(marker, Layer.FOREGROUND);
        }

        final ArrayList<AssociationInterval> associationIntervals = pingSeriesCollection.getAssociationIntervals();
        for (AssociationInterval each : associationIntervals) {

            TimeInterval timeInterval = each.getTimeInterval();
            Paint paint = getPaintForAssociation(accessPointMeasurementSeries, each.getAssociation());
            IntervalMarker marker;

            // An interval without an end is drawn as a one-second band with a dashed black outline
            // and 0.8 alpha. For example, a start at 10:00:00 shades up to 10:00:01.
            if (timeInterval.hasUpperLimit()) {
                marker = new IntervalMarker(TimeUtil.asMillis(timeInterval.start()), TimeUtil.asMillis(timeInterval.end()), paint);
            } else {
                TimePoint start = timeInterval.start();
                marker = new IntervalMarker(TimeUtil.asMillis(start), TimeUtil.asMillis(start.plus(Duration.seconds(1))), paint,
                        new BasicStroke(0.5f), Color.BLACK, OUTLINE_STROKE, 0.8f);
            }

            Association association = each.getAssociation();
            marker.setLabel(association.describe());
            marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);

            if (association.isKnown()) {
                marker.setToolTipText(Messages.getString("SurveyChartView.AssociationTooltip") + association.describe()); //$NON-NLS-1$
            } else {
                marker.setToolTipText(Messages.getString("SurveyChartView.NoAssociationTooltip")); //$NON-NLS-1$
            }

            pingPlot.addDomainMarker(marker, Layer.BACKGROUND);
        }
    }

    /**
     * Linear search for the scanned access point whose MAC equals the association's BSSID,
     * returning that series' paint for the first match. When no scanned access point matches, the
     * band falls back to light gray.
     */
    private Paint getPaintForAssociation(ScanningTimeSeries accessPointMeasurementSeries, Association association) {
        final List<AccessPointMeasurement> accessPointMeasurements = accessPointMeasurementSeries.getAccessPointMeasurements();
        for (AccessPointMeasurement each : accessPointMeasurements) {
            if (each.getMac().equals(association.getBssid())) {
                return accessPointMeasurementSeries.getPaint(each);
            }
        }
        return Color.LIGHT_GRAY;
    }

    /**
     * Renderer series index i takes the paint the ScanningTimeSeries gives for index i, so colors
     * line up with the collection's series order.
     */
    private void assignColorsForScanningSeries(ScanningTimeSeries series) {
        XYItemRenderer renderer = scanningPlot.getRenderer();
        for (int i = 0; i < series.getTimeSeriesCollection().getSeriesCount(); i++) {
            renderer.setSeriesPaint(i, series.getPaint(i));
        }
    }

    private boolean isPingPlotVisible() {
        return combinedPlot.getSubplots().contains(pingPlot);
    }

    public Component getComponent() {
        return component;
    }

    /**
     * Moves the highlight first, then asks the controller to bring the interval into the visible
     * window.
     */
    public void setSelectedScanningTime(TimeInterval timeInterval) {
        setMarker(timeInterval);
        domainAxisController.ensureRangeVisible(timeInterval);
    }

    public void addTimeSelectionListener(TimeSelectionListener timeSelectionListener) {
        timeSelectionListenerList.add(timeSelectionListener);
    }

    /**
     * Builds a new provider on each call from the current series and renderer, so call it again
     * after setDataset.
     */
    public AccessPointMeasurementPaintProvider getPaintProvider() {
        return new ScanningTimeSeriesAccessPointMeasurementPaintProvider(scanningTimeSeries, scanningPlot.getRenderer());
    }

    /**
     * An empty list shows every series. Otherwise only the series whose indices seriesIndexFor
     * returns stay visible and all others are hidden; the loop boxes i so List.contains compares
     * it with the stored Integer values.
     */
    public void selectSeriesOfAccessPointMeasurements(List<AccessPointMeasurement> accessPointMeasurements) {
        XYItemRenderer renderer = scanningPlot.getRenderer();
        if (accessPointMeasurements.isEmpty()) {
            setAllSeriesVisible(renderer);
        } else {
            List<Integer> visibleSeriesIndices = new ArrayList<Integer>(accessPointMeasurements.size());
            for (AccessPointMeasurement measurement : accessPointMeasurements) {
                visibleSeriesIndices.add(scanningTimeSeries.seriesIndexFor(measurement));
            }
            int seriesCount = scanningTimeSeries.getTimeSeriesCollection().getSeriesCount();
            for (int i = 0; i < seriesCount; i++) {
                renderer.setSeriesVisible(i, visibleSeriesIndices.contains(i));
            }
        }
    }

    private void setAllSeriesVisible(XYItemRenderer renderer) {
        int seriesCount = scanningTimeSeries.getTimeSeriesCollection().getSeriesCount();
        for (int i = 0; i < seriesCount; i++) {
            renderer.setSeriesVisible(i, true);
        }
    }

    /**
     * The cast relies on the combo box holding only the Duration options it was built with.
     */
    private Duration getSelectedVisibleDuration() {
        return (Duration)visibleDurationComboBox.getSelectedItem();
    }
}
