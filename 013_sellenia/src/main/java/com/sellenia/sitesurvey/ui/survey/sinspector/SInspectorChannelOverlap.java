/*
 * Pairs a channel with a radio, a ChannelOverlap value and a power as an immutable value.
 * SInspectorChannel keeps sets of these, and those sets rely on the equals and hashCode below.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.ui.survey.sinspector.util.ChannelOverlap;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;

public class SInspectorChannelOverlap
{
    private final Channel channel;
    private final SInspectorRadio radio;
    private final ChannelOverlap overlap;
    private final Power power;

    public SInspectorChannelOverlap(Channel channel, SInspectorRadio radio, ChannelOverlap overlap, Power power)
    {
        super();
        this.channel = channel;
        this.radio = radio;
        this.overlap = overlap;
        this.power = power;
    }

    public Channel getChannel()
    {
        return channel;
    }

    public SInspectorRadio getRadio()
    {
        return radio;
    }

    public ChannelOverlap getOverlap()
    {
        return overlap;
    }

    public Power getPower()
    {
        return power;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((overlap == null) ? 0 : overlap.hashCode());
        result = prime * result + ((channel == null) ? 0 : channel.hashCode());
        result = prime * result + ((radio == null) ? 0 : radio.hashCode());
        result = prime * result + ((power == null) ? 0 : power.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SInspectorChannelOverlap other = (SInspectorChannelOverlap) obj;
        if (overlap == null)
        {
            if (other.overlap != null)
                return false;
        }
        else if (!overlap.equals(other.overlap))
            return false;
        if (channel == null)
        {
            if (other.channel != null)
                return false;
        }
        else if (!channel.equals(other.channel))
            return false;
        if (radio == null)
        {
            if (other.radio != null)
                return false;
        }
        else if (!radio.equals(other.radio))
            return false;
        if (power == null)
        {
            if (other.power != null)
                return false;
        }
        else if (!power.equals(other.power))
            return false;
        return true;
    }
}
