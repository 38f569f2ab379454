/*
 * Builds RSSI conversion functions from loaded prediction normalization data. For each frequency
 * band and each channel entry in the data, it adds a fixed-offset function limited to that
 * channel's frequency span. The resulting set shifts a signal by the channel's delta in one
 * direction and removes it in the other.
 */
package com.sellenia.rssinormalization.prediction;

import com.sellenia.rssinormalization.SignalConversionFunctionsBuilder;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

public class FileBasedRangePredictionNormalizationProvider implements PredictionNormalizationProvider {

    @Override
    public RssiConversionFunctionSet getPredictionNormalizationFunctions() {
        PredictionNormalizationData normalizationData = PredictionNormalizationLoader.get();
        SignalConversionFunctionsBuilder builder = new SignalConversionFunctionsBuilder();
        normalizationData
                .getFrequencyBands()
                .forEach(fb -> {
                    // If the name maps to a band that is not known, the builder registers the
                    // function under every known band as well as under the band itself.
                    FrequencyBand frequencyBand = FrequencyBand.fromString(fb.getName());
                    normalizationData.forEach(fb,
                                              (channelNumber, delta) -> {
                                                  Channel channel = Channel.fromNumber(channelNumber);
                                                  // Channel numbers that don't resolve to a known
                                                  // channel are dropped without adding a function.
                                                  if (!channel.isKnown()) {
                                                      return;
                                                  }
                                                  SignalConversionFunctionsBuilder.FrequencyRange frequencyRange =
                                                          selectChannelRange(channel);
                                                  builder.add(frequencyBand,
                                                              frequencyRange,
                                                              new ConversionFunction() {
                                                                  @Override
                                                                  public Double convert(double signalStrength) {
                                                                      return signalStrength + delta;
                                                                  }

                                                                  @Override
                                                                  public Double reverse(double convertedValue) {
                                                                      return convertedValue - delta;
                                                                  }
                                                              });
                                              });
                });

        return builder.build();
    }

    /**
     * Picks the matching range for a channel: a fixed 2.5 MHz margin around the primary
     * frequencies in the TWO band, and half the channel bandwidth on each side in other bands.
     */
    private SignalConversionFunctionsBuilder.FrequencyRange selectChannelRange(Channel channel) {
        if (FrequencyBand.TWO.equals(channel.getFrequencyBand())) {
            // Primary frequencies spanning f to g give an inclusive range from f - 2.5 MHz to g +
            // 2.5 MHz.
            SignalConversionFunctionsBuilder.FrequencyRange frequencyRange = SignalConversionFunctionsBuilder.FrequencyRange.create(channel, 2.5);
            return frequencyRange;
        }
        // With 20 MHz bandwidth, the range runs from the lowest primary frequency minus 10.1 MHz
        // to the highest plus 9.9 MHz.
        double bandwidthMHz = channel.getBandwidth().getBandwidthMHz();
        //shift the range down by 100kHz.
        SignalConversionFunctionsBuilder.FrequencyRange frequencyRange = SignalConversionFunctionsBuilder.FrequencyRange.create(channel,
                                                                                                                                bandwidthMHz / 2 + 0.1,
                                                                                                                                bandwidthMHz / 2 - 0.1);
        return frequencyRange;
    }
}
