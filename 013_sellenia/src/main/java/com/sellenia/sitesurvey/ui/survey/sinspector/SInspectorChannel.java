/*
 * Holds the observable state the inspector shows for one channel: its noise floor, spectrum
 * utilization, overlaps with radios and the radios on it. Until set, these read as unknown power,
 * undefined percentage and immutable empty sets. New sets are therefore stored by setting the
 * property, not by adding to its current value.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.fraction.Percentage;
import com.sellenia.fraction.UndefinedPercentage;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

import java.util.Collections;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class SInspectorChannel
{
    private final Channel channel;
    private final ObjectProperty<Power> spectrumNoiseFloor = //
            new SimpleObjectProperty<>(UnknownPower.getInstance());
    private final ObjectProperty<Percentage> spectrumUtilization = //
            new SimpleObjectProperty<>(UndefinedPercentage.INSTANCE);
    private final ObjectProperty<Set<SInspectorChannelOverlap>> channelOverlap = //
            new SimpleObjectProperty<>(Collections.emptySet());
    private final ObjectProperty<Set<SInspectorRadio>> radios = //
            new SimpleObjectProperty<>(Collections.emptySet());

    /**
     * The channel is fixed at construction; only the properties change.
     */
    public SInspectorChannel(Channel channel)
    {
        this.channel = channel;
    }

    public Channel getChannel()
    {
        return channel;
    }

    public ObjectProperty<Power> noiseFloorProperty()
    {
        return spectrumNoiseFloor;
    }

    public ObjectProperty<Percentage> spectrumUtilizationProperty()
    {
        return spectrumUtilization;
    }

    public ObjectProperty<Set<SInspectorChannelOverlap>> channelOverlapProperty()
    {
        return channelOverlap;
    }

    public ObjectProperty<Set<SInspectorRadio>> radiosProperty()
    {
        return radios;
    }
}
