/*
 * Picks a WLAN band from the channel, then the frequency in kHz, then the supported rate codes. It
 * falls back to B or G only when neither the channel nor the frequency indicates A.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.wifi.Channel;
import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.WlanBand;

public class RateBandit {

    private static final int A_BAND_FREQUENCY_THRESHOLD = 4000000;

    private static final int[] dataRateCodesForBGBand = new int[] { 2, 4, 11, 12, 18, 22, 24, 36, 44, 48, 66, 72, 96,
        108 };

    private static final int MAX_CODE_FOR_B_BAND = 22;

    public WlanBand getWlanBand(int frequencykHz, int[] supportedDataRates, Channel channel) {
        if (ChannelSet.A_CHANNELS.contains(channel)) {
            return WlanBand.A;
        } else if (isAFrequency(frequencykHz)) {
            return WlanBand.A;
        } else {
            // Codes not in the table are ignored: {2, 11, 22} gives 22 and so B, {2, 36} gives 36
            // and so G, and an empty array gives -1 and so B.
            int biggestKnownCode = findBestKnownBGDataRate(supportedDataRates);
            if (biggestKnownCode <= MAX_CODE_FOR_B_BAND) {
                return WlanBand.B;
            } else {
                return WlanBand.G;
            }
        }
    }

    private boolean isAFrequency(int frequencykHz) {
        // Strictly above 4,000,000 kHz, so exactly that value is not A.
        return frequencykHz > A_BAND_FREQUENCY_THRESHOLD;
    }

    private int findBestKnownBGDataRate(int[] dataRateCodes) {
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
