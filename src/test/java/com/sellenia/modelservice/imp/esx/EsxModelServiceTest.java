/*
 * Fills an EsxModelService through its add methods and checks three reads: the technology-filtered
 * subset of survey tracks, the Bluetooth measurement collector, and per-map slot sizes with a
 * global fallback. Surveys and measurements are tied together only by the survey track id given to
 * both constructors. The tests therefore expect the collectors and the subset to reach a
 * measurement through the survey registered under that id and technology. The count helper drains
 * any iterator, so an iterator it has counted is used up.
 */
package com.sellenia.modelservice.imp.esx;

import static org.junit.Assert.assertEquals;

import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.BleSignalStrengthMeasurement;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.Survey;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.VisualizationResolutionSetting;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * The project's model service, filled as the project loader fills it, and the subset of survey tracks
 * that the tracking engine asks it for.
 */
public class EsxModelServiceTest {

    @Test
    public void subsetHoldsOnlyTheChosenSurveyTracksAndTheirMeasurements() {
        EsxModelService modelService = new EsxModelService();
        // The two Wi-Fi measurements share a single source id and differ only in their survey
        // track.
        UUID trackA = UUID.randomUUID(), trackB = UUID.randomUUID(), source = UUID.randomUUID();
        for (UUID track : new UUID[] { trackA, trackB }) {
            // Each survey spans 0 to 1000 ms, and each measurement taken at 500 ms falls inside
            // that span.
            modelService.addSurvey(RadioTechnology.IEEE802_11, new Survey(track, UUID.randomUUID(), "survey", new Date(0), new Date(1000)));
            modelService.addWifiSignalStrengthMeasurement(new SignalStrengthMeasurement(track, new Date(500), 0, source, -60, 6));
        }
        // Before filtering, both tracks' measurements are found, so the later count of one comes
        // from the subset and not from the data.
        assertEquals(2, count(modelService.collectAllWifiSignalStrengthMeasurements()));

        // The map keys a radio technology to the track ids it allows; only trackA is allowed,
        // under Wi-Fi.
        SurveyMeasurementService subset = modelService.getSurveyMeasurementServiceSubset(
                Collections.singletonMap(RadioTechnology.IEEE802_11, Collections.singleton(trackA)));

        List<SignalStrengthMeasurement> measurements = new ArrayList<>();
        subset.collectAllWifiSignalStrengthMeasurements().forEachRemaining(measurements::add);
        assertEquals(1, measurements.size());
        assertEquals(trackA, measurements.get(0).getSurveyTrackId());
        // Asking the subset for trackB by id still gives nothing, so the filter also holds for
        // direct lookups.
        assertEquals(0, count(subset.allWifiSignalStrengthMeasurements(trackB)));
        // A technology missing from the map yields an empty iterator and no exception.
        assertEquals(0, count(subset.allSurveys(RadioTechnology.BLUETOOTH)));
    }

    @Test
    public void bleCollectorWalksTheBluetoothSurveyTracks() {
        EsxModelService modelService = new EsxModelService();
        UUID wifiTrack = UUID.randomUUID(), bleTrack = UUID.randomUUID();
        // The Wi-Fi survey gets no measurement, so the single BLE result can only come from
        // bleTrack.
        modelService.addSurvey(RadioTechnology.IEEE802_11, new Survey(wifiTrack, UUID.randomUUID(), "wifi", new Date(0), new Date(1000)));
        modelService.addSurvey(RadioTechnology.BLUETOOTH, new Survey(bleTrack, UUID.randomUUID(), "ble", new Date(0), new Date(1000)));
        modelService.addBleSignalStrengthMeasurement(new BleSignalStrengthMeasurement(bleTrack, new Date(500), UUID.randomUUID(), -70.0, 6));

        List<BleSignalStrengthMeasurement> measurements = new ArrayList<>();
        modelService.collectAllBleSignalStrengthMeasurements().forEachRemaining(measurements::add);
        assertEquals(1, measurements.size());
        assertEquals(bleTrack, measurements.get(0).getSurveyTrackId());
    }

    @Test
    public void mapWithoutItsOwnSlotSizeTakesTheGlobalFillDistance() {
        // The global fill distance is 4.0; only map 7 gets its own slot size, 1.5.
        MapSlotSizeProvider slotSizes = new MapSlotSizeProvider(FillDistanceSetting.valueOf(4.0));
        slotSizes.add(7L, 1.5);
        // Of these arguments only slotSizes affects the asserts; the rest are default or neutral
        // choices.
        EsxModelService modelService = new EsxModelService(1.0, VisualizationResolutionSetting.DEFAULT,
                slotSizes, PropagationService.NO_PREDICTION_NORMALIZATION,
                new DomainToModelIdMapper(),
                ExtrapolationModeEnumType.HYBRID);
        assertEquals(1.5, modelService.getSlotSizeFor(7L), 0);
        // Map 8 has no entry of its own, so it falls back to the global 4.0.
        assertEquals(4.0, modelService.getSlotSizeFor(8L), 0);
    }

    /**
     * Counts the remaining elements by calling next in the loop update; the iterator is exhausted
     * afterwards.
     */
    private static int count(Iterator<?> iterator) {
        int n = 0;
        for (; iterator.hasNext(); iterator.next()) {
            n++;
        }
        return n;
    }
}
