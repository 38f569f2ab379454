/*
 * Wraps one wireless interface, identified by its GUID, over the Windows Native Wifi API reached
 * through the shared WifiHandle. Queries go through queryInterface with an opcode: one result is
 * read as the interface state for isConnected and toString, one as the channel number, and one as
 * the connection attributes that getAssociation turns into an Association. scan registers a
 * notification callback, starts a scan, blocks until the callback has run, then deregisters and
 * returns what the callback collected.
 */
package com.sellenia.nativewifi;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public class NativeWifiInterface implements WifiInterface {

    private static final double MEGA = 1024.0 * 1024;
    private static final Logger LOG = Logger.getLogger(NativeWifiInterface.class);

    private final GUID guid;
    private final String name;
    /**
     * Shared by every interface listed from the same system; it supplies the client handle and the
     * binding for all native calls.
     */
    private final WifiHandle wifiHandle;

    public NativeWifiInterface(GUID guid, String name, WifiHandle wifiHandle) {
        this.guid = guid;
        this.name = name;
        this.wifiHandle = wifiHandle;
    }

    public GUID getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    /**
     * An authenticating interface also counts as connected; a failed state query gives unknown and
     * so false.
     */
    public boolean isConnected() {
        WLAN_INTERFACE_STATE state = getState();
        return WLAN_INTERFACE_STATE.connected.equals(state) || WLAN_INTERFACE_STATE.authenticating.equals(state);
    }

    /**
     * Reads the first int of the buffer returned for opcode 6 and frees the buffer only after that
     * read; a failed query returns unknown without any free call.
     */
    private WLAN_INTERFACE_STATE getState() {

        IntByReference dataSize = new IntByReference();
        PointerByReference dataPointer = new PointerByReference();

        if (0 != queryInterface(dataSize, dataPointer, 6)) {
            return WLAN_INTERFACE_STATE.unknown;
        }

        int stateValue = dataPointer.getPointer().getPointer(0).getInt(0);

        wifiHandle.getNativeWifi().WlanFreeMemory(dataPointer.getValue());

        return WLAN_INTERFACE_STATE.fromCode(stateValue);

    }

    /**
     * Returns WlanQueryInterface's code, 0 on success; on success dataPointer holds a buffer the
     * caller releases with WlanFreeMemory.
     */
    private int queryInterface(IntByReference dataSize, PointerByReference dataPointer, int opcode) {

        IntByReference wlanOpcodeValueType = new IntByReference();

        return wifiHandle.getNativeWifi().WlanQueryInterface(
                wifiHandle.getHandle(),
                new GUID.ByReference(guid.getPointer()),
                opcode,
                null,
                new PointerByReference(dataSize.getPointer()),
                dataPointer,
                wlanOpcodeValueType);

    }

    /**
     * Maps the first native long of the returned buffer with Channel.fromNumber; a failed query
     * gives UnknownChannel.
     */
    public Channel getChannel() {

        IntByReference dataSize = new IntByReference();
        PointerByReference dataPointer = new PointerByReference();

        if (0 != queryInterface(dataSize, dataPointer, 8)) {
            return UnknownChannel.getInstance();
        }

        return Channel.fromNumber(dataPointer
                .getPointer()
                .getPointer(0)
                .getNativeLong(0)
                .intValue());
    }

    /**
     * A failed query returns NullAssociation; the channel field comes from getChannel, which is a
     * second native query.
     */
    public Association getAssociation() {

        IntByReference dataSize = new IntByReference();
        PointerByReference dataPointer = new PointerByReference();

        if (0 != queryInterface(dataSize, dataPointer, 7)) {
            return NullAssociation.INSTANCE;
        }

        WLAN_CONNECTION_ATTRIBUTES connection = new WLAN_CONNECTION_ATTRIBUTES(dataPointer.getValue());

        // ucSSID is a fixed-size array, so only uSSIDLength bytes are copied; for example, a
        // length of 4 keeps just the first four bytes.
        String essid = Native.toString(Arrays.copyOf(connection.wlanAssociationAttributes.dot11Ssid.ucSSID, connection.wlanAssociationAttributes.dot11Ssid.uSSIDLength.intValue()));

        // Phy types 4 to 8 map to A, B, G, N and AC; any other value leaves the band UNKNOWN.
        WlanBand band = WlanBand.UNKNOWN;
        switch (connection.wlanAssociationAttributes.dot11PhyType) {
            case 4: {
                band = WlanBand.A;
                break;
            }
            case 5: {
                band = WlanBand.B;
                break;
            }
            case 6: {
                band = WlanBand.G;
                break;
            }
            case 7: {
                band = WlanBand.N;
                break;
            }
            case 8: {
                band = WlanBand.AC;
                break;
            }
        }

        // Each rate is divided by 1024 and passed as megabits per second, so 54000 becomes about
        // 52.73.
        double txMbit = connection.wlanAssociationAttributes.ulTxRate.intValue() / 1024.;
        double rxMbit = connection.wlanAssociationAttributes.ulRxRate.intValue() / 1024.;
        DefaultAssociation result = new DefaultAssociation(
                UnknownScanningUnit.getInstance(),
                Optional.of(MACAddress.from(connection.wlanAssociationAttributes.dot11Bssid)),
                Optional.of(essid),
                getChannel(),
                band,
                DataRate.megaBitsPerSecond(txMbit),
                DataRate.megaBitsPerSecond(rxMbit));

        // Freed only after every field has been read out of the native buffer.
        wifiHandle.getNativeWifi().WlanFreeMemory(dataPointer.getValue());

        return result;
    }

    /**
     * Returns an empty list when registration or scan start fails; throws RuntimeException on
     * interrupt or failed deregistration.
     */
    public List<Measurement> scan() {

        // Filled on the callback's thread and read after await, which the latch orders after every
        // add.
        final List<Measurement> measurements = new LinkedList<Measurement>();

        // With a count of 1 the first countDown releases await; later ones change nothing.
        final CountDownLatch latch = new CountDownLatch(1);

        WLAN_NOTIFICATION_CALLBACK callback = new WLAN_NOTIFICATION_CALLBACK() {
            public void callback(Pointer dataPointer, Pointer context) {
                WLAN_NOTIFICATION_DATA.ByReference data = new WLAN_NOTIFICATION_DATA.ByReference(dataPointer);

                LOG.debug(String.format("callback called with notification source %d, code %d", data.NotificationSource, data.NotificationCode));

                // Only an ACM scan_complete for this interface's GUID fetches the BSS list; other
                // notifications fall through to countDown.
                if (data.NotificationSource == 0x00000008 && data.NotificationCode == WLAN_NOTIFICATION_ACM.scan_complete.code && data.InterfaceGuid.equals(guid)) {

                    PointerByReference bssListReference = new PointerByReference();

                    int bssListResult = wifiHandle.getNativeWifi().WlanGetNetworkBssList(
                            wifiHandle.getHandle(),
                            new GUID.ByReference(guid.getPointer()),
                            null,
                            1,
                            false,
                            null,
                            bssListReference);

                    if (bssListResult != 0) {
                        LOG.debug("Failed to get BSS list, retval: " + bssListResult);
                    } else {
                        Pointer ptr = bssListReference.getPointer().getPointer(0);
                        WLAN_BSS_LIST bssList = new WLAN_BSS_LIST(ptr);
                        for (WLAN_BSS_ENTRY each : bssList.wlanBssEntries) {
                            // Each BSS entry becomes one measurement: MAC from the BSSID, SSID
                            // trimmed to its length, channel from the center frequency, security
                            // recorded as none, timestamp now and the RSSI as dBm, so -67 gives
                            // Power.dBm(-67).
                            measurements.add(new DefaultMeasurement(
                                    AccessPointMeasurement.create(
                                            MACAddress.from(each.dot11Bssid),
                                            Optional.of(new Network(Native.toString(Arrays.copyOf(each.dot11Ssid.ucSSID, each.dot11Ssid.uSSIDLength.intValue())))),
                                            channelFrom(each),
                                            null,
                                            Optional.of(Security.none()),
                                            null,
                                            new byte[]{}),
                                    new StationMeasurement(
                                            TimePoint.from(new Date()),
                                            Power.dBm(each.lRssi.intValue()),
                                            UnknownPower.getInstance(),
                                            channelFrom(each))));
                        }
                        // Freed only after the loop has converted every entry.
                        wifiHandle.getNativeWifi().WlanFreeMemory(ptr);
                    }
                }
                // Runs after every notification, matched or not, so await also returns on any
                // other ACM notification that arrives first, possibly with measurements still
                // empty.
                latch.countDown();
            }
        };

        LOG.debug("Registering notification");
        // Registering before WlanScan keeps the completion notification from arriving before a
        // callback exists.
        int registerNotificationReturnValue = wifiHandle.getNativeWifi().WlanRegisterNotification(
                wifiHandle.getHandle(),
                8, // WLAN_NOTIFICATION_SOURCE_ACM
                false,
                callback,
                null,
                null,
                null);

        if (registerNotificationReturnValue != 0) {
            LOG.info("Failed to register notification, return value: " + registerNotificationReturnValue);
            return Collections.emptyList();
        }

        LOG.debug("Starting scan");
        // On failure the registration is undone before returning.
        if (wifiHandle.getNativeWifi().WlanScan(wifiHandle.getHandle(), new GUID.ByReference(guid.getPointer()), null, null, null) != 0) {
            LOG.debug("Could not start scan");
            deregisterNotifications();
            return Collections.emptyList();
        }

        LOG.debug("waiting for scan to finish");
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException();
        }

        if (0 != deregisterNotifications()) {
            throw new RuntimeException("Failed to deregister notification");
        }

        return measurements;

    }

    /**
     * Re-registering with source NONE and no callback ends the subscription made in scan; returns
     * the API's code, 0 on success.
     */
    private int deregisterNotifications() {
        return wifiHandle.getNativeWifi().WlanRegisterNotification(
                wifiHandle.getHandle(),
                0, // WLAN_NOTIFICATION_SOURCE_NONE
                false,
                null,
                null,
                null,
                null);
    }

    /**
     * Treats ulChCenterFrequency as kilohertz, so 2437000 becomes Frequency.kiloHertz(2437000) for
     * Channel.forFrequency.
     */
    private Channel channelFrom(WLAN_BSS_ENTRY each) {
        return Channel.forFrequency(Frequency.kiloHertz(each.ulChCenterFrequency.intValue()));
    }

    @Override
    public String toString() {
        // Runs a live state query on every call, so each log of an interface makes a native call.
        return String.format("%s<%s, state: %s>", getClass().getSimpleName(), name, getState());
    }

}
