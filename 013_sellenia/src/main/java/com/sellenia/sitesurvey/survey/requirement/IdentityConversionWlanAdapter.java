/*
 * Wraps an existing WLAN adapter so that signal values are not converted. The copy keeps the
 * adapter's name, raw flag, data rate setups and chipset name. Its device identification is set to
 * NULL_DEVICE and its MIMO definition to UNDEFINED, and the identity function is registered for
 * the TWO, FIVE and UNKNOWN frequency bands.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.SignalConversionFunctionsBuilder;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.mimo.MimoDefinition;

public class IdentityConversionWlanAdapter extends WlanAdapter
{
    public IdentityConversionWlanAdapter( WlanAdapter wlanAdapter )
    {
        super(wlanAdapter.getName(), overrideConversionFunctionWithIdentityConversionFunction(wlanAdapter),
                wlanAdapter.isRaw());
    }

    /**
     * The method is static because it must build the settings before the super constructor runs.
     * Registering UNKNOWN as well means a band that cannot be determined still gets the identity
     * conversion.
     */
    private static DataRateSettings overrideConversionFunctionWithIdentityConversionFunction(
            WlanAdapter wlanAdapter )
    {
        DataRateSettings dataRateSettings = wlanAdapter.getDataRateSettings();
        return new DataRateSettings(dataRateSettings.getSetups(), dataRateSettings.getChipsetName(),
                DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED).withConversionFunction(
                        new SignalConversionFunctionsBuilder()
                                .add(FrequencyBand.TWO, IdentityConversionFunction.INSTANCE)
                                .add(FrequencyBand.FIVE, IdentityConversionFunction.INSTANCE)
                                .add(FrequencyBand.UNKNOWN, IdentityConversionFunction.INSTANCE)
                                .build());
    }
}
