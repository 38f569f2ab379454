/*
 * Reads and writes T201 serial configuration through the native EkaWlanCardApi. Serial ports come
 * from the native ComPorts structure, and the current configuration from the first native entry.
 * useT201 sends port index, baud rate and an on/off flag back.
 */
package com.sellenia.client;

import com.sellenia.client.jna.EkaWlanCardApi;
import com.sellenia.client.jna.stucture.ComPorts;
import com.sellenia.sitesurvey.tag.BaudRate;
import com.sellenia.sitesurvey.tag.SerialPort;
import com.sellenia.sitesurvey.tag.T201Configuration;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.List;

public class JnaT201ConfigurationGateway implements T201ConfigurationGateway {

    private final EkaWlanCardApi lib;

    public JnaT201ConfigurationGateway(EkaWlanCardApi lib) {
        this.lib = lib;

    }

    @Override
    public List<SerialPort> getSerialPorts() {
        ComPorts availableComPorts = new ComPorts();
        lib.EkaApiGetAvailableComPorts(availableComPorts);
        List<SerialPort> result = new ArrayList<SerialPort>(
                availableComPorts.NumberOfComports);

        for (int i = 0; i < availableComPorts.NumberOfComports; i++) {
            result.add(new SerialPort(availableComPorts.Ports[i]));
        }

        return result;
    }

    @Override
    public T201Configuration getT201Configuration() {
        IntByReference numberOfConfigurationsReference = new IntByReference();
        // The native call fills this 255-slot array and writes the entry count into the
        // IntByReference.
        com.sellenia.client.jna.stucture.T201Configuration[] nativeConfigurations =
                new com.sellenia.client.jna.stucture.T201Configuration[255];

        // A non-zero native result and a count of zero both yield EMPTY_CONFIGURATION. Otherwise
        // only the first entry is used, whatever the count.
        if (0 != lib.EkaApiGetT201Configurations(
                nativeConfigurations, numberOfConfigurationsReference)) {
            return T201Configuration.EMPTY_CONFIGURATION;
        }

        if (numberOfConfigurationsReference.getValue() == 0) {
            return T201Configuration.EMPTY_CONFIGURATION;
        }

        com.sellenia.client.jna.stucture.T201Configuration firstConfiguration =
                nativeConfigurations[0];

        return new T201Configuration(new SerialPort(firstConfiguration.comPort),
                new BaudRate(firstConfiguration.baudRate.intValue()),
                firstConfiguration.isEnabled());
    }

    @Override
    public void useT201(SerialPort serialPort, BaudRate baudSpeed, boolean enable) {
        // The enable flag goes to the native side as 1 or 0, and the first argument is passed as
        // 0.
        lib.EkaApiUseT201(0, serialPort.getIndex(), baudSpeed.getBaudRate(),
                enable ? 1 : 0);
    }

}
