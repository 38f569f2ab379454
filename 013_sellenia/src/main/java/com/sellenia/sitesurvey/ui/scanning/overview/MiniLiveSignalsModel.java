/*
 * Keeps a short, time-ordered history of the strongest access-point-channel measurement from each
 * incoming scan. It also counts how many scans in a row ran too long or came back empty.
 * newScanning updates both counters and picks the strongest measurement. It then drops expired
 * entries from the front of the history, inserts the new entry in timestamp order and fires the
 * model-changed event. measurements() returns the live history list. createView builds an
 * indication bound to this model and remembers it as the current one.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.time.TimeUtil;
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
     * Length of the history window: 15000 ms is 15 s, measured back from the current wall-clock
     * time each time a new best measurement arrives.
     */
    public static final long SHOW_HISTORY_IN_MILLIS = 15000L;
    /**
     * Limits published next to the consecutive counters; this class only increments and resets
     * those counters and never compares them with these values.
     */
    public static final int MAX_EMPTY_MEASUREMENTS_SCANS = 10;
    public static final int MAX_TOO_LONG_SCANS = 5;
    /**
     * A scan lasting 6 seconds or more counts as too long, because the check uses >=.
     */
    public static final int MAX_TIME_FOR_SCAN_IN_SECS = 6;

    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final SurveyRecorder surveyRecorder;
    private final ScanningUnit scanningUnit;
    private final CardScanner cardScanner;
    private final ScannerConfigurationController scannerConfigurationController;

    /**
     * Kept in ascending timestamp order by the insert logic in newScanning, which the front-only
     * pruning relies on.
     */
    private final List<BestMeasurement> bestMeasurementHistory = new ArrayList<>();
    private final UpdateSupport modelChangedEvent = new UpdateSupport();
    private final ObjectProperty<ChannelSet> channelSetProperty = new SimpleObjectProperty<>(UnknownChannelSet.getInstance());
    /**
     * Consecutive scans with no measurements at all; any scan with at least one measurement resets
     * it, even when none of them is on an access point channel.
     */
    private final IntegerProperty emptyMeasurementsCounter = new SimpleIntegerProperty(0);
    private final IntegerProperty tooLongScansCounter = new SimpleIntegerProperty(0);

    private MiniLiveSignalsIndication currentIndication;

    public MiniLiveSignalsModel(RegulatoryDomainSelection regulatoryDomainSelection,
                                SurveyRecorder surveyRecorder,
                                ScanningUnit scanningUnit,
                                CardScanner cardScanner,
                                ScannerConfigurationController scannerConfigurationController) {
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.surveyRecorder = surveyRecorder;
        this.scanningUnit = scanningUnit;
        this.cardScanner = cardScanner;
        this.scannerConfigurationController = scannerConfigurationController;
    }

    public void newScanning(Scanning scanning) {
        // Example: a 6 s scan adds one to the run, while a 5 s scan sets it back to 0.
        if (TimeUtil.secondsFrom(scanning.getTimeInterval()) >= MAX_TIME_FOR_SCAN_IN_SECS) {
            tooLongScansCounter.set(tooLongScansCounter.get()+1);
        } else {
            tooLongScansCounter.set(0);
        }

        // The entry is stamped with the end of the scan interval, not with the time the scan
        // reached this model.
        long scanningTimestamp = TimeUtil.asMillis(scanning.getTimeInterval().end());
        Measurement bestMeasurement = null;

        Iterator<Measurement> it = scanning.measurementsIterator();
        if (!it.hasNext()) {
            emptyMeasurementsCounter.set(emptyMeasurementsCounter.get()+1);
        } else {
            emptyMeasurementsCounter.set(0);
            while (it.hasNext()) {
                Measurement measurement = it.next();
                // Only measurements taken on the access point's own channel compete for best.
                if (!measurement.isMeasuredOnAccessPointChannel()) {
                    continue;
                }
                // The comparison is strict, so when signal strengths tie, the first measurement
                // met is kept.
                if (bestMeasurement == null ||
                        bestMeasurement.getStationMeasurement().getSignalStrength().lessThan(
                                measurement.getStationMeasurement().getSignalStrength())) {
                    bestMeasurement = measurement;
                }
            }
        }

        // Counters are already updated at this point, but no history entry is added and no
        // model-changed event fires.
        if (bestMeasurement == null) {
            return;
        }

        Iterator<BestMeasurement> oldIt = bestMeasurementHistory.iterator();
        // Pruning stops at the first entry that is not expired; this is correct only because the
        // list is sorted, so every older entry sits before it.
        while (oldIt.hasNext() && oldIt.next().getTimestamp() < System.currentTimeMillis() - SHOW_HISTORY_IN_MILLIS) {
            oldIt.remove();
        }

        // Counts the entries whose timestamp is at or before the new one, so equal timestamps go
        // after existing entries; e.g. for [100, 200, 200, 300], a new 200 lands at index 3.
        int insertPosition = 0;
        Iterator<BestMeasurement> insertIt = bestMeasurementHistory.iterator();
        while (insertIt.hasNext() && insertIt.next().getTimestamp() <= scanningTimestamp) {
            insertPosition++;
        }
        bestMeasurementHistory.add(insertPosition, new BestMeasurement(bestMeasurement, scanningTimestamp));
        modelChangedEvent.stateUpdated();
    }

    public ScanningUnit getScanningUnit() {
        return scanningUnit;
    }

    public CardScanner getCardScanner() {
        return cardScanner;
    }

    /**
     * The list itself is returned rather than a copy, so readers see later inserts and removals.
     */
    public List<BestMeasurement> measurements() {
        return bestMeasurementHistory;
    }

    public Observable modelChangedEvent() {
        return modelChangedEvent;
    }

    /**
     * Each call replaces the remembered indication with a new one.
     */
    public MiniLiveSignalsIndication createView() {
        currentIndication = new MiniLiveSignalsIndication(this);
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

    public IntegerProperty emptyMeasurementsCounterProperty() {
        return emptyMeasurementsCounter;
    }

    public IntegerProperty tooLongScansCounterProperty() {
        return tooLongScansCounter;
    }

    public ScannerConfigurationController getScannerConfigurationController() {
        return scannerConfigurationController;
    }

    public SurveyRecorder getSurveyRecorder() {
        return surveyRecorder;
    }
}
