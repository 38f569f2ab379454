/*
 * Filters measurements by adding per-band switches and a temporary snapshot mode on top of a
 * delegate selection. While runInSnapshot runs and the radio group holds at least one member, the
 * group's snapshot specifications replace the delegate's access point, radio and BLE filters. Band
 * switches then narrow access point and WLAN radio results further. Changes to the bands, the
 * delegate, the snapshot flag or the radio group are all reported to this object's own listeners
 * through updateSupport.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementOfAccessPointGroupSpecification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.filtering.ActiveDataSourcePredicates;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

/**
 * Data source predicates that add per frequency band filtering and a radio group snapshot on top of a delegate
 * selection.
 */
public class OverridableDataSourcePredicates implements ActiveDataSourcePredicates, MeasurementSelection {

    /**
     * Package-visible so that OwnerUpdateListener can fire it directly.
     */
    UpdateSupport updateSupport;
    MeasurementSelection delegate;
    /**
     * Kept so it can be removed from the old delegate when setDelegate switches to a new one.
     */
    private UpdateListener listener;
    /**
     * A band missing from this map counts as disabled, both in isBandEnabled and in the radio
     * predicate.
     */
    final Map<FrequencyBand, Boolean> bandOverrides = new HashMap<>();
    private final RadioGroup radioGroup;
    private final AtomicBoolean snapshotActive = new AtomicBoolean(false);

    public OverridableDataSourcePredicates(MeasurementSelection measurementSelection, RadioGroup radioGroup) {
        updateSupport = new UpdateSupport();
        FrequencyBand.KNOWN_VALUES.forEach(band -> bandOverrides.put(band, true));
        this.radioGroup = radioGroup;
        // Snapshot filters depend on the group's contents, so any change to the group is passed on
        // to listeners.
        radioGroup.addUpdateListener(() -> notifyStateUpdated());
        // Must be created before setDelegate, which registers this listener and fires it once.
        listener = new OwnerUpdateListener(this);
        setDelegate(measurementSelection);
    }

    /**
     * Bands missing from the given map keep their current state; listeners are told once, after
     * all entries are merged.
     */
    public void setBandStates(Map<FrequencyBand, Boolean> frequencyBandStates) {
        putBandStates(frequencyBandStates);
        listener.stateUpdated();
    }

    /**
     * Selects only the given band. All others are disabled.
     *
     * @param band select band
     */
    public void selectOnlyBand(FrequencyBand band) {
        // The given band becomes the only enabled known band; if it is not in KNOWN_VALUES, every
        // known band ends up disabled.
        FrequencyBand.KNOWN_VALUES.forEach(b -> bandOverrides.put(b, b.equals(band)));
        listener.stateUpdated();
    }


    /**
     * Sets frequency band sensitive data in the callee record.
     * <p>
     * <b>Note: State is not updated, no notification is sent!</b>
     *
     * @param states the states
     */
    public void putBandStates(Map<FrequencyBand, Boolean> states) {
        // Can also add entries for bands outside KNOWN_VALUES, which isBandEnabled then reports.
        states.forEach((band, state) -> bandOverrides.put(band, state));
    }


    /**
     * Indicates if the give frequency band is enabled or disabled.
     *
     * @param frequencyBand the fband
     * @return true if is enabled
     */
    public boolean isBandEnabled(FrequencyBand frequencyBand) {
        // An absent entry yields false rather than null, so unknown bands read as disabled.
        Boolean bandEnabledOverride = bandOverrides.get(frequencyBand);
        if (bandEnabledOverride != null) {
            return bandEnabledOverride;
        }
        return false;
    }


    /**
     * @return a copy of the band states.
     * @see #putBandStates(Map)
     */
    public Map<FrequencyBand, Boolean> getBandStates() {
        return new HashMap<>(bandOverrides);
    }

    /**
     * Moving the listener from the old delegate to the new one ensures that only the current
     * delegate forwards updates here. Listeners are then told about the switch.
     */
    public void setDelegate(MeasurementSelection measurementSelection) {
        if (delegate != null) {
            delegate.removeUpdateListener(listener);
        }
        this.delegate = measurementSelection;
        measurementSelection.addUpdateListener(listener);
        listener.stateUpdated();
    }

    /**
     * Wraps the snapshot or delegate specification with the frequency band filter.
     */
    @Override
    public Specification<AccessPointMeasurement> getApmSpecification() {
        // Snapshot mode replaces the delegate's specification with the radio group snapshot, and
        // the band filter wraps whichever specification is chosen.
        Specification<AccessPointMeasurement> snaphotFilteredDelegate;
        if (isSnapshotActive()) {
            snaphotFilteredDelegate = (Specification<AccessPointMeasurement>) AccessPointMeasurementOfAccessPointGroupSpecification.createSnapshotSpecification(radioGroup);
        } else {
            snaphotFilteredDelegate = delegate.getApmSpecification();
        }
        return new FrequencyBandSpecification(this, snaphotFilteredDelegate);
    }

    @Override
    public Predicate<Survey> surveysPredicate() {
        // Survey filtering ignores both band switches and snapshot mode.
        return delegate.surveysPredicate();
    }

    @Override
    public Predicate<Radio> radioPredicate() {
        Predicate<Radio> radioFilter;
        if (isSnapshotActive()) {
            radioFilter = radio -> radioGroup.contains(radio);
        } else {
            radioFilter = delegate.radioPredicate();
        }

        // The band check applies only to WLAN radios on a known channel. For example, with the 5
        // GHz band switched off, a Wi-Fi radio on a 5 GHz channel is rejected even if radioFilter
        // accepts it. Radios on an unknown channel and non-WLAN radios face only radioFilter.
        return (radio) -> {

            if (radio.isWlanRadio()) {
                WifiRadio wifiRadio = (WifiRadio) radio;
                if (wifiRadio.getChannel().isKnown()) {
                    Boolean b = bandOverrides.get(wifiRadio.getChannel().getFrequencyBand());
                    return b != null && b && radioFilter.test(radio);
                } else {
                    return radioFilter.test(radio);
                }
            } else {
                return radioFilter.test(radio);
            }
        };
    }

    @Override
    public Predicate<AccessPointMeasurement> accessPointMeasurementPredicate() {
        Predicate<AccessPointMeasurement> snaphotFilteredDelegate;
        // Chooses the base filter in the same way as getApmSpecification, then applies the band
        // filter around it.
        if (isSnapshotActive()) {
            snaphotFilteredDelegate = AccessPointMeasurementOfAccessPointGroupSpecification.createSnapshotSpecification(radioGroup);
        } else {
            snaphotFilteredDelegate = delegate.accessPointMeasurementPredicate();
        }
        return new FrequencyBandPredicate(this, snaphotFilteredDelegate);
    }

    @Override
    public Predicate<BleDeviceMeasurement> bleDeviceMeasurementPredicate() {

        // BLE measurements have no band filter; only snapshot mode changes the result.
        if (isSnapshotActive()) {
            return AccessPointMeasurementOfAccessPointGroupSpecification.createBleSnapshotSpecification(radioGroup);
        } else {
            return delegate.bleDeviceMeasurementPredicate();
        }
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    public MeasurementSelection getDelegate() {
        return delegate;
    }

    @Override
    public String getUntranslatedHTMLDescription() {
        return delegate.getUntranslatedHTMLDescription();
    }

    @Override
    public String getDisplayDescription() {
        return delegate.getDisplayDescription();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public Specification<BleDeviceMeasurement> getBleSpecification() {
        if (isSnapshotActive()) {
            return (Specification<BleDeviceMeasurement>) AccessPointMeasurementOfAccessPointGroupSpecification.createBleSnapshotSpecification(radioGroup);
        }
        return new BleSelectionSpecification(this);
    }

    /**
     * An empty radio group leaves snapshot mode off even inside runInSnapshot, so the delegate's
     * filters apply.
     */
    private boolean isSnapshotActive() {
        if (!snapshotActive.get()) {
            return false;
        }
        return radioGroup.iterator().hasNext();
    }

    /**
     * The finally block ends snapshot mode even if the runnable throws, and listeners hear about
     * both the start and the end.
     */
    public void runInSnapshot(Runnable runnable) {
        try {
            enterSnapshot();
            runnable.run();
        } finally {
            exitSnapshot();
        }
    }

    private void enterSnapshot() {
        // Listeners are told only when the flag actually changes.
        if (!snapshotActive.get()) {
            snapshotActive.set(true);
            notifyStateUpdated();
        }
    }

    private void exitSnapshot() {
        if (snapshotActive.get()) {
            snapshotActive.set(false);
            notifyStateUpdated();
        }
    }

    /**
     * Also fired by the radio group listener registered in the constructor.
     */
    public void notifyStateUpdated() {
        updateSupport.stateUpdated();
    }

}
