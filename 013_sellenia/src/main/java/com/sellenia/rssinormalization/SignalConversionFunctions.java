package com.sellenia.rssinormalization;

import com.sellenia.rssinormalization.SignalConversionFunctionsBuilder.RangeConversionFunction;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The RSSI conversion functions of an adapter per frequency band, each for a range of
 * frequencies. Where no function applies the signal stays as measured (identity). Built by
 * SignalConversionFunctionsBuilder.
 */
public final class SignalConversionFunctions implements RssiConversionFunctionSet {

    public static final SignalConversionFunctions IDENTITY = new SignalConversionFunctions(Collections.emptyMap());

    private final Map<FrequencyBand, List<RangeConversionFunction>> functions;

    SignalConversionFunctions(Map<FrequencyBand, List<RangeConversionFunction>> functions) {
        Map<FrequencyBand, List<RangeConversionFunction>> copy = new HashMap<>();
        functions.forEach((band, list) -> copy.put(band, Collections.unmodifiableList(new ArrayList<>(list))));
        this.functions = Collections.unmodifiableMap(copy);
    }

    /**
     * The first function of the channel's band whose range holds the channel's primary frequency.
     */
    public ConversionFunction getConversionFunction(Channel channel) {
        return getConversionFunction(channel.getFrequencyBand(), channel.getPrimaryFrequency().getValue());
    }

    private ConversionFunction getConversionFunction(FrequencyBand band, double hertz) {
        for (RangeConversionFunction each : functions.getOrDefault(band, Collections.emptyList())) {
            if (each.getFrequencyRange().matches(hertz)) {
                return each.getConversionFunction();
            }
        }
        return IdentityConversionFunction.INSTANCE;
    }

    /**
     * The first function added for the band.
     */
    public ConversionFunction getConversionFunction(FrequencyBand band) {
        List<RangeConversionFunction> list = functions.getOrDefault(band, Collections.emptyList());
        return list.isEmpty() ? IdentityConversionFunction.INSTANCE : list.get(0).getConversionFunction();
    }

    /**
     * Converts a (predicted) signal strength with the function of the channel's primary frequency.
     */
    @Override
    public RssiNormalizationFunction getNormalizationFunction() {
        return (ch, power) -> getConversionFunction(ch.getFrequencyBand(), ch.getPrimaryChannelMHz() * 1e6).convert(power);
    }

    @Override
    public RssiReverseNormalizationFunction getReverseNormalizationFunction() {
        return (ch, power) -> getConversionFunction(ch.getFrequencyBand(), ch.getPrimaryChannelMHz() * 1e6).reverse(power);
    }
}
