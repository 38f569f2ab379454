/*
 * Checks which RSSI normalization PropagationService.getPredictionNormalization hands out for each
 * WLAN adapter, and how the global prediction tweak controls change it. The tests set the static
 * properties of VisualizationTweakControls and read them back through the service, so those
 * properties are shared state. The @After method puts back the channel-based type and the -4
 * offset after every test. Without that reset, a test that changes them would leak into the other
 * test, because JUnit fixes no order for tests.
 */
package com.sellenia.math.radio.threed;

import static org.junit.Assert.assertEquals;

import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.visualization.VisualizationTweakControls;
import com.sellenia.visualization.VisualizationTweakControls.PREDICTION_NORMALIZATION_TYPE;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import org.junit.After;
import org.junit.Test;

public class PredictionNormalizationTest {

    /**
     * One 2.4 GHz channel and two 5 GHz channels; the expectations below give 36 and 149 different
     * offsets, so both 5 GHz cases are covered.
     */
    private static final NextGenerationRadioChannel CH6 = NextGenerationRadioChannel.from(6);
    private static final NextGenerationRadioChannel CH36 = NextGenerationRadioChannel.from(36);
    private static final NextGenerationRadioChannel CH149 = NextGenerationRadioChannel.from(149);

    @After
    public void restoreDefaults() {
        VisualizationTweakControls.predictionNormalizationTypeProperty.set(PREDICTION_NORMALIZATION_TYPE.RANGE_CHANNEL_BASED);
        VisualizationTweakControls.predictionOffset2_4GHz.set(-4);
    }

    @Test
    public void mobileDeviceGetsChannelOffsetsFromTheDataFileAndOtherAdaptersNone() {
        RssiConversionFunctionSet mobile = PropagationService.getPredictionNormalization(WlanAdapter.MOBILE_DEVICE_ADAPTER);
        // With a measured -60, the expected offsets are -4 on channel 6, +4 on channel 36 and +2
        // on channel 149.
        assertEquals(-64.0, mobile.getNormalizationFunction().normalizeRssi(CH6, -60), 1e-9);
        assertEquals(-56.0, mobile.getNormalizationFunction().normalizeRssi(CH36, -60), 1e-9);
        assertEquals(-58.0, mobile.getNormalizationFunction().normalizeRssi(CH149, -60), 1e-9);
        // The reverse function undoes the forward one: -56 on channel 36 goes back to the measured
        // -60.
        assertEquals(-60.0, mobile.getReverseNormalizationFunction().reverseNormalizeRssi(CH36, -56), 1e-9);

        // The raw adapter gets no offset, so -60 stays -60.
        RssiConversionFunctionSet raw = PropagationService.getPredictionNormalization(WlanAdapter.RAW_ADAPTER);
        assertEquals(-60.0, raw.getNormalizationFunction().normalizeRssi(CH6, -60), 1e-9);
    }

    @Test
    public void threeOffsetTypeFollowsTheTweakedOffsets() {
        // Under THREE_OFFSETS the 2.4 GHz offset follows predictionOffset2_4GHz, so -60 becomes
        // -67. The two 5 GHz results stay equal to the channel-based ones above.
        VisualizationTweakControls.predictionNormalizationTypeProperty.set(PREDICTION_NORMALIZATION_TYPE.THREE_OFFSETS);
        VisualizationTweakControls.predictionOffset2_4GHz.set(-7);

        RssiConversionFunctionSet functions = PropagationService.getPredictionNormalization(WlanAdapter.MOBILE_DEVICE_ADAPTER);
        assertEquals(-67.0, functions.getNormalizationFunction().normalizeRssi(CH6, -60), 1e-9);
        assertEquals(-56.0, functions.getNormalizationFunction().normalizeRssi(CH36, -60), 1e-9);
        assertEquals(-58.0, functions.getNormalizationFunction().normalizeRssi(CH149, -60), 1e-9);
    }
}
