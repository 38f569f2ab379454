/*
 * A WlanAdapter that carries only a name. It is built with data-rate settings holding no setups,
 * an empty string, NULL_DEVICE and undefined MIMO. Name and toString come from the parent. Every
 * data-rate query, isRaw and getMinSensitivity throw UnsupportedOperationException, so an instance
 * can be used only where nothing but the name is read.
 */
package com.sellenia.survey.esx;

import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.DataRateSetup;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.mimo.MimoDefinition;

public class NameDelegatingWlanAdapter extends WlanAdapter {
    public NameDelegatingWlanAdapter(String name) {
        // These placeholder settings only satisfy the parent constructor; getDataRateSettings
        // below throws instead of returning them.
        super(name, new DataRateSettings(new DataRateSetup[0], "", DeviceIdentification.NULL_DEVICE, MimoDefinition.UNDEFINED), false);
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public DataRateSettings getDataRateSettings() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DataRateSetup getDataRateSetup(WlanBand selectedTechnology, int apChannel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRaw() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getMinSensitivity(WlanBand selectedTechnology, int channel, boolean b) {
        throw new UnsupportedOperationException();
    }
}
