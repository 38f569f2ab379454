/*
 * Filters radios by a chosen band as a Specification<Radio>: an option pairs a RadioWlanBandState
 * (technology and band, or disabled), an optional channel set that narrows matches, and a
 * BluetoothSelection. The factories build Bluetooth, Wi-Fi, channel-limited Wi-Fi and disabled
 * options, with NullNamedChannelSet.INSTANCE meaning no channel limit. matches delegates to
 * doesMatch, which judges simulated radios by their own state, band and channel, and other radios
 * by their access point measurements. getName builds the label that toString returns.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.radio.BluetoothSelection;
import com.sellenia.sitesurvey.ui.radio.RadioWlanBandState;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.WlanBand;

import java.util.Objects;

public class WlanBandOption implements Specification<Radio> {

    /**
     * The band is UNKNOWN and there is no channel limit; the BluetoothSelection alone decides, in
     * doesMatch, whether integrated or stand-alone Bluetooth radios match.
     */
    public static WlanBandOption createBluetooth(BluetoothSelection bluetoothSelection) {
        return new WlanBandOption(RadioWlanBandState.create(RadioTechnology.BLUETOOTH, WlanBand.UNKNOWN),
                NullNamedChannelSet.INSTANCE, bluetoothSelection);
    }

    public static WlanBandOption createWifi(WlanBand wlanBand) {
        return new WlanBandOption(RadioWlanBandState.create(RadioTechnology.IEEE802_11, wlanBand),
                NullNamedChannelSet.INSTANCE, BluetoothSelection.NONE);
    }

    public static WlanBandOption createWifi(WlanBand wlanBand, NamedChannelSet channelSet) {
        return new WlanBandOption(RadioWlanBandState.create(RadioTechnology.IEEE802_11, wlanBand),
                channelSet, BluetoothSelection.NONE);
    }

    /**
     * The technology is null here; getName and the simulated branch of doesMatch test isEnabled
     * before reading it.
     */
    public static WlanBandOption disabled() {
        return new WlanBandOption(RadioWlanBandState.disabled(null, WlanBand.UNKNOWN),
                NullNamedChannelSet.INSTANCE, BluetoothSelection.NONE);
    }

    final RadioWlanBandState bandState;
    final NamedChannelSet limitingChannelSet;
    private final BluetoothSelection bluetoothSelection;

    private WlanBandOption(RadioWlanBandState bandState, NamedChannelSet namedChannelSet,
            BluetoothSelection bluetoothSelection) {
        this.bandState = bandState;
        this.limitingChannelSet = namedChannelSet;
        this.bluetoothSelection = bluetoothSelection;
    }

    public String getName() {
        if (this.bandState.isEnabled()) {
            // A channel limit takes precedence over the Bluetooth and plain names; the band name
            // comes from a BandChannel built with the set's lowest channel, giving a label like
            // "<band name> (<set name>)".
            if (!NullNamedChannelSet.INSTANCE.equals(this.limitingChannelSet)) {
                BandChannel bandAndChannel = new BandChannel(this.bandState.getTechnology(),
                        this.limitingChannelSet.channels.lowest());
                String bandName = bandAndChannel.getBandWifiAllianceName();
                return String.format("%s (%s)", bandName, this.limitingChannelSet.name);
            }
            if (this.bandState.getRadioTechnology().isBluetooth()) {
                return RadioTechnology.getCapitalizedFirstLetterLowcaseBluetoothName() + " "
                        + this.bluetoothSelection.getExternalName();
            }
            // An enabled Wi-Fi option without a channel limit uses the band's getWifiAllianceName.
            return this.bandState.getTechnology().getWifiAllianceName();
        }
        return RadioWlanBandState.getDisabledName();
    }

    /**
     * Same as createWifi(band, channelSet) with the arguments in the other order.
     */
    public static WlanBandOption technology80211With(NamedChannelSet channelSet, WlanBand band) {
        return WlanBandOption.createWifi(band, channelSet);
    }

    private boolean doesMatch(Radio radio) {
        if (radio.isSimulated()) {
            // For a disabled option, simulated radios match only when switched off; for an enabled
            // one, the radio technology must equal the option's before any band or Bluetooth check
            // runs.
            if (!this.bandState.isEnabled()) {
                return !radio.isRadioEnabled();
            } else if (!this.bandState.getRadioTechnology().equals(radio.getRadioTechnology()))
                return false;
            else if (NullNamedChannelSet.INSTANCE.equals(this.limitingChannelSet)) {
                // Integrated and stand-alone options split enabled Bluetooth radios by owner:
                // integrated takes radios whose owner is not only Bluetooth, stand-alone takes
                // those whose owner is only Bluetooth.
                if (BluetoothSelection.INTEGRATED.equals(this.bluetoothSelection) && radio.isBluetooth()) {
                    // Bluetooth without stand alone Bluetooth connected:
                    BleRadio bluetoothRadio = (BleRadio) radio;
                    return isEnabledAndRelevantRadioTechnology(bluetoothRadio)
                            && (radio.getOwner().isOnlyBluetooth() == false);
                } else if (BluetoothSelection.STAND_ALONE.equals(this.bluetoothSelection) && radio.isBluetooth()) {
                    // With stand alone Bluetooth connected:
                    BleRadio bluetoothRadio = (BleRadio) radio;
                    return isEnabledAndRelevantRadioTechnology(bluetoothRadio)
                            && radio.getOwner().isOnlyBluetooth();
                } else {
                    // In every other case the radio must be an enabled WLAN radio on the option's
                    // band; anything else reaches the final false.
                    if (radio.isWlanRadio()) {
                        WifiRadio wifiRadio = (WifiRadio) radio;
                        return isEnabledAndRelevantRadioTechnology(wifiRadio);
                    }
                }
            } else {
                if (radio.isWlanRadio()) {
                    WifiRadio wifiRadio = (WifiRadio) radio;
                    // With a channel limit the radio must be enabled, on the option's band, and
                    // have its primary channel number in the set at its frequency band; radio
                    // technology is not compared here.
                    return (radio.isRadioEnabled()
                            && wifiRadio.getBandChannel().getBand().equals(this.bandState.getTechnology()) &&
                            this.limitingChannelSet.channels.containsPrimaryNumberAt(
                                    wifiRadio.getChannel().getFrequencyBand(),
                                    wifiRadio.getChannel().getPrimaryNumber()));
                } else if (radio.isBluetooth()) {
                    // Any enabled Bluetooth radio matches a channel-limited option, whatever the
                    // channels.
                    return radio.isRadioEnabled();
                }
            }
        } else {
            // Measured radios are matched through their access point measurements; without a
            // channel limit one measurement on the option's band is enough, and non-WLAN radios
            // never match.
            if (NullNamedChannelSet.INSTANCE.equals(this.limitingChannelSet)) {
                if (radio.isWlanRadio()) {
                    WifiRadio wifiRadio = (WifiRadio) radio;
                    return wifiRadio.accessPointMeasurements()
                            .anyMatch(measurement -> {
                                return measurement.getWlanBand().equals(this.bandState.getTechnology());
                            });
                }
            } else {
                if (radio.isWlanRadio()) {
                    WifiRadio wifiRadio = (WifiRadio) radio;
                    // With a channel limit a measurement must also have its primary channel in the
                    // set at its frequency band.
                    return wifiRadio.containsMatchingMeasurements(new Specification<AccessPointMeasurement>() {
                        @Override
                        public boolean matches(AccessPointMeasurement ap) {
                            return ap.getWlanBand().equals(bandState.getTechnology()) &&
                                    limitingChannelSet.channels.containsPrimaryNumberAt(
                                            ap.getChannel().getFrequencyBand(),
                                            ap.getChannel().getPrimaryNumber());
                        }
                    });
                }
            }
        }
        return false;
    }

    /**
     * The overload is chosen by the static argument type: WLAN radios must also be on the option's
     * band, while the BleRadio version checks only enabled state and technology.
     */
    private boolean isEnabledAndRelevantRadioTechnology(WifiRadio radio) {
        return (radio.isRadioEnabled() &&
                this.bandState.getRadioTechnology().equals(radio.getRadioTechnology()) &&
                radio.getBandChannel().getBand().equals(this.bandState.getTechnology()));
    }

    private boolean isEnabledAndRelevantRadioTechnology(BleRadio radio) {
        return (radio.isRadioEnabled() && this.bandState.getRadioTechnology().equals(radio.getRadioTechnology()));
    }

    @Override
    public boolean matches(Radio radio) {
        return doesMatch(radio);
    }

    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        WlanBandOption that = (WlanBandOption) o;
        // The Bluetooth selection is compared by reference and the other two fields with equals;
        // hashCode hashes the same three fields, so equal options hash alike.
        return this.bluetoothSelection == that.bluetoothSelection &&
                Objects.equals(this.bandState, that.bandState) &&
                Objects.equals(this.limitingChannelSet, that.limitingChannelSet);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.bluetoothSelection, this.bandState, this.limitingChannelSet);
    }

    public RadioWlanBandState getBandState() {
        return this.bandState;
    }

}
