/*
 * Holds one overlap between a table channel and a radio, together with the overlap result and that
 * radio's power, all fixed at construction. Equality and hashing cover all four fields and accept
 * nulls. As a result, the HashSet that InspectorChannelTableModel fills per channel number keeps a
 * single entry for each identical combination.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.ui.survey.sinspector.util.ChannelOverlap;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;

public class InspectorChannelOverlap {

    /**
     * The channel the overlap is reported for, which is the table row's channel rather than the
     * radio's own channel.
     */
    private final Channel channel;
    private final InspectorRadio radio;
    private final ChannelOverlap overlap;
    private final Power power;

    public InspectorChannelOverlap(Channel channel, InspectorRadio radio, ChannelOverlap overlap, Power power) {
        this.channel = channel;
        this.radio = radio;
        this.overlap = overlap;
        this.power = power;
    }

    public Channel getChannel() {
        return channel;
    }

    public InspectorRadio getRadio() {
        return radio;
    }

    public ChannelOverlap getOverlap() {
        return overlap;
    }

    public Power getPower() {
        return power;
    }

    /**
     * Standard multiply-by-31 fold over overlap, channel, radio and power in that order. A null
     * field contributes 0, which matches equals treating two nulls as equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((overlap == null) ? 0 : overlap.hashCode());
        result = prime * result + ((channel == null) ? 0 : channel.hashCode());
        result = prime * result + ((radio == null) ? 0 : radio.hashCode());
        result = prime * result + ((power == null) ? 0 : power.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class is compared, so a subclass instance never equals a plain
        // InspectorChannelOverlap, even when all fields are equal.
        if (getClass() != obj.getClass())
            return false;
        InspectorChannelOverlap other = (InspectorChannelOverlap) obj;
        if (overlap == null) {
            if (other.overlap != null)
                return false;
        } else if (!overlap.equals(other.overlap))
            return false;
        if (channel == null) {
            if (other.channel != null)
                return false;
        } else if (!channel.equals(other.channel))
            return false;
        if (radio == null) {
            if (other.radio != null)
                return false;
        } else if (!radio.equals(other.radio))
            return false;
        if (power == null) {
            if (other.power != null)
                return false;
        } else if (!power.equals(other.power))
            return false;
        return true;
    }

}
