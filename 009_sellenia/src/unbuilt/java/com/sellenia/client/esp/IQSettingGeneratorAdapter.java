/*
 * Turns an IQ stream configuration into an array of control settings, one per configured
 * frequency. Each frequency, given in MHz, is sorted into a band and gets that band's dwell time
 * from the configuration. The pairs are then sorted by frequency and written out as center
 * frequency, dwell time and zero gain. getIqSettings chains these steps, while the other public
 * methods expose the dwell lookup and the sweep type on their own.
 */
package com.sellenia.client.esp;

import com.sellenia.core.wifi.Band;
import com.sellenia.esp2.packet.control.CtrlConfigIqSetting;
import com.sellenia.sidekickprotocol.internal.domain.Dwell;
import com.sellenia.sidekickprotocol.internal.domain.LeanIqStreamConfiguration;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Prefix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class IQSettingGeneratorAdapter {
    /**
     * Maps this code's band enum onto the configuration's band type, so dwell entries can be
     * matched by band.
     */
    private static final Map<FrequencyBand, Band> javaToKotlinFrequencyBandMap =
            Map.of(
                    FrequencyBand.TWO, Band._2P4GHZ,
                    FrequencyBand.FIVE, Band._5GHZ,
                    FrequencyBand.SIX, Band._6GHZ,
                    FrequencyBand.UNKNOWN, Band.UNKNOWN
            );

    private static final int MAX_BURSTS = 54;

    public static CtrlConfigIqSetting[] getIqSettings(LeanIqStreamConfiguration iqConfiguration, boolean spectrum) {
        return getConfigIqSettingsFromFrequencyDwellTimePairs(toScmScanFrequencies(iqConfiguration, spectrum));
    }

    public static long getDwellTimeForBand(FrequencyBand band, LeanIqStreamConfiguration iqConfiguration, boolean spectrum) {
        Band kotlinBand = javaToKotlinFrequencyBandMap.get(band);
        List<Dwell> dwellTimes = iqConfiguration.getDwellTimes();
        var dwellTime = dwellTimes.get(getIndexOfBand(kotlinBand, dwellTimes)).getTime();
        // In spectrum mode the configured dwell is multiplied by 54: 10 becomes 540.
        return spectrum ? 54 * dwellTime : dwellTime;
    }

    public static short getSweepType(LeanIqStreamConfiguration iqConfiguration) {
        return (short) iqConfiguration.getSweepTypeIq().getValue();
    }

    private static int getIndexOfBand(Band band, List<Dwell> dwellTimes) {
        for(int i = 0; i < dwellTimes.size(); i++) {
            if (band.equals(dwellTimes.get(i).getForBand())) {
                return i;
            }
        }
        // A band with no dwell entry, UNKNOWN included, falls back to the first entry; an empty
        // dwell list makes the caller's get throw.
        return 0;
    }

    private static List<FrequencyDwellTimePair> toScmScanFrequencies(LeanIqStreamConfiguration iqConfiguration, boolean spectrum) {
        List<FrequencyDwellTimePair> jFrequencies = new ArrayList<>();
        // The cast through a raw List does no conversion; each element is unboxed to double and
        // must really be a Double.
        for(double frequency: (List<Double>) (List) iqConfiguration.getFrequencies()) {
            var band = getBandForFrequencyMHz(frequency);
            var dwellTime = getDwellTimeForBand(band, iqConfiguration, spectrum);
            jFrequencies.add(new FrequencyDwellTimePair(frequency, dwellTime));
        }
        return jFrequencies;
    }

    private static FrequencyBand getBandForFrequencyMHz(double mhz) {
        FrequencyBand band;
        // All bounds are inclusive: 2437 is TWO, 5150 is FIVE, and 5900 lies between bands and
        // becomes UNKNOWN.
        if (mhz >= 2401 && mhz <= 2495) {
            band = FrequencyBand.TWO;
        } else if (mhz >= 5150 && mhz <= 5895) {
            band = FrequencyBand.FIVE;
        } else if (mhz >= 5925 && mhz <= 7125) {
            band = FrequencyBand.SIX;
        } else {
            band = FrequencyBand.UNKNOWN;
        }
        return band;
    }

    private static CtrlConfigIqSetting[] getConfigIqSettingsFromFrequencyDwellTimePairs(List<FrequencyDwellTimePair> scanFrequencies) {
        // Sorts the freshly built list in place by frequency, so the settings array comes out in
        // ascending order.
        scanFrequencies.sort(Comparator.naturalOrder());

        CtrlConfigIqSetting[] iqSetting = new CtrlConfigIqSetting[scanFrequencies.size()];
        for (int s = 0; s < scanFrequencies.size(); s++) {
            CtrlConfigIqSetting setting = new CtrlConfigIqSetting();
            // The MHz value is scaled by the mega prefix and truncated to a whole long for the
            // setting.
            setting.setCenterFrequency((long) Prefix.MEGA.multiply(scanFrequencies.get(s).getFrequency()));
            setting.setDwellTime(scanFrequencies.get(s).getDwellTime());

            setting.setGainSetting((short) 0);
            iqSetting[s] = setting;
        }
        return iqSetting;
    }
}
