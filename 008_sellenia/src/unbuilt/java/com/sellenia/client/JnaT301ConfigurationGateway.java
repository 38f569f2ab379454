/*
 * Bridges T301 configuration between the domain T301Configuration and the native EkaWlanCardApi.
 * Reading collects one device per native MAC entry, together with the configured channel. Writing
 * sends the channel, the MAC as text and an enable flag through EkaApiUseT301.
 */
package com.sellenia.client;

import com.sellenia.client.jna.EkaWlanCardApi;
import com.sellenia.client.jna.stucture.MacConfiguration;
import com.sellenia.client.jna.stucture.T301Configurations;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.List;

public class JnaT301ConfigurationGateway implements T301ConfigurationGateway {

    private final EkaWlanCardApi lib;

    public JnaT301ConfigurationGateway(EkaWlanCardApi lib) {
        this.lib = lib;
    }

    @Override
    public void calibrateWith(T301Configuration configuration) {
        // Only the first device in the configuration is sent, with its own enabled state as 1 or
        // 0.
        T301DeviceConfiguration firstDevice = configuration.getDevices().get(
                0);
        lib.EkaApiUseT301(0, configuration.getChannel().getNumber(),
                firstDevice.getMac().toString(),
                firstDevice.isEnabled() ? 1 : 0);

    }

    @Override
    public void disableCalibration(T301Configuration configuration) {
        // Every device is sent on the configuration's channel with flag 0, one native call each.
        for (T301DeviceConfiguration each : configuration.getDevices()) {
            lib.EkaApiUseT301(0, configuration.getChannel().getNumber(),
                    each.getMac().toString(), 0);
        }
    }

    @Override
    public T301Configuration getT301Configuration() {
        IntByReference numberOfConfigurationsReference = new IntByReference();
        T301Configurations availableConfigurations = new T301Configurations();

        // Only the count written into the IntByReference decides how many array slots are read;
        // the call's return value plays no part.
        lib.EkaApiGetT301Configurations(availableConfigurations,
                numberOfConfigurationsReference);

        List<T301DeviceConfiguration> devices = new ArrayList<T301DeviceConfiguration>();

        for (int i = 0; i < numberOfConfigurationsReference.getValue(); i++) {
            MacConfiguration.ByValue config = availableConfigurations.T301ConfigurationArray[i];
            devices.add(new T301DeviceConfiguration(config.getMacAddress(),
                    config.isEnabled()));
        }

        return new T301Configuration(availableConfigurations.getChannel(),
                devices);
    }

}
