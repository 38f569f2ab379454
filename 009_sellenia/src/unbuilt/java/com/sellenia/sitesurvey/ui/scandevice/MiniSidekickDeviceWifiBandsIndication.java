/*
 * JavaFX indication tile showing one value per frequency band, fed by
 * MiniSidekickDeviceWifiBandModel instances. The constructor creates a SignalFetcher and a
 * BandValuePair cell for each band model, laid out left to right in one grid row. It also adds a
 * fixed 6 GHz cell marked unavailable when no model covers that band, and forwards primary-button
 * presses to the click handler. While the tile's box is attached to a scene, a self-rescheduling
 * task calls update every WIFI_VALUES_UPDATE_INTERVAL, and detaching cancels it by task id. Each
 * update asks every fetcher for a SignalValue, copies its text and error styling into the matching
 * cell, and sets the shared ALL_BANDS_OFF flag.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.Indication;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.IndicationRepresentation;
import com.sellenia.sitesurvey.ui.scanning.overview.ScannedChannelsInfo;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

/**
 * This panel shows how well the sidekick can hear access points on different bands.
 */
public class MiniSidekickDeviceWifiBandsIndication extends IndicationBase implements ScannedChannelsInfo {
    /**
     * Static, so every instance writes the same flag and the most recent update wins. It is true
     * when no fetched band shows a numeric dBm value.
     */
    public static boolean ALL_BANDS_OFF = false;
    // how many pixels horizontal gap between the 2g, 5g, and 6g bands
    public static final int BAND_GAP = 10;
    /**
     * Made unique with instanceIdCtr, so scheduling or cancelling one tile's task never touches
     * another tile's task.
     */
    final String taskId;
    private final Map<FrequencyBand, SignalFetcher> signalFetchers;
    private final Map<FrequencyBand, BandValuePair> bandValues;
    private static final String UI_TASK_PREFIX = "MiniScanDeviceWifiBandsView-";
    final Runnable updateTask;
    /**
     * Passed to the scheduler as the delay before each next run of updateTask.
     */
    private static final long WIFI_VALUES_UPDATE_INTERVAL = 1000;
    /** consider scanning as expired if no new scanning has been heard for this time (in ns) */
    private static final long SIGNAL_EXPIRY_NS = 10_000_000_000L;
    /** minimum time (in ns) the last shown signal keeps being shown while recent scans go on */
    private static final long SIGNAL_EXPIRY_DELAY_NS = 500_000_000L;
    private static final AtomicInteger instanceIdCtr = new AtomicInteger();
    /**
     * Mirrors whether the box currently has a scene; update does nothing while this is false.
     */
    private boolean hasAncestor = false;
    private final static String TITLE_STYLE = "band-title";

    public MiniSidekickDeviceWifiBandsIndication(List<MiniSidekickDeviceWifiBandModel> bandModels, Consumer<MouseEvent> clickHandler, ViewOffsetManager viewOffsetManager) {
        super(Indication.SIDEKICK_SIGNAL);
        taskId = UI_TASK_PREFIX + instanceIdCtr.incrementAndGet();
        this.signalFetchers = new EnumMap<>(FrequencyBand.class);
        this.bandValues = new EnumMap<>(FrequencyBand.class);
        IndicationRepresentation indication = showName(Messages.getString("MiniScanDeviceWifiBandsView.Title"), null);
        GridPane additionalItems = indication.getOrMakeValueUnitGrid();
        additionalItems.setHgap(BAND_GAP);
        GridPane.setMargin(additionalItems, new Insets(0,5,0,5));
        indication.setNameLabelStyle(TITLE_STYLE);

        super.getIndicationBox().setPrefHeight(INDICATION_TOTAL_HEIGHT + 3);
        // Column counter: bands appear in bandModels order, and the extra 6 GHz cell takes the
        // next free column.
        int index = 0;
        for (MiniSidekickDeviceWifiBandModel bandModel : bandModels) {
            signalFetchers.put(bandModel.getBand(), new SignalFetcher(bandModel, viewOffsetManager));

            BandValuePair bandValuePair = new BandValuePair(bandModel.getBand());
            additionalItems.add(bandValuePair.getNode(), index, 0);
            index++;
            bandValues.put(bandModel.getBand(), bandValuePair);
        }
        // always show 6GHz, even if not supported
        if (!bandValues.containsKey(FrequencyBand.SIX)) {
            // This placeholder cell is kept in neither bandValues nor signalFetchers, so update
            // never changes its text.
            BandValuePair bandValuePair = new BandValuePair(FrequencyBand.SIX);
            bandValuePair.updateValueText("\u274c");
            additionalItems.add(bandValuePair.getNode(), index, 0);
        }

        getIndicationBox().setCursor(Cursor.HAND);
        getIndicationBox().setOnMousePressed(e -> {
            if (e.isPrimaryButtonDown()) {
                clickHandler.accept(e);
            }
        });
        // Each run updates the cells and then schedules itself again under taskId. The loop ends
        // only when the scene listener cancels that id.
        updateTask = new Runnable() {
            @Override
            public void run() {
                update();
                DefaultUiScheduler.getJfxInstance().schedule(taskId, updateTask, WIFI_VALUES_UPDATE_INTERVAL);
            }
        };
        getIndicationBox().sceneProperty().addListener((e, o, n) -> {
            // Set before scheduling so that update, which checks this flag, is allowed to act once
            // the box is shown.
            hasAncestor = n != null;
            if (hasAncestor) {
                DefaultUiScheduler.getJfxInstance().schedule(taskId, updateTask, WIFI_VALUES_UPDATE_INTERVAL);
            } else {
                DefaultUiScheduler.getJfxInstance().cancel(taskId);
            }
        });
        if (getIndicationBox().getScene() != null) {
            updateTask.run();
        }
    }

    void update() {
        if (!hasAncestor) {
            return;
        }
        // Starts true and flips to false as soon as any band's text is something other than "--"
        // or one of the two marker symbols, meaning a number is shown.
        boolean anythingOff = true;
        for (Map.Entry<FrequencyBand, SignalFetcher> entry : signalFetchers.entrySet()) {
            SignalValue factory = entry.getValue().deriveRecentValue();
            // Decides by the rendered text, so any new marker returned by SignalValue would also
            // have to be listed here to count as off.
            if (!factory.toString().equals("--") && !factory.toString().equals("\u274c") && !factory.toString().equals("\u26a0")) {
                anythingOff = false;
            }
            BandValuePair bandValuePair = bandValues.get(entry.getKey());
            bandValuePair.setValueErrorStyling(factory.isErrorValue());
            bandValuePair.updateValueText(factory.toString());
        }
        ALL_BANDS_OFF = anythingOff;
    }

    /**
     * Merges results from every card scanner whose recent configuration includes a channel on this
     * band and picks the strongest fresh signal after adapter offset. It also remembers the last
     * shown value across calls so that the display does not flicker.
     */
    static class SignalFetcher {
        private final MiniSidekickDeviceWifiBandModel model;

        /**
         * Holds the nanoTime of the scan whose value was last chosen; it stays 0 until a signal
         * has been shown.
         */
        private long timeOfLastShownResult = 0L;
        private Power previousStrongestValidSignal = null;

        /** needed for converting the received value to proper scale of device selected in the settings */
        private final ViewOffsetManager viewOffsetManager;

        SignalFetcher(MiniSidekickDeviceWifiBandModel model, ViewOffsetManager viewOffsetManager) {
            this.model = model;
            this.viewOffsetManager = viewOffsetManager;
        }

        public SignalValue deriveRecentValue() {
            // Starts with no signal and empty error text; if nothing sets it later, toString
            // renders it as "--".
            SignalValue factory = new SignalValue(null, "");
            // First get a list of scanning units that are configured to scan this band,
            // because indication is only meaningful for them
            List<ScanningUnit> scannerUnitsCoveringThisBand = new ArrayList<>();
            final Map<ScanningUnit, ScanningConfiguration> recentScanningConfigurations = model.getSidekickDeviceModel().getScanningService().getRecentScanningConfigurations();
            for (Scanner scanner : model.getSidekickDeviceModel().getSidekickDevice().getScanners()) {
                // Only CardScanner instances provide a scanning unit here; other scanners are
                // ignored.
                if (scanner instanceof CardScanner cardScanner) {
                    ScanningUnit scanningUnit = cardScanner.getScanningUnit();
                    ScanningConfiguration scanningConfiguration = recentScanningConfigurations.get(scanningUnit);
                    // A unit without a recent configuration is treated as not covering this band.
                    if(scanningConfiguration != null) {
                        for (Channel channel : scanningConfiguration.getChannels()) {
                            if (model.getBand().equals(channel.getFrequencyBand())) {
                                scannerUnitsCoveringThisBand.add(scanningUnit);
                                // Stopping at the first matching channel adds each unit only once,
                                // even if several of its channels are on this band.
                                break;
                            }
                        }
                    }
                }
            }
            if(scannerUnitsCoveringThisBand.isEmpty()){
                // no scanning unit configured to cover this band
                factory.setError("\u274c"); // "not possible in current settings"
            } else {
                Power strongestPowerLevelFoundsInBand = null;
                boolean scanFoundOnSomeUnit = false;
                boolean recentScanFoundOnSomeUnit = false;
                long currentTimeInNanos = System.nanoTime();
                for (ScanningUnit scanningUnit : scannerUnitsCoveringThisBand) {
                    Long lastScanningTime = model.getLastScanningTimeByUnit().get(scanningUnit);
                    if (lastScanningTime != null) {
                        scanFoundOnSomeUnit = true;
                        // Example: for a scan stored at t=0, a check at now=9 s counts as fresh,
                        // while one at now=11 s counts as stale and only sets scanFoundOnSomeUnit.
                        if (lastScanningTime + SIGNAL_EXPIRY_NS > currentTimeInNanos) {
                            // last scan is fresh enough
                            recentScanFoundOnSomeUnit = true;
                            Power newSignalStrength = model.getLastScanningStrongestSignalByUnit(scanningUnit);
                            Channel measuredChannel = model.getLastScanningStrongestSignalChannelByUnit(scanningUnit);
                            if (newSignalStrength != null) {
                                // there was an actual measurement in the last scan
                                if(measuredChannel != null) {
                                    // Uses the exact channel's offset when the strongest channel
                                    // is known and falls back to the band-wide offset otherwise.
                                    newSignalStrength = viewOffsetManager.offsetByAdapter(newSignalStrength, measuredChannel);
                                } else {
                                    newSignalStrength = viewOffsetManager.offsetByAdapter(newSignalStrength, model.getBand());
                                }
                                // Across units the strongest offset value wins, and
                                // previousStrongestValidSignal and timeOfLastShownResult follow
                                // that winner.
                                if (strongestPowerLevelFoundsInBand == null || strongestPowerLevelFoundsInBand.isBelow(newSignalStrength)) {
                                    strongestPowerLevelFoundsInBand = newSignalStrength;

                                    // Avoid too rapid re-rendering state changes of good-timed flapping band state
                                    previousStrongestValidSignal = newSignalStrength;

                                    // The value set here is overwritten below by setPowerAndColor
                                    // whenever a strongest level exists.
                                    factory.setPower(newSignalStrength);
                                    timeOfLastShownResult = lastScanningTime;
                                }
                            }
                        }
                    }
                }
                // Avoid too rapid re-rendering state changes of good-timed flapping band state
                if(recentScanFoundOnSomeUnit && timeOfLastShownResult + SIGNAL_EXPIRY_DELAY_NS > currentTimeInNanos) {
                    // Example: if the scan behind the last shown value arrived 0.3 s ago and some
                    // unit is still fresh, the remembered value is reused even if this round found
                    // nothing. A band that drops out briefly therefore keeps its number until 0.5
                    // s after that scan.
                    strongestPowerLevelFoundsInBand = previousStrongestValidSignal;
                }

                if (strongestPowerLevelFoundsInBand != null) {
                    // Shows the number and clears the error flag so that the cell loses its error
                    // styling.
                    factory.setPowerAndColor(strongestPowerLevelFoundsInBand);
                } else if(recentScanFoundOnSomeUnit){
                    // At least one covering unit has scanned recently, but none of those scans
                    // heard a signal on this band.
                    factory.setError("--"); // "something is configured to scan here, but that something has not yet found any signals"
                } else if (scanFoundOnSomeUnit) {
                    // Covering units have scanned at some point, but none within SIGNAL_EXPIRY_NS.
                    // If no covering unit has ever scanned, the value keeps its initial state and
                    // displays "--" without error styling.
                    factory.setError("\u26a0"); // this band was scanned, but not recently
                }
            }
            return factory;
        }
    }

    /**
     * Carries either a power reading or an error marker for one band cell. The isError flag drives
     * styling separately from the text.
     */
    static class SignalValue {
        private Power signal;
        private String errorText;
        private boolean isError = false;

        SignalValue(Power signal, String errorText) {
            this.signal = signal;
            this.errorText = errorText;
        }

        void setError(String errorText) {
            this.errorText = errorText;
            isError = true;
        }

        void setPowerAndColor(Power signal) {
            this.signal = signal;
            // Clears only the flag; toString still prefers any non-empty errorText set earlier.
            isError = false;
        }

        void setPower(Power power) {
            this.signal = power;
        }

        public String toString(){
            if("".equals(errorText)){
                // The number is rounded dBm, for example -67.4 gives "-67", and -67.5 also gives
                // "-67" because Math.round rounds halves upward.
                return null == signal?"--":"" + (int) Math.round(signal.dBmValue());
            }
            return errorText;
        }

        boolean isErrorValue(){
            return isError;
        }
    }

}
