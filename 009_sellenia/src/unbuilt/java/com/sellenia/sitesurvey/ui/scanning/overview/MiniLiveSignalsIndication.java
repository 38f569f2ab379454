/*
 * Shows a compact live indication for one scanning adapter: a label naming the active bands, the
 * latest signal value in dBm, and a small canvas of signal and noise bars covering the last 15
 * seconds of measurements. The indication activates when its box joins a scene and deactivates
 * when it leaves. While active it listens to the model's change event, its channel set and its
 * regulatory domain, and runs a self-rescheduling repaint with a delay of 500. Each repaint asks
 * the inner SignalBarChart for bar positions and a background color, then paints them into the
 * indication's canvas. The chart's State is set from outside; DISCONNECTED turns the background
 * red and hides the numeric value.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.unitformat.util.HTMLTableBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.ui.device.DeviceConfigurationPresenter;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.Indication;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.IndicationRepresentation;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.support.HsbColorConverter;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannelSet;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.value.ChangeListener;
import javafx.scene.Cursor;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class MiniLiveSignalsIndication extends IndicationBase implements ScannedChannelsInfo {

    private static final String DBM_UNIT_TEXT = Messages.getString("DefaultUnitFormat.DBm");

    /**
     * AWT palette colors are converted once for the bar painter; signal bars use this color, and
     * noise overlays use the next one.
     */
    static final Color SIGNAL_STRENGTH_COLOR = makeColorFx(HsbColorConverter.SIGNAL_STRENGTH_COLOR);

    static final Color NOISE_COLOR = makeColorFx(HsbColorConverter.NOISE_COLOR);

    /**
     * These bounds are passed to Power.toRatio when scaling signal and noise into bar heights.
     */
    private static final double MIN_POWER = -100.0;

    private static final double MAX_POWER = -20.0;

    private static final int DEFAULT_WIDTH = 30;

    private final MiniLiveSignalsModel model;

    /**
     * Key under which repaint tasks are scheduled and cancelled; it is unique per adapter MAC
     * address.
     */
    private final String componentId;

    private final SignalBarChart barChart;

    private final UpdateListener modelChangeListener;

    /**
     * True between activate and deactivate; the repaint task checks it before each run, so the
     * loop stops after deactivation.
     */
    final AtomicBoolean isActive = new AtomicBoolean();

    private final ChangeListener<ChannelSet> channelSetListener;

    private final PushUpdateListener<RegulatoryDomain> regulatoryDomainListener;

    /**
     * Band labels such as 2.4 and 5, rebuilt by channelsUpdated and joined into the indication
     * name.
     */
    private final List<String> activeBandHeader = new ArrayList<>();

    /**
     * Last style class applied; it is null at first, so the first update always applies one.
     */
    private String currentStyleName;

    /**
     * Copies only red, green and blue; Color.rgb makes the result fully opaque, so any AWT alpha
     * is dropped.
     */
    public static Color makeColorFx(java.awt.Color c) {
        return Color.rgb(c.getRed(), c.getGreen(), c.getBlue());
    }

    public MiniLiveSignalsIndication(final MiniLiveSignalsModel model, final DeviceConfigurationPresenter cpresenter) {
        super(Indication.SIGNAL);
        this.model = model;
        this.componentId = "DeviceScanningOverviewView-" + getScanningUnitMac(model);
        this.barChart = new SignalBarChart(model, DEFAULT_WIDTH);
        // Listeners are built once so that deactivate can remove the same instances; freshly
        // created lambdas would not match on removal.
        this.modelChangeListener = () -> rescheduleRepaint();

        this.channelSetListener = (prop, old, n) -> {
            channelsUpdated();
            rescheduleRepaint();
        };
        this.regulatoryDomainListener = regDomain -> updateTooltip();

        // Scene membership drives the lifecycle: a null new scene means the box was detached, so
        // listeners and the repaint loop are torn down.
        getIndicationBox().sceneProperty().addListener((p, o, e) -> {
            if (e == null) {
                deactivate();
            } else {
                activate();
            }
        });

        // Channel configuration opens on click only if a card scanner exists and can change its
        // channels; otherwise no hand cursor or press handler is installed.
        if (model.getCardScanner() != null && model.getCardScanner().canChangeScanChannels()) {
            getIndicationBox().setCursor(Cursor.HAND);
            getIndicationBox().setOnMousePressed(event -> {
                if (event.isPrimaryButtonDown()) {
                    // Presses during a survey recording are ignored.
                    if (!model.getSurveyRecorder().isRecording()) {
                        cpresenter.getChannelConfigurationController().showChannelConfigurationViewForLegacyAdapter(model.getCardScanner());
                    }
                }
            });
        }
    }

    protected String getScanningUnitMac(final MiniLiveSignalsModel model) {
        return model.getScanningUnit().getMacAddress().toString();
    }

    public MiniLiveSignalsModel getModel() {
        return model;
    }

    /**
     * Refreshes the tooltip and rebuilds the band labels from the current channel set; on macOS
     * both bands are listed whatever the channels are.
     */
    private void channelsUpdated() {
        updateTooltip();

        activeBandHeader.clear();

        ChannelSet cs = model.channelSetProperty().get();
        // A set whose TWO_BAND filter is non-empty but whose FIVE_BAND filter is empty yields
        // [2.4] on other systems, while macOS always yields [2.4, 5].
        if ((cs.keep(TWO_BAND).size() > 0) || (OS.isMacOS())) {
            activeBandHeader.add("2.4");
        }

        if (cs.keep(FIVE_BAND).size() > 0 || (OS.isMacOS())) {
            activeBandHeader.add("5");
        }
    }

    /**
     * Builds an HTML tooltip holding a two-column table of adapter name, scanning channels and
     * view-as adapter, then installs it on the indication box with Optional.of(250).
     */
    private void updateTooltip() {
        StringBuilder tooltip = new StringBuilder();
        tooltip.append("<html>");

        tooltip.append(Messages.getString("DeviceScanningOverviewView.PassiveSurvey"));
        tooltip.append("</br>");

        HTMLTableBuilder table = new HTMLTableBuilder(0, "border=0");

        table.startRow();
        table.cell("<b>" + Messages.getString("MiniPingView.TooltipNetworkAdapter") + ":</b>");
        table.cell(model.getScanningUnit().getFormattedDeviceName());
        table.endRow();

        final ChannelSet channels = model.channelSetProperty().get();
        String scanningChannels;
        // A missing or unknown channel set shows the localized Unknown text instead of a summary
        // built from the selected regulatory domain.
        if (channels == null || channels.equals(UnknownChannelSet.getInstance())) {
            scanningChannels = Messages.getString("DeviceScanningOverviewView.Unknown");
        } else {
            scanningChannels = createChannelSummary(model.getRegulatoryDomainSelection().getSelection(), channels);
        }

        table.startRow();
        table.cell("<b>" + Messages.getString("DeviceScanningOverviewView.ScanningChannels") + ":</b>");
        table.cell(scanningChannels);
        table.endRow();

        table.startRow();
        table.cell("<b>" + WlanAdapter.VIEW_AS_PREFIX + "</b>");
        table.cell(WlanAdapter.RAW_ADAPTER.getName());
        table.endRow();

        tooltip.append(table.build());
        tooltip.append("</html>");

        installTooltip(tooltip.toString(), getIndicationBox(), Optional.of(250));
    }

    private String getName() {
        return combineName(getBands(), getCardName());
    }

    /**
     * Joins the band labels with " & ": [2.4, 5] gives "2.4 & 5", a single label stands alone, and
     * no labels give an empty string.
     */
    private String getBands() {
        StringBuilder b = new StringBuilder(64);
        b.append("");
        int i = 0;
        for (String band : activeBandHeader) {
            if (i > 0) {
                b.append(" & ");
            }
            b.append(band);
            ++i;
        }
        return b.toString();
    }

    private String getCardName() {
        return "NIC";
    }

    /**
     * Empty band text leaves just the card name, NIC; otherwise the result reads, for example,
     * NIC: 2.4 & 5.
     */
    private String combineName(String band, String cardName) {
        return "".equals(band) ? cardName : cardName + ": " + band;
    }

    /**
     * Schedules a task under componentId with a delay of 500. When the task runs while the
     * indication is active, it repaints and schedules itself again, forming a loop that ends once
     * isActive is false. The model-change and channel listeners also call this method.
     */
    void rescheduleRepaint() {
        DefaultUiScheduler.getJfxInstance().schedule(componentId, new Runnable() {
            @Override
            public void run() {
                if (isActive.get()) {
                    update();
                    rescheduleRepaint();
                }
            }
        }, 500);
    }

    /**
     * Keeps exactly one representation, keyed by the current name. Representations under any other
     * key, for example an earlier band name from before the channel set changed, are removed after
     * the new one is painted.
     */
    void update() {
        Set<String> oldRepresentations = copyKeySet();

        // Width 25 is also the span over which the chart spreads its 15-second window, so each
        // bar's x falls between 0 and 25.
        int width = 25;
        int height = CANVAS_HEIGHT;

        String name = getName();

        SignalValues rssiBars = barChart.getLastMeasurementValue(width, height);

        IndicationRepresentation item = getOrMake(name, rssiBars.getValue(), DBM_UNIT_TEXT, -1, Optional.of("-47"));
        changeStyleIfNeeded(item);
        GraphicsContext gc = item.getOrMakeGraphicsContext(width, height);
        barChart.paintChart(gc, rssiBars.geSignals(), rssiBars.getColor(), width, height);

        oldRepresentations.remove(name);
        oldRepresentations.forEach(o -> removePane(o));
    }

    private String getStyleName() {
        return "indication-generic";
    }

    /**
     * Compares against the cached name so that the style class is set only when it changes, not on
     * every repaint.
     */
    private void changeStyleIfNeeded(IndicationRepresentation item) {
        String current = getStyleName();
        if (!current.equals(currentStyleName)) {
            item.setIndicationStyleClass(current);
            currentStyleName = current;
        }
    }

    /**
     * getAndSet makes repeated activation harmless: listeners are registered and the loop is
     * started only on the change from false to true. channelsUpdated runs at once so that the
     * first repaint already has band labels.
     */
    void activate() {
        if (!isActive.getAndSet(true)) {
            model.modelChangedEvent().addUpdateListener(modelChangeListener);
            model.channelSetProperty().addListener(channelSetListener);
            model.getRegulatoryDomainSelection().addListener(regulatoryDomainListener);

            channelsUpdated();
            rescheduleRepaint();
        }
    }

    /**
     * Removes the listeners added by activate, cancels pending work under componentId and clears
     * isActive, so a task already queued does nothing when it runs.
     */
    void deactivate() {
        model.modelChangedEvent().removeUpdateListener(modelChangeListener);
        model.channelSetProperty().removeListener(channelSetListener);
        model.getRegulatoryDomainSelection().removeListener(regulatoryDomainListener);
        DefaultUiScheduler.getInstance().cancel(componentId);
        isActive.set(false);
    }

    /**
     * Only the chart state changes here; the next repaint picks up the red background and the "--"
     * value.
     */
    public void setDisconnectedState() {
        barChart.currentState = State.DISCONNECTED;
    }

    State getCurrentState() {
        return barChart.currentState;
    }

    /**
     * Returns the chart to normal and refreshes the tooltip so it shows the current channels.
     */
    void setNormalState() {
        barChart.currentState = State.NORMAL;
        updateTooltip();
    }

    enum State {
        NORMAL,
        DISCONNECTED

    }

    /**
     * One bar in canvas coordinates: x is measured from the left edge, and signal and noise are
     * heights measured from the bottom.
     */
    static class SignalAt {
        private double x;
        private double signal;
        private double noise;

        SignalAt(double x, double signal, double noise) {
            this.x = x;
            this.signal = signal;
            this.noise = noise;
        }

        public double getX() {
            return x;
        }

        public double getSignal() {
            return signal;
        }

        public double getNoise() {
            return noise;
        }
    }

    /**
     * Chart result made of display text, sample bars and a background color, which is filled in
     * after collection.
     */
    static class SignalValues {
        private final String value;
        private final List<SignalAt> signals;
        private Color color;

        public SignalValues(String value, Color color, List<SignalAt> signals) {
            this.value = value;
            this.color = color;
            this.signals = signals;
        }

        public String getValue() {
            return value;
        }

        public Color getColor() {
            return color;
        }

        public List<SignalAt> geSignals() {
            return signals;
        }

        public void setColor(Color color) {
            this.color = color;
        }
    }

    public static class SignalBarChart {
        private static final String ERROR_TEXT = Messages.getString("MiniLiveSignalsView.Error");

        private static final String WARNING_TEXT = Messages.getString("MiniLiveSignalsView.Warning");

        private static final String NO_MEASUREMENTS_TEXT = Messages.getString("MiniLiveSignalsView.NoMeasurements");

        private static final String TOO_LONG_SCANS_WARNING_TEXT = Messages.getString("MiniLiveSignalsView.Warning");

        private static final Color defaultBackground = Color.WHITE;

        private static final Color deviceDisconnectedBackground = Color.RED;

        private static final Color noMeasurementsBackground = Color.rgb(254, 240, 79);

        private static final Color noScanningsBackground = Color.RED;

        /**
         * History window of 15000 ms; older measurements are not drawn.
         */
        public static final long SHOW_HISTORY_IN_MILLIS = 15 * 1000;

        private final MiniLiveSignalsModel model;

        /**
         * Compared in selectColor; it starts as the white default.
         */
        private Color lastColor;

        State currentState;

        SignalBarChart(final MiniLiveSignalsModel model, final double width) {
            this.lastColor = defaultBackground;
            this.currentState = State.NORMAL;
            this.model = model;
        }

        /**
         * The background is chosen from the state and then set on the collected result, because
         * collectRssiBars leaves the color null.
         */
        public SignalValues getLastMeasurementValue(int width, int height) {
            Color backgroundColor = selectColor(currentState);
            SignalValues rssiAxis = collectRssiBars(width, height);
            rssiAxis.setColor(backgroundColor);
            return rssiAxis;
        }

        // Places each measurement from the recent history window as a bar across the chart width
        private SignalValues collectRssiBars(int width, int height) {
            List<SignalAt> result = new ArrayList<>();
            // The window starts at now minus 15 s; time below is each measurement's offset from
            // that start.
            long start = System.currentTimeMillis() - SHOW_HISTORY_IN_MILLIS;

            Power signalStrength = null;
            // Iterates over a copy of the model's measurements, so changes to the source during
            // the loop do not affect this pass; null entries are skipped.
            final Vector<BestMeasurement> elements = new Vector<>(model.measurements());
            for (BestMeasurement bm : elements) {
                if (null == bm) {
                    continue;
                }
                final Measurement element = bm.getMeasurement();
                long time = bm.getTimestamp() - start;
                // Keeps only measurements from the last 15 s that are not later than now. Example:
                // a measurement 6000 ms old has time 9000, so with width 25 it is drawn at x =
                // 9000/15000*25 = 15.
                if (0 <= time && time <= SHOW_HISTORY_IN_MILLIS) {
                    double drawX = ((double) time / SHOW_HISTORY_IN_MILLIS) * width;
                    StationMeasurement stationMeasurement = element.getStationMeasurement();
                    Power sSignal = stationMeasurement.getSignalStrength();
                    double sSignalY = powerToRatio(sSignal) * height;
                    double sNoise = powerToRatio(stationMeasurement.getNoise()) * height;
                    result.add(new SignalAt(drawX, sSignalY, sNoise));
                    // Overwritten on each match, so the displayed value comes from the last
                    // in-window measurement in list order.
                    signalStrength = sSignal;
                }
            }

            // Shows -- when no measurement fell inside the window or the state is not NORMAL.
            String signalText = "--";
            if (signalStrength != null && currentState == State.NORMAL) {
                signalText = signalStrength.toDbmString();
            }
            return new SignalValues(signalText, null, result);
        }

        /**
         * Clears the canvas and fills the background unless it is white. Each sample is then drawn
         * as a bar rising from the bottom edge, with a noise bar in the noise color laid over it
         * when the noise height is positive.
         */
        private void paintSignals(GraphicsContext gc, List<SignalAt> data, Color currentBackground, int canvasWidth, int canvasHeight, double barWidth) {

            gc.clearRect(0, 0, canvasWidth, canvasHeight);

            if (!Color.WHITE.equals(currentBackground)) {
                gc.setFill(currentBackground);
                gc.fillRect(0, 0, canvasWidth, canvasHeight);
            }

            data.forEach(v -> {
                gc.setFill(MiniLiveSignalsIndication.SIGNAL_STRENGTH_COLOR);
                double x = v.getX();
                // Canvas y grows downward, so the top of the bar is canvasHeight minus the bar
                // height.
                gc.fillRect(x, canvasHeight - v.getSignal(), barWidth, v.getSignal());
                if (0.0 < v.getNoise()) {
                    gc.setFill(MiniLiveSignalsIndication.NOISE_COLOR);
                    gc.fillRect(x, canvasHeight - v.getNoise(), barWidth, v.getNoise());
                }
            });

        }

        private double powerToRatio(Power p) {
            return p.toRatio(MiniLiveSignalsIndication.MIN_POWER, MiniLiveSignalsIndication.MAX_POWER);
        }

        void paintChart(GraphicsContext gc, List<SignalAt> data, Color currentBackground, int canvasWidth, int canvasHeight) {
            // Does nothing when no graphics context is available; bars are a fixed 3.0 wide.
            if (gc != null) {
                double barWidth = 3.0;
                paintSignals(gc, data, currentBackground, canvasWidth, canvasHeight, barWidth);
            }
        }

        /**
         * While lastColor is white, DISCONNECTED gives red and any other state falls through to
         * return lastColor, which is white; a non-white lastColor would give white.
         */
        private Color selectColor(State currentState) {
            if (lastColor.equals(defaultBackground)) {
                switch (currentState) {
                    case DISCONNECTED:
                        return deviceDisconnectedBackground;
                    default:
                }
            } else {
                return defaultBackground;
            }
            return lastColor;
        }
    }

}
