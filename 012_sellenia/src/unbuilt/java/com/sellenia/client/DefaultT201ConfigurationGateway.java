/*
 * Reads and writes T201 tag settings through the native scanner. It lists the available COM ports
 * as SerialPorts, enables or disables T201 use on a port and baud rate, and loads the stored
 * configuration, falling back to EMPTY_CONFIGURATION when loading fails or no configuration
 * exists.
 */
package com.sellenia.client;

import com.sellenia.client.structure.EkaApiComPortsStruct;
import com.sellenia.client.structure.EkaApiT201ConfigurationsStruct;
import com.sellenia.sitesurvey.tag.BaudRate;
import com.sellenia.sitesurvey.tag.SerialPort;
import com.sellenia.sitesurvey.tag.T201Configuration;

import java.util.ArrayList;
import java.util.List;

public class DefaultT201ConfigurationGateway implements T201ConfigurationGateway {

    private final SelleniaClientScanner scanner;

    public DefaultT201ConfigurationGateway(SelleniaClientScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public List<SerialPort> getSerialPorts() {
        ArrayList<SerialPort> portList = new ArrayList<>();
        final EkaApiComPortsStruct ports = this.scanner.getAvailableComPorts();
        // Only the first numberOfComPorts entries of the ports array are read.
        for (int i = 0; i < ports.numberOfComPorts.intValue(); i++) {
            portList.add(new SerialPort(ports.ports[i].intValue()));
        }
        return portList;
    }

    @Override
    public void useT201(SerialPort serialPort, BaudRate baudRate, boolean enabled) {
        // The first argument is fixed at 0, and the flag is sent as 1 or 0.
        this.scanner.useT201(0, serialPort.getIndex(), baudRate.getBaudRate(), enabled ? 1 : 0);
    }

    @Override
    public T201Configuration getT201Configuration() {
        // Short-circuit order matters here: the count is checked only after a successful read, and
        // only configuration 0 is used even when several exist.
        if (loadTagConfig() && oneOrMoreConfigsPresent()) {
            return createConfig(this.scanner.getT201Configurations(0));

        } else {
            return T201Configuration.EMPTY_CONFIGURATION;
        }
    }

    private boolean loadTagConfig() {
        return this.scanner.readT201Configuration() == 0;
    }

    private boolean oneOrMoreConfigsPresent() {
        return this.scanner.getNumberOfConfigurations() >= 1;
    }

    private static T201Configuration createConfig(final EkaApiT201ConfigurationsStruct configStruct) {
        boolean enabled = false;
        // Only a native value of exactly 1 means enabled; any other value, 2 included, yields
        // false.
        if (configStruct.enabled.intValue() == 1) {
            enabled = true;
        }
        return new T201Configuration(new SerialPort(configStruct.comPort.intValue()), new BaudRate(configStruct.baudRate.intValue()), enabled);
    }
}
