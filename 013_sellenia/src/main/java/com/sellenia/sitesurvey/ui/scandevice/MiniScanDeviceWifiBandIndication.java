/*
 * Shows the strongest recent Wi-Fi signal on one frequency band of a scan device as a small
 * indication, with a tooltip that lists the scanning adapters and channels on that band. Two paths
 * refresh it: the model's new-data event, and a task that reschedules itself every second while
 * the pane is in a scene. Each refresh first rebuilds the band's channel set, rebuilding the
 * tooltip only when that set changes, and then recomputes the displayed value.
 * CurrentSignalFetcher turns the model's per-unit scan times and strongest signals into a
 * SignalValue, which holds either a power or an error text together with a color. The fetcher also
 * keeps the last shown signal between calls.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.unitformat.util.HTMLTableBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.sitesurvey.ui.requirements.MiniConstants;
import com.sellenia.sitesurvey.ui.scanning.overview.ScannedChannelsInfo;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.Cursor;
import javafx.scene.paint.Color;

public class MiniScanDeviceWifiBandIndication extends IndicationBase implements ScannedChannelsInfo {

    static final String DBM_UNIT_TEXT = Messages.getString("DefaultUnitFormat.DBm");
    private static final String UI_TASK_PREFIX = "MiniScanDeviceWifiBandView-";

    private static final long MIN_REPAINT_INTERVAL_MS = 1000L;
    private static final long SIGNAL_EXPIRY_NS = 10_000_000_000L; // if not receiving scan, then show error
    private static final long SIGNAL_EXPIRY_DELAY_NS = 500_000_000L; // delay removal of old signal

    /**
     * Gives each instance its own id, so the scheduler key UI_TASK_PREFIX + instanceId is unique
     * per indication and rescheduling replaces only this instance's task.
     */
    private static final AtomicInteger instanceIdCtr = new AtomicInteger();

    private final MiniScanDeviceWifiBandModel model;
    private final CurrentSignalFetcher signalFetcher;
    private final PushUpdateListener<RegulatoryDomain> regulatoryDomainListener;
    private final ViewOffsetManager viewOffsetManager;

    /**
     * Null when no card scanner had a fresh scan with a stored channel set. It is kept together
     * with scanningUnitsOnBand so each check can compare new results with the ones the tooltip was
     * built from.
     */
    private ChannelSet currentScanConfiguration = null;
    private final Set<ScanningUnit> scanningUnitsOnBand = new HashSet<>();
    /**
     * Set by activate and cleared by deactivate; updateTask checks it, so the self-rescheduling
     * loop ends once the pane has left its scene.
     */
    boolean hasAncestor = false;
    Runnable updateTask;
    final int instanceId;
    /**
     * The style class applied last, so the value label's style is changed only when the colour
     * category changes.
     */
    private String currentValueStyleName;

    public MiniScanDeviceWifiBandIndication(MiniScanDeviceWifiBandModel model, ViewOffsetManager viewOffsetManager) {
        super(Indication.SIDEKICK_SIGNAL);
        this.model = model;
        this.viewOffsetManager = viewOffsetManager;
        this.signalFetcher = new CurrentSignalFetcher(model, viewOffsetManager);
        this.instanceId = instanceIdCtr.incrementAndGet();

        // The task reschedules itself after each run, which gives one refresh about every
        // MIN_REPAINT_INTERVAL_MS (1 s) for as long as hasAncestor stays true.
        this.updateTask = () -> {
            if (hasAncestor) {
                checkUpdatedScanConfigurationAndUpdateTooltip();
                update();
                DefaultUiScheduler.getJfxInstance().schedule(UI_TASK_PREFIX + instanceId, this.updateTask, MIN_REPAINT_INTERVAL_MS);
            }
        };
        // The channel summary depends on the selected regulatory domain, so a change of domain
        // rebuilds the tooltip on the JavaFX thread.
        this.regulatoryDomainListener = domain -> JavaFXUtil.runLaterInJfxThread(() -> updateTooltip());

        // Attaching the pane to a scene starts the refresh loop and the domain listener, and
        // paints once right away; detaching stops both.
        getIndicationPane().sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene == null) {
                deactivate();
            } else {
                activate();
                updateTooltip();
                update();
            }
        });
        viewOffsetManager.getSelectedAdapterProperty().addListener((observable, oldAdapter, newAdapter) -> {
            updateTooltip();
        });

        // The hand cursor and the click handler are installed only if at least one card scanner's
        // interface can change its scan channels. Otherwise a click does nothing.
        boolean canChangeChannels = false;
        for (Scanner scanner : model.getScanDeviceModel().getScanDevice().getScanners()) {
            if (scanner instanceof CardScanner) {
                boolean change = ((CardScanner)scanner).getScanningInterface().canChangeScanChannels();
                if (change) {
                    canChangeChannels = true;
                    break;
                }
            }
        }
        if (canChangeChannels) {
            getIndicationPane().setCursor(Cursor.HAND);
            getIndicationPane().setOnMousePressed(event -> {
                if (event.isPrimaryButtonDown()) {
                    model.getScanDeviceModel().getDeviceConfiguration().start();
                }
            });
        }

        // New scan data refreshes the tooltip and the value at once, without waiting for the next
        // one-second tick.
        model.addNewDataListener(() -> {
            checkUpdatedScanConfigurationAndUpdateTooltip();
            update();
        });
    }

    /**
     * Derives the value on the calling thread and applies it on the JavaFX thread. The pane is
     * keyed by the band's name, and every other pane key is removed, so at most this one pane
     * remains.
     */
    void update() {
        SignalValue value = signalFetcher.deriveRecentValue();
        String currentValue = value.toString();
        String unit = value.getUnit();
        Color foregroundColor = value.getForegroundColor();
        JavaFXUtil.runLaterInJfxThread(() -> {
            Set<String> remainingPaneIds = copyKeySet();

            String name = signalFetcher.getName();
            IndicationShow show = getOrMake(name, currentValue, unit, -1, Optional.empty());
            setValueStyleIfNeeded(show, getValueStyleName(foregroundColor));
            remainingPaneIds.remove(name);
            remainingPaneIds.forEach(this::removePane);
        });
    }

    /**
     * An empty style removes the class applied before, any other style replaces it, and the new
     * name is recorded so that repeated calls with the same style do nothing.
     */
    private void setValueStyleIfNeeded(IndicationShow show, String style) {
        if (!style.equals(currentValueStyleName)) {
            if ("".equals(style)) {
                show.removeValueStyleClass(currentValueStyleName);
            } else {
                show.setValueStyleClass(style);
            }
            currentValueStyleName = style;
        }
    }


    /**
     * White means a normal reading and gets no extra class; any other colour, such as red or the
     * alert colour, maps to the red label style.
     */
    private String getValueStyleName(Color foregroundColor) {
        if (Color.WHITE.equals(foregroundColor)) {
            return "";
        } else {
            return "red-value-label";
        }
    }

    private void activate() {
        hasAncestor = true;
        model.getRegulatoryDomainSelection().addListener(regulatoryDomainListener);
        DefaultUiScheduler.getJfxInstance().schedule(UI_TASK_PREFIX + instanceId, updateTask, MIN_REPAINT_INTERVAL_MS);
        checkUpdatedScanConfigurationAndUpdateTooltip();
    }

    private void deactivate() {
        hasAncestor = false;
        model.getRegulatoryDomainSelection().removeListener(regulatoryDomainListener);
        DefaultUiScheduler.getAwtInstance().cancel(UI_TASK_PREFIX + instanceId);
    }

    /**
     * For each card scanner whose last scan is under 10 s old, gathers the channels of its stored
     * channel set that lie on this band. For example, a unit scanned 3 s ago with channels A and B
     * on this band and C elsewhere adds A and B and counts as on band. A unit scanned 12 s ago is
     * ignored.
     */
    void checkUpdatedScanConfigurationAndUpdateTooltip() {
        long timeNs = System.nanoTime();
        Set<Channel> scanChannels = new HashSet<>();
        boolean hasKnownChannelSet = false;
        Set<ScanningUnit> unitsOnBand = new HashSet<>();
        for (Scanner scanner : model.getScanDeviceModel().getScanDevice().getScanners()) {
            if (scanner instanceof CardScanner == false) {
                continue;
            }
            ScanningUnit scanningUnit = ((CardScanner)scanner).getScanningInterface().getScanningUnit();
            Long lastScanningTime = model.getLastScanningTimeByUnit().get(scanningUnit);
            if (lastScanningTime != null && lastScanningTime + SIGNAL_EXPIRY_NS > timeNs) {
                ChannelSet channels = model.getLastScanConfigurationeByUnit().get(scanningUnit);
                if (channels != null) {
                    hasKnownChannelSet = true;
                    boolean onBand = false;
                    for (Channel channel : channels.asCollection()) {
                        if (channel.getFrequencyBand().equals(model.getBand())) {
                            onBand = true;
                            scanChannels.add(channel);
                        }
                    }
                    if (onBand) {
                        unitsOnBand.add(scanningUnit);
                    }
                }
            }
        }

        // A fresh, known set that has no channel on this band still gives an empty ChannelSet, not
        // null. The tooltip shows "unknown" only when the value is null.
        ChannelSet newScanConfiguration = hasKnownChannelSet ? new ChannelSet(scanChannels) : null;
        // The tooltip is rebuilt only when the channel set or the set of on-band units has
        // changed, because this check runs every second and after every scan.
        if (!Objects.equals(newScanConfiguration, currentScanConfiguration) || !scanningUnitsOnBand.equals(unitsOnBand)) {
            scanningUnitsOnBand.clear();
            scanningUnitsOnBand.addAll(unitsOnBand);
            this.currentScanConfiguration = newScanConfiguration;
            updateTooltip();
        }
    }

    /**
     * Builds HTML with three rows: the adapters on the band (or a note that there are none), the
     * scanning channels summarised for the selected regulatory domain, and the adapter that the
     * signal is viewed as.
     */
    private void updateTooltip() {
        StringBuilder html = new StringBuilder();
        html.append("<html>");
        html.append(Messages.getString("DeviceScanningOverviewView.PassiveSurvey"));
        html.append("<br>");
        HTMLTableBuilder table = new HTMLTableBuilder(0, "border=0");
        table.startRow();
        table.cell("<b>" + Messages.getString("MiniPingView.TooltipNetworkAdapter") + ":</b>");
        if (scanningUnitsOnBand.isEmpty()) {
            table.cell(Messages.getString("MiniScanDeviceWifiBandView.NoAdapterOnBand"));
        } else {
            StringBuilder adapterList = new StringBuilder();
            // HashSet iteration order is unspecified, so the order of the listed adapters can
            // differ between rebuilds.
            for (ScanningUnit scanningUnit : scanningUnitsOnBand) {
                if (adapterList.length() != 0) {
                    adapterList.append("<br>");
                }
                adapterList.append(scanningUnit.getFormattedDeviceName());
            }
            table.cell(adapterList.toString());
        }
        table.endRow();

        String currentChannelsString;
        if (currentScanConfiguration == null) {
            currentChannelsString = Messages.getString("DeviceScanningOverviewView.Unknown");
        } else {
            RegulatoryDomain domain = model.getRegulatoryDomainSelection().getSelection();
            currentChannelsString = createChannelSummary(domain, currentScanConfiguration);
        }
        table.startRow();
        table.cell("<b>" + Messages.getString("DeviceScanningOverviewView.ScanningChannels") + ":</b>");
        table.cell(currentChannelsString);
        table.endRow();

        WlanAdapter selectedAdapter = viewOffsetManager.getSelectedAdapterProperty().get();
        table.startRow();
        table.cell("<b>" + WlanAdapter.VIEW_AS_PREFIX + "</b>");
        table.cell(selectedAdapter.getName());
        table.endRow();

        html.append(table.build());
        html.append("</html>");

        installTooltip(html.toString(), getIndicationPane());
    }

    /**
     * Computes the displayed value from the model. It holds state across calls so that a reading
     * is not dropped at once.
     */
    static class CurrentSignalFetcher {

        private static final String ERROR_TEXT = Messages.getString("MiniScanDeviceWifiBandView.Error");

        private final MiniScanDeviceWifiBandModel model;
        private final ViewOffsetManager viewOffsetManager;

        /**
         * The System.nanoTime stamp of the scan that supplied the last chosen signal. It is
         * compared with the current time for the 0.5 s hold.
         */
        private long timeOfLastShownResult = 0L;
        private Power previousStrongestValidSignal = null;

        CurrentSignalFetcher(MiniScanDeviceWifiBandModel model, ViewOffsetManager viewOffsetManager) {
            this.model = model;
            this.viewOffsetManager = viewOffsetManager;
        }

        public SignalValue deriveRecentValue() {
            SignalValue result = new SignalValue(null, "", Color.WHITE);
            List<ScanningUnit> scanningUnitsOnBand = new ArrayList<>();

            // Decides which units are on the band from the scanning service's current
            // configurations, not from the channel sets stored in the model.
            Map<ScanningUnit, ScanningConfiguration> recentScanningConfigurations = model.getScanDeviceModel().getScanningService().getRecentScanningConfigurations();
            for (Scanner scanner : model.getScanDeviceModel().getScanDevice().getScanners()) {
                if (scanner instanceof CardScanner == false) {
                    continue;
                }
                ScanningUnit scanningUnit = ((CardScanner)scanner).getScanningInterface().getScanningUnit();
                ScanningConfiguration currentScanConfiguration = recentScanningConfigurations.get(scanningUnit);
                if (currentScanConfiguration != null) {
                    for (Channel channel : currentScanConfiguration.getChannels()) {
                        if (model.getBand().equals(channel.getFrequencyBand())) {
                            scanningUnitsOnBand.add(scanningUnit);
                            break;
                        }
                    }
                }
            }
            // No card scanner is currently set to scan this band, so a fixed marker is shown in
            // the alert colour.
            if (scanningUnitsOnBand.isEmpty()) {
                result.setErrorTextAndColor("\u274c", MiniConstants.ALERT_COLOR);
            } else {
                Power strongestSignal = null;
                boolean measurementFound = false;
                boolean scanFound = false;
                long timeNs = System.nanoTime();
                for (ScanningUnit scanningUnit : scanningUnitsOnBand) {
                    Long lastScanningTime = model.getLastScanningTimeByUnit().get(scanningUnit);
                    if (lastScanningTime != null) {
                        scanFound = true;
                        // A scan counts only if it is under 10 s old. Older scans only set
                        // scanFound, which selects the error text further down.
                        if (lastScanningTime + SIGNAL_EXPIRY_NS > timeNs) {
                            measurementFound = true;
                            Power strongestSignalByUnit = model.getLastScanningStrongestSignalByUnit(scanningUnit);
                            Channel channel = model.getLastScanningStrongestSignalChannelByUnit(scanningUnit);
                            if (strongestSignalByUnit != null) {
                                Power signal;
                                if (channel != null) {
                                    // Applies the selected adapter's view offset, using the exact
                                    // channel when it is known and otherwise the whole band.
                                    signal = viewOffsetManager.offsetByAdapter(strongestSignalByUnit, channel);
                                } else {
                                    signal = viewOffsetManager.offsetByAdapter(strongestSignalByUnit, model.getBand());
                                }
                                // Keeps the largest offset signal across units; when two are
                                // equal, the first one stays.
                                if (strongestSignal == null || strongestSignal.isBelow(signal)) {
                                    strongestSignal = signal;
                                    previousStrongestValidSignal = signal;
                                    result.setPower(signal);
                                    timeOfLastShownResult = lastScanningTime;
                                }
                            }
                        }
                    }
                }
                // If a fresh scan exists and the last shown result's scan is under 0.5 s old, the
                // previously shown signal is used. A scan that has just come back without an
                // on-band signal therefore does not blank the value at once.
                if (measurementFound && timeOfLastShownResult + SIGNAL_EXPIRY_DELAY_NS > timeNs) {
                    strongestSignal = previousStrongestValidSignal;
                }
                // Fallback order: a power in white; "--" in red when fresh scans had no on-band
                // signal; the error text when all scans are over 10 s old. If no unit on the band
                // has scanned yet, the initial value stays, which shows "--" in white with the dBm
                // unit.
                if (strongestSignal != null) {
                    result.setPowerAndColor(strongestSignal, Color.WHITE);
                } else if (measurementFound) {
                    result.setErrorTextAndColor("--", Color.RED);
                } else if (scanFound) {
                    result.setErrorTextAndColor(ERROR_TEXT, MiniConstants.ALERT_COLOR);
                }
            }

            return result;
        }

        String getName() {
            return model.getBand().getName();
        }

    }

    /**
     * An empty errorText means power mode, in which the text is the rounded dBm value or "--" when
     * there is no power. Any other errorText replaces the number and drops the unit.
     */
    static class SignalValue {

        private Power signal;
        private String errorText;
        private Color valueForeground;

        SignalValue(Power signal, String errorText, Color valueForeground) {
            this.signal = signal;
            this.errorText = errorText;
            this.valueForeground = valueForeground;
        }

        void setErrorTextAndColor(String errorText, Color textColor) {
            this.errorText = errorText;
            this.valueForeground = textColor;
        }

        void setPowerAndColor(Power signal, Color textColor) {
            this.signal = signal;
            this.valueForeground = textColor;
        }

        void setPower(Power signal) {
            this.signal = signal;
        }

        @Override
        public String toString() {
            if ("".equals(errorText)) {
                // Math.round rounds half up, so -67.4 dBm shows "-67" and -67.5 dBm also shows
                // "-67".
                return null == signal ? "--" : "" + (int)Math.round(signal.dBmValue());
            } else {
                return errorText;
            }
        }

        Color getForegroundColor() {
            return valueForeground;
        }

        String getUnit() {
            String unitText;
            if (!"".equals(errorText)) {
                unitText = "";
            } else {
                unitText = DBM_UNIT_TEXT;
            }
            return unitText;
        }

    }

}
