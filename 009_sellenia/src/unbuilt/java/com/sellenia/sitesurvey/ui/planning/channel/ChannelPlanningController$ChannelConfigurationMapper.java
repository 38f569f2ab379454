package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.sitesurvey.model.accesspoint.ChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Temporarily moves the given simulated and measured radios to the first channel of their band,
 * and later puts their original channels back.
 */
final class ChannelPlanningController$ChannelConfigurationMapper {

    private final Map<SimulatedWifiRadio, Channel> originalSimulatedRadioChannels = new HashMap<>();
    private final Map<MeasuredWifiRadio, ChannelConfiguration> originalMeasuredRadioChannels = new HashMap<>();
    private final Map<FrequencyBand, Channel> defaultChannelsForBand = new HashMap<>();
    private final Map<FrequencyBand, ChannelConfiguration> defaultChannelConfigurationsForBand = new HashMap<>();

    private final AtomicBoolean configurationModified = new AtomicBoolean(false);

    /**
     * Snapshots the current channels. Radios that are neither simulated nor measured are never
     * changed.
     */
    public ChannelPlanningController$ChannelConfigurationMapper(Set<WifiRadio> allRadios) {
        allRadios.forEach(wifiRadio -> {
            if (wifiRadio instanceof SimulatedWifiRadio) {
                originalSimulatedRadioChannels.put(((SimulatedWifiRadio) wifiRadio), wifiRadio.getChannel());
                return;
            }
            if (wifiRadio instanceof MeasuredWifiRadio)
                originalMeasuredRadioChannels.put(((MeasuredWifiRadio)wifiRadio), ((MeasuredWifiRadio) wifiRadio).getChannelConfiguration());
        });
        // One default per known band: its first channel, plus an overriding configuration for that
        // channel.
        FrequencyBand.KNOWN_VALUES.forEach(frequencyBand -> {
            Channel firstChannel = Channel.getFirstChannel(frequencyBand);
            defaultChannelsForBand.put(frequencyBand, firstChannel);
            defaultChannelConfigurationsForBand.put(frequencyBand, new OverridingChannelConfiguration(firstChannel));
        });
    }

    /**
     * Changes radios on the JavaFX thread and waits for it. The flag is set only after every radio
     * has been changed.
     */
    public void setDefaults() {
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            originalSimulatedRadioChannels.forEach((radio, channel) ->
                    radio.setChannel(defaultChannelsForBand.get(radio.getFrequencyBand())));
            originalMeasuredRadioChannels.forEach((radio, channelConfiguration) ->
                    radio.setChannelConfiguration(defaultChannelConfigurationsForBand.get(radio.getFrequencyBand())));
            configurationModified.set(true);
        });
    }

    /**
     * Does nothing unless setDefaults completed, so it can be called from a finally block even if
     * setDefaults never ran.
     */
    public void setOriginals() {
        if (configurationModified.get()) {
            JavaFXUtil.runInJavaFXThreadAndWait(() -> {
                originalSimulatedRadioChannels.forEach(SimulatedWifiRadio::setChannel);
                originalMeasuredRadioChannels.forEach(MeasuredWifiRadio::setChannelConfiguration);
                configurationModified.set(false);
            });
        }
    }

}
