/*
 * Keeps one recording's spectrum data in four lists: interferer observations, duty cycles, average
 * powers and maximum powers. The lists are filled once by the constructor. Each getter then
 * returns a new iterator over its list, so callers can read the same data more than once.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.sitesurvey.model.spectrum.ValueByFrequencyMeasurement;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The constructor drains each iterator into its own list, so the iterators passed in are used up.
 */
public class DefaultSpectrumData implements SpectrumData {

    /**
     * Shared empty iterators for callers that have no data of a kind.
     */
    public final static Iterator<ValueByFrequencyMeasurement<Double>>
            EMPTY_DUTY_CYCLES = EmptyIterator.getInstance();

    /**
     * This one constant serves both the average and the maximum power parameters, since they share
     * a type.
     */
    public final static Iterator<ValueByFrequencyMeasurement<Power>>
            EMPTY_POWERS = EmptyIterator.getInstance();

    public final static Iterator<InterfererObservation>
            EMPTY_INTERFERER_OBSERVATIONS = EmptyIterator.getInstance();

    private final List<InterfererObservation> interfererObservationList =
            new ArrayList<>();

    private final ArrayList<ValueByFrequencyMeasurement<Double>> dutyCycleList =
            new ArrayList<>();

    private final ArrayList<ValueByFrequencyMeasurement<Power>>
            averagePowerList = new ArrayList<>();

    private final ArrayList<ValueByFrequencyMeasurement<Power>>
            maximumPowerList = new ArrayList<>();


    /**
     * The third and fourth parameters have the same type, so swapping average and maximum powers
     * compiles but silently mixes the two series.
     */
    public DefaultSpectrumData(
            Iterator<InterfererObservation> interfererObservations,
            Iterator<ValueByFrequencyMeasurement<Double>> dutyCycles,
            Iterator<ValueByFrequencyMeasurement<Power>> averagePowers,
            Iterator<ValueByFrequencyMeasurement<Power>> maximumPowers) {

        CollectionUtils.addAll(interfererObservationList, interfererObservations);
        CollectionUtils.addAll(dutyCycleList, dutyCycles);
        CollectionUtils.addAll(averagePowerList, averagePowers);
        CollectionUtils.addAll(maximumPowerList, maximumPowers);
    }


    /**
     * Only this iterator is read-only. The others iterate the backing ArrayLists directly, so
     * their remove changes this data.
     */
    public Iterator<InterfererObservation> getInterfererObservations() {

        // Calling remove on this iterator throws UnsupportedOperationException.
        return Collections.unmodifiableList(interfererObservationList).iterator();
    }

    public Iterator<ValueByFrequencyMeasurement<Power>> getAveragePowerMeasurements() {

        // Each call starts at the first element. A remove through one iterator can make other open
        // iterators over the same list throw ConcurrentModificationException.
        return averagePowerList.iterator();
    }

    public Iterator<ValueByFrequencyMeasurement<Power>> getMaximumPowerMeasurements() {

        return maximumPowerList.iterator();
    }

    public Iterator<ValueByFrequencyMeasurement<Double>>
            getDutyCycleMeasurements() {

        return dutyCycleList.iterator();
    }
}
