/*
 * Describes one choice in a radio filter, namely a WLAN band optionally narrowed to a named
 * channel set, Bluetooth with a selection, or the disabled state, and tests radios against it.
 * Static factories build each kind and getName gives the display text. Simulated radios are
 * matched on their own enabled flag, technology, band and channel, while other radios match only
 * through their recorded access point measurements. Equality covers all three fields, so equal
 * options behave alike in collections.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.radio.BluetoothSelection;
import com.sellenia.sitesurvey.ui.radio.RadioWlanBandState;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.WlanBand;

import java.util.Objects;

public class WlanBandOption implements Specification<Radio> {

    /**
     * NONE for every option except those from createBluetooth.
     */
    private final BluetoothSelection bluetoothSelection;
    final RadioWlanBandState bandState;
    final NamedChannelSet limitingChannelSet; // NullNamedChannelSet.INSTANCE means all channels of the whole band

    public static WlanBandOption createBluetooth(BluetoothSelection bluetoothSelection) {
        return new WlanBandOption(RadioWlanBandState.create(RadioTechnology.BLUETOOTH, WlanBand.UNKNOWN), NullNamedChannelSet.INSTANCE, bluetoothSelection);
    }

    public static WlanBandOption createWifi(WlanBand wlanBand) {
        return new WlanBandOption(RadioWlanBandState.create(RadioTechnology.IEEE802_11, wlanBand), NullNamedChannelSet.INSTANCE, BluetoothSelection.NONE);
    }

    public static WlanBandOption createWifi(WlanBand wlanBand, NamedChannelSet namedChannelSet) {
        return new WlanBandOption(RadioWlanBandState.create(RadioTechnology.IEEE802_11, wlanBand), namedChannelSet, BluetoothSelection.NONE);
    }

    public static WlanBandOption disabled() {
        // getName shows the shared disabled name for this option, and it matches simulated radios
        // only when they are switched off.
        return new WlanBandOption(RadioWlanBandState.disabled(null, WlanBand.UNKNOWN), NullNamedChannelSet.INSTANCE, BluetoothSelection.NONE);
    }

    private WlanBandOption(RadioWlanBandState band, NamedChannelSet limitingChannelSet, BluetoothSelection bluetoothSelection) {
        super();
        this.bandState = band;
        this.limitingChannelSet = limitingChannelSet;
        this.bluetoothSelection = bluetoothSelection;
    }

    /**
     * A channel set takes priority in the name, giving "band name (set name)"; without one,
     * Bluetooth options join the Bluetooth name with the selection's external name and WLAN
     * options show the band name alone.
     */
    public String getName() {
        if (bandState.isEnabled()) {
            if (!NullNamedChannelSet.INSTANCE.equals(limitingChannelSet)) {
                return String.format("%s (%s)", bandState.getTechnology().getBandName(), limitingChannelSet.name);
            } else {
                if (bandState.getRadioTechnology().isBluetooth()) {
                    return RadioTechnology.getCapitalizedFirstLetterLowcaseBluetoothName() + " " + bluetoothSelection.getExternalName();
                } else {
                    return bandState.getTechnology().getBandName();
                }
            }
        } else {
            return RadioWlanBandState.getDisabledName();
        }
    }

    /**
     * Same as createWifi with the arguments in the other order.
     */
    public static WlanBandOption technology80211With(NamedChannelSet namedChannelSet, WlanBand wlanBand) {
        return createWifi(wlanBand, namedChannelSet);
    }

    private boolean doesMatch(Radio radio) {

        // For simulated radios a disabled option matches exactly the switched-off radios;
        // otherwise the radio technology must equal the option's before band or channel checks
        // run.
        if (radio.isSimulated()) {
            if (!bandState.isEnabled()) {
                return !radio.isRadioEnabled();
            }
            if (!bandState.getRadioTechnology().equals(radio.getRadioTechnology())) {
                return false;
            }
            if (NullNamedChannelSet.INSTANCE.equals(limitingChannelSet)) {
                // For the whole band, Bluetooth radios are split by owner: INTEGRATED needs an
                // owner that has more than Bluetooth, STAND_ALONE an owner that is Bluetooth only.
                if (BluetoothSelection.INTEGRATED.equals(bluetoothSelection) && radio.isBluetooth()) {
                    BleRadio apRadio = (BleRadio) radio;
                    return isEnabledAndRelevantRadioTechnology(apRadio) && !apRadio.getOwner().isOnlyBluetooth();
                } else if (BluetoothSelection.STAND_ALONE.equals(bluetoothSelection) && radio.isBluetooth()) {
                    BleRadio apRadio = (BleRadio) radio;
                    return isEnabledAndRelevantRadioTechnology(apRadio) && apRadio.getOwner().isOnlyBluetooth();
                } else if (radio.isWlanRadio()) {
                    WifiRadio accessPointRadio = (WifiRadio) radio;
                    return isEnabledAndRelevantRadioTechnology(accessPointRadio);
                }
            } else {
                // With a channel set, a WLAN radio must be enabled, on the option's band and on a
                // channel whose primary number is in the set; a Bluetooth radio only needs to be
                // enabled.
                if (radio.isWlanRadio()) {
                    WifiRadio accessPointRadio = (WifiRadio) radio;
                    return radio.isRadioEnabled() && accessPointRadio.getBandChannel().getBand().equals(bandState.getTechnology())
                            && limitingChannelSet.channels.containsPrimaryNumber(accessPointRadio.getChannel().getPrimaryNumber());

                } else if (radio.isBluetooth()) {
                    return radio.isRadioEnabled();
                }
            }
        } else {
            // Radios that are not simulated match only as WLAN radios: for the whole band any
            // measurement on the option's band is enough, and with a channel set a measurement
            // must also fall in the set, as WlanBandMeasurementSpecification checks.
            if (NullNamedChannelSet.INSTANCE.equals(limitingChannelSet)) {
                if (radio.isWlanRadio()) {
                    return ((WifiRadio) radio).accessPointMeasurements()
                            .anyMatch(apm -> apm.getWlanBand().equals(bandState.getTechnology()));
                }
            } else {
                if (radio.isWlanRadio()) {
                    return ((WifiRadio) radio).containsMatchingMeasurements(new WlanBandMeasurementSpecification(this));
                }
            }
        }
        // Every path not decided above, such as a non-simulated Bluetooth radio, does not match.
        return false;
    }

    /**
     * The WLAN check also requires the radio's band to equal the option's band; the Bluetooth
     * overload below checks only enabled state and technology.
     */
    private boolean isEnabledAndRelevantRadioTechnology(WifiRadio apRadio) {
        return apRadio.isRadioEnabled() && bandState.getRadioTechnology().equals(apRadio.getRadioTechnology())
                && apRadio.getBandChannel().getBand().equals(bandState.getTechnology());
    }

    private boolean isEnabledAndRelevantRadioTechnology(BleRadio apRadio) {
        return apRadio.isRadioEnabled() && bandState.getRadioTechnology().equals(apRadio.getRadioTechnology());
    }

    @Override
    public boolean matches(Radio r) {
        return doesMatch(r);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        WlanBandOption that = (WlanBandOption) obj;

        // bluetoothSelection is compared with ==, and hashCode hashes the same three fields, so
        // equal options give equal hashes.
        return bluetoothSelection == that.bluetoothSelection &&
                Objects.equals(bandState, that.bandState) &&
                Objects.equals(limitingChannelSet, that.limitingChannelSet);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bluetoothSelection, bandState, limitingChannelSet);
    }

    public RadioWlanBandState getBandState() {
        return bandState;
    }
}
