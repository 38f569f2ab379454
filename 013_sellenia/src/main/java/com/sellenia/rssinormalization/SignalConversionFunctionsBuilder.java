package com.sellenia.rssinormalization;

import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.visualization.Range;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds immutable instance of {@link SignalConversionFunctions}.
 */
public class SignalConversionFunctionsBuilder {

    /**
     * Includes both ends, so it matches every frequency from 0 Hz upward.
     */
    private static final Range RANGE_MATCH_ALL = new FrequencyRange(Frequency.hertz(0.0),
                                                                    Frequency.hertz(Double.MAX_VALUE));
    /**
     * Identity conversion that applies to any frequency within that range.
     */
    static final RangeConversionFunction IDENTITY_MATCH_ALL = new RangeConversionFunction(RANGE_MATCH_ALL,
                                                                                          IdentityConversionFunction.INSTANCE);

    /**
     * Per band, the functions in the order they were added.
     */
    private Map<FrequencyBand, List<RangeConversionFunction>> functions = new HashMap<>();

    /**
     * Adds a frequency band specific conversion function.
     * @param frequencyBand for which the function should be applied.
     * @param conversionFunction to add.
     * @return builder instance.
     */
    public SignalConversionFunctionsBuilder add(FrequencyBand frequencyBand,
                                                ConversionFunction conversionFunction) {
        // A band that is not known gets the function registered under each known band. It is also
        // stored under the given band itself.
        if (!frequencyBand.isKnown()) {
            FrequencyBand.KNOWN_VALUES.forEach(fb -> add(fb, conversionFunction));
        }
        // Without an explicit range the function applies to the whole band.
        RangeConversionFunction function = new RangeConversionFunction(RANGE_MATCH_ALL, conversionFunction);
        functions.computeIfAbsent(frequencyBand, t -> new ArrayList<>()).add(function);
        return this;
    }

    /**
     * Adds a frequency band specific conversion function for frequency range.
     * @param frequencyBand for which the function should be applied.
     * @param frequencyRange for which the function should be applied.
     * @param conversionFunction to add.
     * @return builder instance.
     */
    public SignalConversionFunctionsBuilder add(FrequencyBand frequencyBand,
                                                Range frequencyRange,
                                                ConversionFunction conversionFunction) {
        // Same fan-out as the two-argument add: every known band gets the function, and so does
        // the given band.
        if (!frequencyBand.isKnown()) {
            FrequencyBand.KNOWN_VALUES.forEach(fb -> add(fb, frequencyRange, conversionFunction));
        }
        RangeConversionFunction function = new RangeConversionFunction(frequencyRange, conversionFunction);
        functions.computeIfAbsent(frequencyBand, t -> new ArrayList<>()).add(function);
        return this;
    }

    /**
     * @return Immutable instance of {@link SignalConversionFunctions}.
     */
    public SignalConversionFunctions build() {
        return new SignalConversionFunctions(functions);

    }

    /**
     * Conversion function together with the range of frequencies it applies to.
     */
    public static class RangeConversionFunction {

        private final Range frequencyRange;
        private final ConversionFunction conversionFunction;


        public RangeConversionFunction(Range frequencyRange, ConversionFunction conversionFunction) {
            this.frequencyRange = frequencyRange;
            this.conversionFunction = conversionFunction;
        }

        /**
         * @return gets ConversionFunction
         */
        public ConversionFunction getConversionFunction() {
            return conversionFunction;
        }

        /**
         * @return gets Range of frequencies this function is applicable for.
         */
        public Range getFrequencyRange() {
            return frequencyRange;
        }
    }

    /**
     * Simple frequency respective implementation of {@link Range}.
     */
    public static class FrequencyRange implements Range {
        private final Frequency lowLimit;
        private final Frequency upperLimit;

        /**
         * Construct {@link FrequencyRange} representing primary
         * frequency span of the {@link Channel}.
         *
         * @param channel for which FrequencyRange should be created
         * @param deltaMHz added to both sides of channel span
         * @return FrequencyRange
         */
        public static FrequencyRange create(Channel channel, double deltaMHz) {
            // From the lowest channel's primary frequency minus deltaMHz up to the highest one's
            // plus deltaMHz. A single 20 MHz channel at 5180 MHz with delta 10 gives 5170 to 5190
            // MHz.
            Frequency lowLimit = channel.lowest().getPrimaryFrequency().minus(Frequency.megaHertz(deltaMHz));
            Frequency upperLimit = channel.highest().getPrimaryFrequency().plus(Frequency.megaHertz(deltaMHz));
            return new FrequencyRange(lowLimit, upperLimit);
        }

        /**
         * Construct {@link FrequencyRange} representing primary
         * frequency span of the {@link Channel}.
         *
         * @param channel for which FrequencyRange should be created
         * @param lowerDeltaMHz added to lower side of channel span
         * @param upperDeltaMHz added to upper side of channel span
         * @return FrequencyRange
         */
        public static FrequencyRange create(Channel channel, double lowerDeltaMHz, double upperDeltaMHz) {
            // Asymmetric margins let the range be moved off-centre. Lower 10.1 and upper 9.9
            // around 5180 MHz give 5169.9 to 5189.9 MHz.
            Frequency lowLimit = channel.lowest().getPrimaryFrequency().minus(Frequency.megaHertz(lowerDeltaMHz));
            Frequency upperLimit = channel.highest().getPrimaryFrequency().plus(Frequency.megaHertz(upperDeltaMHz));
            return new FrequencyRange(lowLimit, upperLimit);
        }

        /**
         * Construct {@link FrequencyRange} representing
         * primary frequency span of the {@link ChannelSet}.
         *
         * @param channelSet for which FrequencyRange should be created
         * @param deltaMHz added to both sides of {@link ChannelSet} span
         * @return FrequencyRange
         */
        public static FrequencyRange create(ChannelSet channelSet, int deltaMHz) {
            Frequency lowLimit = channelSet.lowest().getPrimaryFrequency().minus(Frequency.megaHertz(deltaMHz));
            Frequency upperLimit = channelSet.highest().getPrimaryFrequency().plus(Frequency.megaHertz(deltaMHz));
            return new FrequencyRange(lowLimit, upperLimit);
        }

        /**
         * Construct {@link FrequencyRange}.
         *
         * @param lowLimit lower limit of range
         * @param upperLimit upper limit of range
         */
        public FrequencyRange(Frequency lowLimit, Frequency upperLimit) {
            this.lowLimit = lowLimit;
            this.upperLimit = upperLimit;
        }

        @Override
        public double getLowerBound() {
            return lowLimit.getValue();
        }

        @Override
        public double getUpperBound() {
            return upperLimit.getValue();
        }

        @Override
        public double getCenter() {
            // Halving each bound before adding keeps the sum finite even when both bounds are near
            // Double.MAX_VALUE.
            return (lowLimit.getValue() / 2 + upperLimit.getValue() / 2);
        }

        @Override
        public boolean isLowerBoundInclusive() {
            return true;
        }

        @Override
        public boolean isUpperBoundInclusive() {
            return true;
        }

        @Override
        public boolean overlaps(Range other) {
            return false;
        }

        @Override
        public boolean isBelow(Range other) {
            return false;
        }

        @Override
        public boolean matches(double value) {
            // Both ends inclusive, so a frequency exactly on a shared edge matches two adjacent
            // ranges; NaN never matches.
            return lowLimit.getValue() <= value && value <= upperLimit.getValue();
        }
    }
}
