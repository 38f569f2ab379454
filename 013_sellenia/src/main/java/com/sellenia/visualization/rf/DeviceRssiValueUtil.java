package com.sellenia.visualization.rf;

import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.wifi.FrequencyBand;

/**
 * Signal strengths as a WLAN adapter reports them ("raw"), turned into the reference
 * normalization that heatmaps and coverage use, with the adapter's conversion for the band.
 */
public class DeviceRssiValueUtil {

    public static DeviceRssiValue createFromRaw(double rawDBm, WlanAdapter adapter, FrequencyBand band) {
        return new DeviceRssiValue(rawDBm, adapter.getDataRateSettings().getConversionFunctions()
                .getConversionFunction(band).convert(rawDBm));
    }
}
