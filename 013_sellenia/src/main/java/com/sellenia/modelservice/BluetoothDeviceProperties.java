/*
 * Immutable logical-signal-source properties for a Bluetooth device, holding its MAC string and a
 * simulated flag on top of the inherited logical signal source ID.
 */
package com.sellenia.modelservice;

import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.UUID;

public class BluetoothDeviceProperties
extends LogicalSignalSourceProperties
{
    /**
     * Computed once at class load as the primary number of the lowest channel in the known
     * Bluetooth channel set, so every device shares this one channel number.
     */
    public static final int REPRESENTATIVE_IEEE802_11_2DOT4GHZ_CHANNEL_FOR_BLUETOOTH_COVERAGE_COMPUTATIONS = ChannelSet.KNOWN_BLUETOOTH_CHANNELS.lowest().getPrimaryNumber();

    private final String mac;

    private final boolean simulated;

    public BluetoothDeviceProperties(UUID logicalSignalSourceId,
                                     final String mac,
                                     final boolean isSimulatedAccessPoint)
    {
        super(logicalSignalSourceId);
        this.mac = mac;
        simulated = isSimulatedAccessPoint;
    }

    public String getMacAddress()
    {
        return mac;
    }

    public boolean isSimulated()
    {
        return simulated;
    }

    @Override public String toString()
    {
        return "LSSID=" + getLogicalSignalSourceId() + " MAC=" + mac;
    }

    /**
     * Ignores the device's own fields: each call builds the channel from the shared class
     * constant, so all instances get a channel made from the same number.
     */
    public NextGenerationRadioChannel getNextGenerationRadioChannel()
    {
        return NextGenerationRadioChannel.from(REPRESENTATIVE_IEEE802_11_2DOT4GHZ_CHANNEL_FOR_BLUETOOTH_COVERAGE_COMPUTATIONS);
    }
}
