/*
 * Implements the survey measurement service by forwarding each method to a wrapped service and
 * returning that service's result unchanged, whether it is an iterator or a stream. It serves as a
 * base for wrappers: a subclass keeps the forwarding for calls it leaves alone and overrides the
 * rest, reaching the wrapped service through the protected field. The wrapped reference is the
 * only state, so the proxy's behaviour follows the wrapped service's entirely.
 */
package com.sellenia.modelservice.imp;

import com.sellenia.modelservice.BleSignalStrengthMeasurement;
import com.sellenia.modelservice.ContextMeasurement;
import com.sellenia.modelservice.GlobalPositionMeasurement;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.Survey;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.interferer.DetectedInterfererEvent;
import com.sellenia.modelservice.interferer.GenericInterferer;
import com.sellenia.modelservice.spectrum.SpectrumMeasurementSessionInfo;
import com.sellenia.modelservice.spectrum.SpectrumSweep;
import com.sellenia.visualization.RadioTechnology;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Passes every call straight to the wrapped survey measurement service; subclasses override the
 * calls whose results they change.
 */
public class SurveyMeasurementServiceProxy implements SurveyMeasurementService {

    /**
     * The wrapped service. Subclasses read this field directly to fetch the unfiltered data before
     * they change it.
     */
    protected final SurveyMeasurementService original;

    /**
     * The wrapped service is stored as given. A proxy built around null fails with
     * NullPointerException on its first forwarded call.
     */
    public SurveyMeasurementServiceProxy(SurveyMeasurementService original) {
        this.original = original;
    }

    /**
     * The subset request is forwarded, so the subset returned is built by the wrapped service and
     * never passes back through this proxy's overrides.
     */
    @Override
    public SurveyMeasurementService getSurveyMeasurementServiceSubset(Map<RadioTechnology, Set<UUID>> idsByRadioTechnology) {
        return original.getSurveyMeasurementServiceSubset(idsByRadioTechnology);
    }

    /**
     * The technology is passed on as given, and whatever the wrapped service returns for it,
     * including an empty iterator, comes back unchanged.
     */
    @Override
    public Iterator<Survey> allSurveys(RadioTechnology technology) {
        return original.allSurveys(technology);
    }

    @Override
    public Iterator<SignalStrengthMeasurement> allWifiSignalStrengthMeasurements(UUID surveyTrackId) {
        return original.allWifiSignalStrengthMeasurements(surveyTrackId);
    }

    @Override
    public Iterator<Scanning> allWifiScannings(UUID surveyTrackId) {
        return original.allWifiScannings(surveyTrackId);
    }

    @Override
    public Iterator<BleSignalStrengthMeasurement> allBleSignalStrengthMeasurements(UUID surveyTrackId) {
        return original.allBleSignalStrengthMeasurements(surveyTrackId);
    }

    /**
     * Position and context measurements take no survey track id, so this call offers no key by
     * which a subclass could filter them per track.
     */
    @Override
    public Iterator<MapPositionMeasurement> allMapPositionMeasurements() {
        return original.allMapPositionMeasurements();
    }

    @Override
    public Iterator<GlobalPositionMeasurement> allGlobalPositionMeasurements() {
        return original.allGlobalPositionMeasurements();
    }

    @Override
    public Iterator<ContextMeasurement> allContextMeasurements() {
        return original.allContextMeasurements();
    }

    /**
     * Spectrum sweeps are requested by a UUID route id, while the session infos below take a long
     * route id. Each id is passed on in the type the wrapped service declares.
     */
    @Override
    public Iterator<SpectrumSweep> allSpectrumSweepsForSurveyRoute(UUID mapRouteId) {
        return original.allSpectrumSweepsForSurveyRoute(mapRouteId);
    }

    @Override
    public Iterator<SpectrumMeasurementSessionInfo> allSpectrumMeasurementSessionInfosForRoute(long mapRouteId) {
        return original.allSpectrumMeasurementSessionInfosForRoute(mapRouteId);
    }

    /**
     * Streams are returned exactly as the wrapped service created them. Like any Java stream, each
     * one can be consumed only once.
     */
    @Override
    public Stream<DetectedInterfererEvent> detectedInterfererEventsFor(UUID surveyTrackId) {
        return original.detectedInterfererEventsFor(surveyTrackId);
    }

    @Override
    public Stream<GenericInterferer> allInterferers() {
        return original.allInterferers();
    }
}
