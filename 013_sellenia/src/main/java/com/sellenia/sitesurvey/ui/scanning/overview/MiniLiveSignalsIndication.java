/*
 * Shows a compact live signal indicator for one scanning unit: a dBm value plus a tiny bar chart
 * of signal and noise from the last 15 seconds of measurements. Joining a scene activates it and
 * leaving deactivates it. While active, it listens to the model, the channel set and the
 * regulatory domain selection, and a self-rescheduling task repaints it. Each repaint builds a
 * label from the active bands, has SignalBarChart turn measurements into bars, text and a
 * background colour, and draws them on the canvas. When the scanner can change channels, a primary
 * click outside recording opens channel configuration.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.accesspoint.ColorPalette;
import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.unitformat.util.HTMLTableBuilder;
import com.sellenia.sitesurvey.ui.device.ChannelConfigurationView;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.Indication;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.IndicationShow;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.wifi.ScanningUnitClass;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.value.ChangeListener;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.wifi.physics.Power;
import java.util.Vector;

public class MiniLiveSignalsIndication extends IndicationBase implements ScannedChannelsInfo {

    private static final String DBM_UNIT_TEXT = Messages.getString("DefaultUnitFormat.DBm");

    /**
     * Signal bars use the palette's positive colour and noise bars its negative colour, both
     * converted from AWT to JavaFX.
     */
    static final Color SIGNAL_STRENGTH_COLOR = makeColorFx(ColorPalette.POSITIVE);
    static final Color NOISE_COLOR = makeColorFx(ColorPalette.NEGATIVE);

    /**
     * Bounds handed to Power.toRatio when signal and noise are scaled into a share of the chart
     * height.
     */
    private static final double MIN_POWER = -100;
    private static final double MAX_POWER = -20;
    
    private static final int DEFAULT_WIDTH = 20;
    
    /**
     * Copies only red, green and blue, so any alpha in the AWT colour is dropped and the JavaFX
     * colour is opaque.
     */
    public static Color makeColorFx(java.awt.Color color) {
        return Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
    }
    
    private final MiniLiveSignalsModel model;

    /**
     * Key under which the repaint task is scheduled and by which deactivate cancels it; one per
     * scanning unit MAC address.
     */
    private final String componentId;

    private final MiniLiveSignalsIndication.SignalBarChart barChart;

    private final UpdateListener modelChangeListener;
    
    /**
     * Set only while the pane is in a scene; activate uses it to register listeners just once, and
     * the repaint loop stops when it is cleared.
     */
    final AtomicBoolean isActive = new AtomicBoolean();

    private final ChangeListener<ChannelSet> channelSetListener;

    private final PushUpdateListener<RegulatoryDomain> regulatoryDomainListener;
    
    public MiniLiveSignalsIndication(MiniLiveSignalsModel model) {
        super(IndicationBase.Indication.SIGNAL);
        setContentSpacing(2);
      
        this.model = model;
        componentId = "DeviceScanningOverviewView-" + getScanningUnitMac(model);

        barChart = new MiniLiveSignalsIndication.SignalBarChart(model, DEFAULT_WIDTH);
        // The listeners are kept in fields so that deactivate can remove the same instances that
        // activate added.
        modelChangeListener = () -> rescheduleRepaint();
        channelSetListener = (observable, oldSet, newSet) -> {
            channelsUpdated();
            rescheduleRepaint();
        };
        regulatoryDomainListener = domain -> updateTooltip();
        
        // The scene property drives the lifecycle: leaving a scene deactivates, and entering one
        // (again) activates.
        getIndicationPane().sceneProperty().addListener((ChangeListener<Scene>) (observable, oldScene, newScene) -> {
            if (newScene == null) {
                deactivate();
            } else {
                activate();
            }
        });
        
        // Only a card scanner whose interface can change scan channels makes the pane clickable;
        // otherwise no cursor or mouse handler is set.
        if (model.getCardScanner() != null && model.getCardScanner().getScanningInterface().canChangeScanChannels()) {
            getIndicationPane().setCursor(Cursor.HAND);
            
            final Pane indicationPane = getIndicationPane();
            indicationPane.setOnMousePressed(event -> {
                // Clicks during an active survey recording are ignored, so the scan channels
                // cannot be changed mid-recording.
                if (event.isPrimaryButtonDown() && !model.getSurveyRecorder().isRecording()) {
                    final WindowContext windowContext = WindowContext.getWindowParentForNode(indicationPane);
                    
                    new ChannelConfigurationView(model.getScannerConfigurationController(), model.getRegulatoryDomainSelection())
                            .show(windowContext, model.getCardScanner());
                }
            });
        }
    }

    protected String getScanningUnitMac(MiniLiveSignalsModel model) {
        return model.getScanningUnit().getMacAddress().toString();
    }

    public MiniLiveSignalsModel getModel() {
        return model;
    }

    /**
     * Band labels shown in the indicator name; channelsUpdated rebuilds it and getBands joins it.
     */
    private final List<String> activeBandHeader = new ArrayList<>();

    private void channelsUpdated() {
        updateTooltip();
        
        // Cleared first so that a band no longer present in the channel set disappears from the
        // label.
        activeBandHeader.clear();
        
        ChannelSet channelSet = model.channelSetProperty().get();
        
        // On macOS both bands are always listed, whatever the channel set holds.
        if (channelSet.keep(LOWER_BAND).size() > 0 || OS.isMacOS()) {
            activeBandHeader.add("2.4");
        }

        if (channelSet.keep(UPPER_BAND).size() > 0 || OS.isMacOS()) {
            activeBandHeader.add("5");
        }
    }
    
    /**
     * Builds an HTML tooltip table with rows for the adapter name, the scanning channels and the
     * view-as adapter, then installs it on the pane.
     */
    private void updateTooltip() {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append(Messages.getString("DeviceScanningOverviewView.PassiveSurvey"));
        sb.append("</br>");
        HTMLTableBuilder tableBuilder = new HTMLTableBuilder(0, "border=0");
        tableBuilder.startRow();
        tableBuilder.cell("<b>" + Messages.getString("MiniPingView.TooltipNetworkAdapter") + ":</b>");
        tableBuilder.cell(model.getScanningUnit().getFormattedDeviceName());
        tableBuilder.endRow();
        ChannelSet channelSet = model.channelSetProperty().get();
        
        String channelSummary;
        // A null or unknown channel set shows the localized "unknown" text instead of a summary
        // for the selected regulatory domain.
        if (channelSet != null && !channelSet.equals(UnknownChannelSet.getInstance())) {
            channelSummary = createChannelSummary(model.getRegulatoryDomainSelection().getSelection(), channelSet);
        } else {
            channelSummary = Messages.getString("DeviceScanningOverviewView.Unknown");
        }
        
        tableBuilder.startRow();
        tableBuilder.cell("<b>" + Messages.getString("DeviceScanningOverviewView.ScanningChannels") + ":</b>");
        tableBuilder.cell(channelSummary);
        tableBuilder.endRow();
        tableBuilder.startRow();
        tableBuilder.cell("<b>" + WlanAdapter.VIEW_AS_PREFIX + "</b>");
        tableBuilder.cell(WlanAdapter.RAW_ADAPTER.getName());
        tableBuilder.endRow();
        sb.append(tableBuilder.build());
        sb.append("</html>");
        
        installTooltip(sb.toString(), getIndicationPane(), Optional.of(250));
    }

    /**
     * Example: bands ["2.4", "5"] give "NIC: 2.4 & 5", and no bands give just "NIC". The result is
     * also the key of the shown pane in update.
     */
    private String getName() {
        return combineName(getBands(), getCardName());
    }

    private String getBands() {
        StringBuilder sb = new StringBuilder(64);
        sb.append("");
        
        int i = 0;
        // The counter puts " & " only between entries, never before the first.
        for(String x: activeBandHeader) {
            if (i > 0) {
                sb.append(" & ");
            }
            sb.append(x);
            i++;
        }
        return sb.toString();
    }

    private String getCardName() {
        return "NIC";
    }

    private String combineName(String bands, String cardName) {
        if ("".equals(bands)) {
            return cardName; 
        }
        return cardName + ": " + bands;
    }
    
    /**
     * The first run waits 500 ms, then each run schedules itself again after 100 ms. The isActive
     * check lets a pending run end the loop after deactivation.
     */
    void rescheduleRepaint() {
        DefaultUiScheduler.getJfxInstance().schedule(componentId, new Runnable() {
            @Override
            public void run() {
                // keeps repainting for as long as the indication is shown
                if (isActive.get()) {
                    update();
                    DefaultUiScheduler.getJfxInstance().schedule(componentId, this, 100);
                }
            }
        }, 500);
    }

    void update() {
        // Starts with a copy of the current pane keys; whatever remains after removing this
        // repaint's name is dropped, so a changed band label leaves only the new pane.
        final Set<String> visible = copyKeySet();
        
        // The chart is drawn on a 25x10 canvas; these sizes feed both bar placement and painting.
        int barChartWidth = 25;
        int barChartHeight = 10;
        
        String name = getName();
        
        MiniLiveSignalsIndication.SignalValues max = barChart.getLastMeasurementValue(barChartWidth, barChartHeight);
        
        IndicationBase.IndicationShow show = getOrMake(name, max.getValue(), DBM_UNIT_TEXT, -1, Optional.of("-47"));
        // Style is applied only when it differs from the last one applied, so repeated repaints
        // skip it.
        changeStyleIfNeeded(show);
        
        GraphicsContext graphicsContext = show.getOrMakeGraphicsContext(barChartWidth, barChartHeight);
        barChart.paintChart(graphicsContext, max.geSignals(), max.getColor(), barChartWidth, barChartHeight);

        visible.remove(name);
        
        visible.forEach(this::removePane);
    }

    /**
     * Null until the first update, so the first changeStyleIfNeeded call always applies the style.
     */
    private String currentStyleName;

    private String getStyleName() {
        return "generic-indication";
    }

    private void changeStyleIfNeeded(IndicationBase.IndicationShow show) {
        String styleName = getStyleName();
        if (styleName.equals(currentStyleName)) {
            return;
        }
        show.setStyleClassByName(styleName);
        currentStyleName = styleName;
    }
    
    void activate() {
        // getAndSet makes repeated activation harmless: listeners are registered and the loop
        // started only on the switch from inactive to active.
        if (!isActive.getAndSet(true)) {
            model.modelChangedEvent().addUpdateListener(modelChangeListener);
            model.channelSetProperty().addListener(channelSetListener);
            model.getRegulatoryDomainSelection().addListener(regulatoryDomainListener);

            // TAG units only refresh the tooltip; other units also rebuild the band labels, which
            // refreshes the tooltip too.
            if (model.getScanningUnit().getScanningUnitClass() == ScanningUnitClass.TAG) {
                updateTooltip();
            } else {
                channelsUpdated();
            }
            rescheduleRepaint();
        }
    }
    
    /**
     * Removes the listeners unconditionally and clears isActive last, so a repaint already queued
     * sees false and stops rescheduling.
     */
    void deactivate() {
        model.modelChangedEvent().removeUpdateListener(modelChangeListener);
        model.channelSetProperty().removeListener(channelSetListener);
        model.getRegulatoryDomainSelection().removeListener(regulatoryDomainListener);
        
        DefaultUiScheduler.getInstance().cancel(componentId);
        isActive.set(false);
    }

    /**
     * On the next repaint the value reads "--" and the chart background turns red.
     */
    public void setDisconnectedState() {
        barChart.currentState = MiniLiveSignalsIndication.State.DISCONNECTED;
    }

    MiniLiveSignalsIndication.State getCurrentState() {
        return barChart.currentState;
    }

    /**
     * Returns the chart to NORMAL, where the dBm value and white background come back, and
     * refreshes the tooltip.
     */
    void setNormalState() {
        barChart.currentState = MiniLiveSignalsIndication.State.NORMAL;
        updateTooltip();
    }

    enum State {
        NORMAL,
        DISCONNECTED

    }

    /**
     * Turns the model's recent measurements into bar positions and heights, picks a background by
     * connection state, and paints the bars.
     */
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
         * Width of the history window: 15,000 ms, mapped onto the full chart width.
         */
        public static final long SHOW_HISTORY_IN_MILLIS = 15 * 1000;

        private final MiniLiveSignalsModel model;

        private Color lastColor;

        State currentState;

        SignalBarChart(final MiniLiveSignalsModel model, final double width) {
            this.lastColor = defaultBackground;
            this.currentState = State.NORMAL;
            this.model = model;
        }

        /**
         * Merges the bars and dBm text with the state's background colour into one result for
         * update.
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
            // Left edge of the window; each timestamp's offset from it is scaled to x. Example:
            // width 25 and an offset of 7,500 ms give x = 0.5 * 25 = 12.5.
            long start = System.currentTimeMillis() - SHOW_HISTORY_IN_MILLIS;

            Power signalStrength = null;
            // Loops over a copied Vector of the model's measurements, skipping null entries.
            final Vector<BestMeasurement> elements = new Vector<>(model.measurements());
            for (BestMeasurement bm : elements) {
                if (null == bm) {
                    continue;
                }
                final Measurement element = bm.getMeasurement();
                long time = bm.getTimestamp() - start;
                // Measurements older than 15 s, or stamped after now, fall outside the window and
                // are not drawn.
                if (0 <= time && time <= SHOW_HISTORY_IN_MILLIS) {
                    double drawX = ((double) time / SHOW_HISTORY_IN_MILLIS) * width;
                    StationMeasurement stationMeasurement = element.getStationMeasurement();
                    Power sSignal = stationMeasurement.getSignalStrength();
                    // Heights are the toRatio result times canvas height; a ratio of 0.6 on a
                    // 10-pixel canvas gives a 6-pixel bar.
                    double sSignalY = powerToRatio(sSignal) * height;
                    double sNoise = powerToRatio(stationMeasurement.getNoise()) * height;
                    result.add(new SignalAt(drawX, sSignalY, sNoise));
                    // Keeps the last in-window measurement in iteration order; its signal becomes
                    // the shown dBm value.
                    signalStrength = sSignal;
                }
            }

            // "--" is shown when nothing fell in the window or the state is not NORMAL.
            String signalText = "--";
            if (signalStrength != null && currentState == State.NORMAL) {
                signalText = signalStrength.toDbmString();
            }
            // The colour is left null here; getLastMeasurementValue sets it.
            return new SignalValues(signalText, null, result);
        }

        /**
         * Clears the canvas, fills a non-white background, then draws each bar upward from the
         * bottom. Example: signal 6 on height 10 fills y 4 to 10. Noise is drawn over the signal
         * bar in its own colour.
         */
        private void paintSignals(GraphicsContext gc, List<SignalAt> data, Color currentBackground, int canvasWidth, int canvasHeight, double barWidth) {

            gc.clearRect(0, 0, canvasWidth, canvasHeight);

            // A white background is not filled, leaving the cleared canvas as it is.
            if (!Color.WHITE.equals(currentBackground)) {
                gc.setFill(currentBackground);
                gc.fillRect(0, 0, canvasWidth, canvasHeight);
            }

            data.forEach(v -> {
                gc.setFill(MiniLiveSignalsIndication.SIGNAL_STRENGTH_COLOR);
                double x = v.getX();
                gc.fillRect(x, canvasHeight - v.getSignal(), barWidth, v.getSignal());
                // Zero or negative noise heights draw nothing, so samples without noise show only
                // the signal bar.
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
            // Nothing is painted without a graphics context; bars are always 3 pixels wide.
            if (gc != null) {
                double barWidth = 3.0;
                paintSignals(gc, data, currentBackground, canvasWidth, canvasHeight, barWidth);
            }
        }

        /**
         * lastColor stays at white after construction, so DISCONNECTED gives red and NORMAL gives
         * white.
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

    /**
     * One chart sample: x in pixels from the left edge, signal and noise as bar heights in pixels.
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
     * Display text, bar samples and background colour for one repaint; the colour is set after
     * construction.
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
}
