/*
 * Chooses WLAN band A, B or G from a channel, a frequency in kHz and advertised data-rate codes.
 * The checks run in this order: first the channel's membership in the A channel set, then
 * frequency above 4,000,000 kHz, then the highest recognised rate code. For example, codes {2, 4,
 * 11, 22} give 22, which is within the B limit, so the result is B; {2, 11, 108} gives 108, so the
 * result is G. Empty input or input with only unrecognised codes gives -1, which results in B.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;

/**
 * Link rate to WLAN band.
 */
public class RateBandit {

    private static final int A_BAND_FREQUENCY_THRESHOLD = 4000000;

    /**
     * Only codes listed here count toward the band decision; any other code is ignored.
     */
    private static final int[] dataRateCodesForBGBand = { 2, 4, 11, 12, 18,
            22, 24, 36, 44, 48, 66, 72, 96, 108 };

    private static final int MAX_CODE_FOR_B_BAND = 22;

    public WlanBand getWlanBand(int frequencykHz, int[] supportedDataRates,
            Channel channel) {

        if (ChannelSet.A_CHANNELS.contains(channel)) {
            return WlanBand.A;
        }
        if (isAFrequency(frequencykHz)) {
            return WlanBand.A;
        }
        int biggestKnownCode = findBestKnownBGDataRate(supportedDataRates);
        if (biggestKnownCode <= MAX_CODE_FOR_B_BAND) {
            return WlanBand.B;
        }
        return WlanBand.G;
    }

    private boolean isAFrequency(int frequencykHz) {
        return frequencykHz > A_BAND_FREQUENCY_THRESHOLD;
    }

    private int findBestKnownBGDataRate(int[] dataRateCodes) {
        // -1 is the result when no code is recognised, and it falls at or below the B limit.
        int max = -1;
        for (int rateCode : dataRateCodes) {
            if (rateCode > max && isKnownRateCode(rateCode)) {
                max = rateCode;
            }
        }
        return max;
    }

    private boolean isKnownRateCode(int rateCode) {
        for (int i = 0; i < dataRateCodesForBGBand.length; i++) {
            if (dataRateCodesForBGBand[i] == rateCode) {
                return true;
            }
        }
        return false;
    }

}
