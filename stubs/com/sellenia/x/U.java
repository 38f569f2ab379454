/*
 * Stand-in for the visualization engine's quantity service (com.sellenia.x.U, in no part): the calculators of
 * signal strength (a), data rate (a_3), signal to noise (a_4), channel overlap (a_5) and access point count
 * (a_7) over a slot's values. The engine's calculations are not rebuilt: every answer is "no value" (NaN, no
 * quantity) or a count of none.
 */
package com.sellenia.x;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.NoiseFloorModel;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue;
import com.sellenia.visualization.rf.DeviceRssiValue;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class U {

    public SignalStrength a() {
        return new SignalStrength();
    }

    public DataRate a_3() {
        return new DataRate();
    }

    public SignalToNoise a_4() {
        return new SignalToNoise();
    }

    public ChannelOverlap a_5() {
        return new ChannelOverlap();
    }

    public AccessPointCount a_7() {
        return new AccessPointCount();
    }

    public static class SignalStrength {

        public DeviceRssiValue a(Stream<SlotQuantityValue<QuantityID>> values, I mode, Predicate<SlotQuantityValue<QuantityID>> own,
                WlanAdapterInfo wlanAdapter) {
            return new DeviceRssiValue(Double.NaN, Double.NaN);
        }

        public double a(Stream<SlotQuantityValue<QuantityID>> values, int nth, I mode, Predicate<SlotQuantityValue<QuantityID>> own,
                WlanAdapterInfo wlanAdapter) {
            return Double.NaN;
        }
    }

    public static class DataRate {

        public Il a(Stream<SlotQuantityValue<QuantityID>> values, Predicate<SlotQuantityValue<QuantityID>> own, WlanAdapterInfo wlanAdapter) {
            return new Il(-1);
        }

        public DataRateValue a(Il selection, Collection<SlotQuantityValue<QuantityID>> values, Optional<?> noise,
                NoiseFloorModel noiseFloorModel, WlanAdapterInfo wlanAdapter) {
            return new DataRateValue();
        }
    }

    public static class DataRateValue {

        public double b_2() {
            return Double.NaN;
        }
    }

    public static class SignalToNoise {

        public SignalToNoise a() {
            return this;
        }

        public double a(DeviceRssiValue signal, double noise, WlanAdapterInfo wlanAdapter, Ja channelOption) {
            return Double.NaN;
        }
    }

    public static class ChannelOverlap {

        public double a(Stream<SlotQuantityValue<QuantityID>> values, double power, ChannelOverlapModeEnumTypeValue mode,
                Predicate<SlotQuantityValue<QuantityID>> all, Predicate<SlotQuantityValue<QuantityID>> own, cT filter, WlanAdapterInfo wlanAdapter) {
            return 0;
        }

        public double a(Stream<SlotQuantityValue<QuantityID>> values, double power, ChannelOverlapModeEnumTypeValue mode,
                Predicate<SlotQuantityValue<QuantityID>> all, WlanAdapterInfo wlanAdapter) {
            return 0;
        }
    }

    public static class AccessPointCount {

        public int a(Stream<SlotQuantityValue<QuantityID>> values, double power, Predicate<SlotQuantityValue<QuantityID>> own,
                WlanAdapterInfo wlanAdapter) {
            return 0;
        }
    }
}
