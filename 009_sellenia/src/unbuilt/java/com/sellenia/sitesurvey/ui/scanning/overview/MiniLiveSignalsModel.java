/*
 * Keeps, for one adapter, a time-ordered history of the strongest access-point-channel measurement
 * from each scanning, plus counters of consecutive empty and over-long scannings. newScanning is
 * the entry point: it updates the counters, picks the best measurement, trims entries older than
 * the history window, inserts the new entry in timestamp order and fires modelChangedEvent.
 * channelSetProperty is set by MiniLiveSignalsManager, and createView builds the indication that
 * reads from this model.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.device.DeviceConfigurationPresenter;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannelSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

public class MiniLiveSignalsModel {

    /**
     * History window in milliseconds (15 * 1000 = 15000); older entries are trimmed when a new
     * best measurement arrives.
     */
    public static final long SHOW_HISTORY_IN_MILLIS = 15 * 1000;
    /**
     * A scanning whose interval lasts this many seconds or more counts as too long.
     */
    public static final int MAX_TIME_FOR_SCAN_IN_SECS = 6;

    /**
     * Kept in ascending timestamp order; both trimming and insertion depend on that.
     */
    private final List<BestMeasurement> bestMeasurementHistory =
            new ArrayList<>();
    private final ScanningSystem scanningSystem;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final SurveyRecorder surveyRecorder;
    private final ScanningUnit scanningUnit;
    private final CardScanner cardScanner;
    private final ScannerConfigurationController scannerConfigurationController;
    private final DeviceConfigurationPresenter deviceConfiguration;
    private final UpdateSupport modelChangedEvent = new UpdateSupport();
    private final ObjectProperty<ChannelSet> channelSetProperty =
            new SimpleObjectProperty<>(UnknownChannelSet.getInstance());
    /**
     * Counts consecutive scannings with no measurements; a non-empty scanning resets it, so three
     * empties followed by one non-empty scanning leave 0.
     */
    private final IntegerProperty emptyMeasurementsCounter =
            new SimpleIntegerProperty(0);
    private final IntegerProperty tooLongScansCounter =
            new SimpleIntegerProperty(0);

    /**
     * The most recent view from createView; earlier views are not tracked.
     */
    private MiniLiveSignalsIndication currentIndication;

    public MiniLiveSignalsModel(ScanningSystem scanningSystem,
                                RegulatoryDomainSelection regulatoryDomainSelection,
                                SurveyRecorder surveyRecorder,
                                ScanningUnit scanningUnit,
                                CardScanner cardScanner,
                                ScannerConfigurationController scannerConfigurationController,
                                DeviceConfigurationPresenter deviceConfiguration) {
        this.scanningSystem = scanningSystem;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.surveyRecorder = surveyRecorder;
        this.scanningUnit = scanningUnit;
        this.cardScanner = cardScanner;
        this.scannerConfigurationController = scannerConfigurationController;
        this.deviceConfiguration = deviceConfiguration;
    }

    public void newScanning(Scanning scanning) {
        // Like the empty counter, this counts consecutive too-long scannings and resets to 0 on a
        // shorter one.
        if (TimeUtil.secondsFrom(scanning.getTimeInterval()) >= MAX_TIME_FOR_SCAN_IN_SECS) {
            tooLongScansCounter.set(tooLongScansCounter.get() + 1);
        } else {
            tooLongScansCounter.set(0);
        }

        long timestamp = TimeUtil.asMillis(scanning.getTimeInterval()
                .end());
        Measurement bestMeasurement = null;
        Iterator<Measurement> it = scanning.measurementsIterator();
        if (!it.hasNext()) {
            emptyMeasurementsCounter.set(emptyMeasurementsCounter.get() + 1);
        } else {
            emptyMeasurementsCounter.set(0);
        }
        while (it.hasNext()) {
            Measurement measurement = it.next();
            // Only measurements on the access point's channel are candidates; a candidate replaces
            // the current best only if the best's signal is less than the candidate's, so on a tie
            // the earlier one wins.
            if (measurement.isMeasuredOnAccessPointChannel()) {
                if (bestMeasurement != null
                        && !((StationMeasurement) bestMeasurement.getStationMeasurement())
                                .getSignalStrength()
                                .lessThan(((StationMeasurement) measurement.getStationMeasurement())
                                        .getSignalStrength())) {
                    continue;
                }
                bestMeasurement = measurement;
            }
        }
        // With no candidate, the history is left unchanged and no model event fires, although the
        // counters above were already updated.
        if (bestMeasurement == null) {
            return;
        }

        // Remove old history (older than 15s)
        Iterator<BestMeasurement> it2 = bestMeasurementHistory.iterator();
        // Trimming stops at the first entry inside the window, which relies on the ascending
        // order; the cutoff uses the wall clock, while entries carry the scanning's end time.
        while (it2.hasNext()) {
            BestMeasurement each = it2.next();
            if (each.getTimestamp() < System.currentTimeMillis() - SHOW_HISTORY_IN_MILLIS) {
                it2.remove();
            } else {
                break;
            }
        }

        // i counts the entries at or before the new timestamp, so equal timestamps go after the
        // existing ones. Example: 100, 200, 300 with a new 200 gives i = 2.
        int i = 0;
        it2 = bestMeasurementHistory.iterator();
        while (it2.hasNext()) {
            BestMeasurement each = it2.next();
            if (each.getTimestamp() <= timestamp) {
                ++i;
            } else {
                break;
            }
        }
        bestMeasurementHistory.add(i,
                new BestMeasurement(bestMeasurement, timestamp));
        modelChangedEvent.stateUpdated();
    }

    public ScanningUnit getScanningUnit() {
        return scanningUnit;
    }

    public CardScanner getCardScanner() {
        return cardScanner;
    }

    /**
     * Returns the live history list itself, which newScanning keeps changing.
     */
    public List<BestMeasurement> measurements() {
        return bestMeasurementHistory;
    }

    public Observable modelChangedEvent() {
        return modelChangedEvent;
    }

    /**
     * Each call builds a new indication and replaces currentIndication.
     */
    public MiniLiveSignalsIndication createView() {
        currentIndication = new MiniLiveSignalsIndication(this, deviceConfiguration);
        return currentIndication;
    }

    public MiniLiveSignalsIndication getCurrentIndication() {
        return currentIndication;
    }

    public ObjectProperty<ChannelSet> channelSetProperty() {
        return channelSetProperty;
    }

    public RegulatoryDomainSelection getRegulatoryDomainSelection() {
        return regulatoryDomainSelection;
    }

    public ScanningSystem getScanningSystem() {
        return scanningSystem;
    }

    public ScannerConfigurationController getScannerConfigurationController() {
        return scannerConfigurationController;
    }

    public SurveyRecorder getSurveyRecorder() {
        return surveyRecorder;
    }
}
