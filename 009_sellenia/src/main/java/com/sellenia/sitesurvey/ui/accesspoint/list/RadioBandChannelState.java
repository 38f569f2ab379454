/*
 * Immutable value that pairs a radio technology, a band/channel and an enabled flag. It is built
 * through static factories, either from explicit values or from a model radio. Every instance
 * passes the private constructor, which rejects a null technology and gives a Bluetooth radio with
 * an unknown channel a concrete one. toBandState reduces the value to technology, band and enabled
 * flag, while equals and hashCode compare all three fields.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.radio.RadioWlanBandState;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.channel.ChannelSet;

public class RadioBandChannelState {

    private final RadioTechnology radioTechnology;
    private final BandChannel bandChannel;
    private final boolean bEnabledState;

    /**
     * The two-argument factory always yields an enabled state, and disabled yields a disabled one.
     */
    public static RadioBandChannelState create(RadioTechnology technology, BandChannel bandChannel) {
        return new RadioBandChannelState(technology, bandChannel, true);
    }

    public static RadioBandChannelState disabled(RadioTechnology technology, BandChannel bandChannel) {
        return new RadioBandChannelState(technology, bandChannel, false);
    }

    public static RadioBandChannelState create(boolean bEnabled, RadioTechnology technology, BandChannel bandChannel) {
        return new RadioBandChannelState(technology, bandChannel, bEnabled);
    }

    /**
     * Only a WLAN radio is cast to WifiRadio to read its band channel; any other radio gets
     * BandChannel.UNKNOWN. The enabled flag is copied from the radio.
     */
    public static RadioBandChannelState create(Radio aRadio) {
        BandChannel bandChannel = aRadio.isWlanRadio() ? ((WifiRadio) aRadio).getBandChannel() : BandChannel.UNKNOWN;
        return new RadioBandChannelState(aRadio.getRadioTechnology(), bandChannel, aRadio.isRadioEnabled());
    }

    /**
     * A null technology throws IllegalArgumentException. A null bandChannel is accepted for
     * non-Bluetooth technologies, because the channel check below is only reached for Bluetooth.
     */
    private RadioBandChannelState(RadioTechnology technology, BandChannel bandChannel, boolean bEnabled) {
        if (technology == null) {
            throw new IllegalArgumentException("radioTechnology = " + technology);
        }
        this.radioTechnology = technology;
        this.bEnabledState = bEnabled;

        // For Bluetooth, an unknown channel is replaced via onChannel with the lowest of the known
        // Bluetooth channels. Known channels and all non-Bluetooth technologies are stored as
        // given.
        if (technology.isBluetooth() && !bandChannel.getChannel().isKnown()) {
            this.bandChannel = bandChannel.onChannel(ChannelSet.KNOWN_BLUETOOTH_CHANNELS.lowest());
        } else {
            this.bandChannel = bandChannel;
        }
    }

    public boolean isRadioEnabled() {
        return bEnabledState;
    }

    public RadioTechnology getRadioTechnology() {
        return radioTechnology;
    }

    public BandChannel getBandChannel() {
        return bandChannel;
    }

    /**
     * The enabled flag picks between the create and disabled factories, and only the band of the
     * channel is passed on, not the channel itself.
     */
    public RadioWlanBandState toBandState() {
        if (bEnabledState) {
            return RadioWlanBandState.create(radioTechnology, bandChannel.getBand());
        } else {
            return RadioWlanBandState.disabled(radioTechnology, bandChannel.getBand());
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; the null checks
        // match the null handling in equals.
        result = prime * result + (bEnabledState ? 1231 : 1237);
        result = prime * result + ((bandChannel == null) ? 0 : bandChannel.hashCode());
        result = prime * result + ((radioTechnology == null) ? 0 : radioTechnology.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RadioBandChannelState other = (RadioBandChannelState) obj;
        if (bEnabledState != other.bEnabledState) {
            return false;
        }
        if (bandChannel == null) {
            if (other.bandChannel != null) {
                return false;
            }
        } else if (!bandChannel.equals(other.bandChannel)) {
            return false;
        }
        // Technology is compared by reference, not with equals().
        if (radioTechnology != other.radioTechnology) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "RadioBandChannelState [radioTechnology=" + radioTechnology + ", bandChannel=" + bandChannel
                + ", bEnabledState=" + bEnabledState + "]";
    }

}
