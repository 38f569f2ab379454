/*
 * Holds one channel together with its observable inspector values: spectrum noise floor, spectrum
 * utilization, overlapping channels and radios. Each property starts with a placeholder (unknown
 * power, undefined percentage or an empty set) until data is set.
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

public class InspectorChannel {

  private final Channel channel;

  /**
   * Exposed through noiseFloorProperty, a name that differs from this field's.
   */
  private final ObjectProperty<Power> spectrumNoiseFloor =
      new SimpleObjectProperty<>(UnknownPower.getInstance());
  private final ObjectProperty<Percentage> spectrumUtilization =
      new SimpleObjectProperty<>(UndefinedPercentage.INSTANCE);
  /**
   * Starts as Collections.emptySet, which cannot be changed, so updates must set a new set rather
   * than add to the current one.
   */
  private final ObjectProperty<Set<InspectorChannelOverlap>> channelOverlap =
      new SimpleObjectProperty<>(Collections.emptySet());
  private final ObjectProperty<Set<InspectorRadio>> radios = new SimpleObjectProperty<>(Collections.emptySet());

  public InspectorChannel(Channel channel) {
    this.channel = channel;
  }

  public Channel getChannel() {
    return channel;
  }

  public ObjectProperty<Power> noiseFloorProperty() {
    return spectrumNoiseFloor;
  }

  public ObjectProperty<Percentage> spectrumUtilizationProperty() {
    return spectrumUtilization;
  }

  public ObjectProperty<Set<InspectorChannelOverlap>> channelOverlapProperty() {
    return channelOverlap;
  }

  public ObjectProperty<Set<InspectorRadio>> radiosProperty() {
    return radios;
  }
}
