package com.sellenia.modelservice;

import com.sellenia.modelservice.interferer.DetectedInterfererEvent;
import com.sellenia.modelservice.interferer.GenericInterferer;
import com.sellenia.modelservice.spectrum.SpectrumMeasurementSessionInfo;
import com.sellenia.modelservice.spectrum.SpectrumSweep;
import com.sellenia.visualization.RadioTechnology;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.commons.collections.iterators.IteratorChain;

/**
 * Service for querying all kinds of measurements done on a survey.
 * Surveys can be queried based on radio technology.
 * <p>
 * Iterators can be chained with {@link org.apache.commons.collections.iterators.IteratorChain} or using
 * default implementations in {@link SurveyMeasurementService#collectAllWifiSignalStrengthMeasurements}
 * and {@link SurveyMeasurementService#collectAllWifiScannings()}.
 */
public interface SurveyMeasurementService
{

    /**
     * @param idsByRadioTechnology signal source ids to include, per radio technology
     * @return {@code SurveyMeasurementService} with a subset of the surveys for the given ids
     */
    SurveyMeasurementService getSurveyMeasurementServiceSubset( Map<RadioTechnology, Set<UUID>> idsByRadioTechnology );

    /**
     * @param technology Only surveys for the given radio technology are returned
     * @return all surveys for the given radio technology
     */
    Iterator<Survey> allSurveys( RadioTechnology technology );

    /**
     * Covers a single survey track; collectAllWifiSignalStrengthMeasurements chains these across
     * surveys.
     */
    Iterator<SignalStrengthMeasurement> allWifiSignalStrengthMeasurements( UUID surveyTrackId );

    Iterator<Scanning> allWifiScannings( UUID surveyTrackId );

    Iterator<BleSignalStrengthMeasurement> allBleSignalStrengthMeasurements( UUID surveyTrackId );

    Iterator<MapPositionMeasurement> allMapPositionMeasurements();

    Iterator<GlobalPositionMeasurement> allGlobalPositionMeasurements();

    Iterator<ContextMeasurement> allContextMeasurements();

    Iterator<SpectrumSweep> allSpectrumSweepsForSurveyRoute(UUID mapRouteId);

    Iterator<SpectrumMeasurementSessionInfo> allSpectrumMeasurementSessionInfosForRoute(long mapRouteId);

    /**
     * All the detected interferer events that have occurred during the survey track.
     */
    Stream<DetectedInterfererEvent> detectedInterfererEventsFor(UUID surveyTrackId);

    Stream<GenericInterferer> allInterferers();

    /**
     * Walks all IEEE 802.11 surveys up front, asking each one for its measurements. It then chains
     * the iterators, so results come survey by survey in survey order. Each per-survey iterator
     * must be non-null, because IteratorChain rejects null.
     */
    default Iterator<SignalStrengthMeasurement> collectAllWifiSignalStrengthMeasurements()
    {
        Iterator<Survey> surveyIter = allSurveys(RadioTechnology.IEEE802_11);

        List<Iterator<SignalStrengthMeasurement>> list = new ArrayList<Iterator<SignalStrengthMeasurement>>();

        while( surveyIter.hasNext() )
        {
            Survey survey = (surveyIter.next());
            list.add(allWifiSignalStrengthMeasurements(survey.getSurveyTrackId()));
        }

        // IteratorChain is the raw commons-collections type, so this return is an unchecked
        // conversion. An empty survey list gives an empty iterator.
        return new IteratorChain(list);
    }

    default Iterator<BleSignalStrengthMeasurement> collectAllBleSignalStrengthMeasurements()
    {
        // Same pattern as the Wi-Fi collector over the Bluetooth surveys: one iterator per survey
        // track, chained in survey order.
        Iterator<Survey> surveyIter = allSurveys(RadioTechnology.BLUETOOTH);

        List<Iterator<BleSignalStrengthMeasurement>> list = new ArrayList<>();

        while( surveyIter.hasNext() )
        {
            Survey survey = (surveyIter.next());
            list.add(allBleSignalStrengthMeasurements(survey.getSurveyTrackId()));
        }

        return new IteratorChain(list);
    }

    /**
     * Same pattern again, yielding scannings instead of single measurements.
     */
    default Iterator<Scanning> collectAllWifiScannings()
    {
        Iterator<Survey> surveyIter = allSurveys(RadioTechnology.IEEE802_11);

        List<Iterator<Scanning>> list = new ArrayList<Iterator<Scanning>>();

        while( surveyIter.hasNext() )
        {
            Survey survey = (surveyIter.next());
            list.add(allWifiScannings(survey.getSurveyTrackId()));
        }

        return new IteratorChain(list);
    }

}
