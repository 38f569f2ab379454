/*
 * SignalConversionFunctionsBuilder maps a frequency band, optionally narrowed to a range that
 * starts at a channel, to a ConversionFunction. getConversionFunction picks a function by a
 * channel's band and range, or by band alone, and falls back to IdentityConversionFunction where
 * nothing matches.
 */
package com.sellenia.rssinormalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sellenia.rssinormalization.SignalConversionFunctionsBuilder.FrequencyRange;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;

import org.junit.Test;

public class SignalConversionFunctionsTest {

    @Test
    public void functionIsChosenByBandAndFrequencyRange() throws Exception {
        // The function comes from the data bundled with ConversionService.create, found by vendor
        // only.
        ConversionFunction intel = ConversionService.create().findFunction(new DeviceIdentification("intel", "", ""));
        SignalConversionFunctions functions = new SignalConversionFunctionsBuilder()
                .add(FrequencyBand.TWO, intel)
                .add(FrequencyBand.FIVE, FrequencyRange.create(Channel.fromNumber(36), 10), intel)
                .build();

        assertSame(intel, functions.getConversionFunction(Channel.fromNumber(6)));
        assertSame(intel, functions.getConversionFunction(Channel.fromNumber(36)));
        // Outside every range of its band a channel keeps the measured value.
        assertSame(IdentityConversionFunction.INSTANCE, functions.getConversionFunction(Channel.fromNumber(149)));
        // Lookup by band gives the same vendor function, which turns -86 into -90.
        assertEquals(-90.0, functions.getConversionFunction(FrequencyBand.TWO).convert(-86), 1e-9);
        // The IDENTITY set answers with the identity function for any band.
        assertSame(IdentityConversionFunction.INSTANCE, SignalConversionFunctions.IDENTITY.getConversionFunction(FrequencyBand.FIVE));
    }
}
