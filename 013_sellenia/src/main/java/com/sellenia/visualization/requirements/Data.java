/*
 * Immutable record of one reading: an integer id, a float value and level, and its channel, all
 * fixed at construction.
 */
package com.sellenia.visualization.requirements;

import com.sellenia.wifi.channel.Channel;

public class Data {
  public final int id;
  public final float value;
  public final float level;
  public final Channel channel;

  public Data(int id, float value, float level, Channel channel) {
    this.id = id;
    this.value = value;
    this.level = level;
    this.channel = channel;
  }

}
