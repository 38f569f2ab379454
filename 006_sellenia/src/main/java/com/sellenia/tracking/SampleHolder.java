/*
 * Holds one sorted set of samples together with a timestamp and a CoordinateSystem item, tied to a
 * CoordinateSystemBuilder parent fixed at construction.
 */
package com.sellenia.tracking;

import java.util.TreeSet;

public class SampleHolder  {

  private long timestamp;
  private CoordinateSystem item;
  private TreeSet samples;
  final CoordinateSystemBuilder parent;

  protected SampleHolder(CoordinateSystemBuilder parent) {
    this.parent = parent;
    // A timestamp of -1 and a null item mark the holder as empty, which is the state reset
    // restores.
    this.timestamp = -1;
    this.item = null;

    samples = new TreeSet();
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setItem(CoordinateSystem item) {
    this.item = item;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setSamples(TreeSet samples) {
    this.samples = samples;
  }

  public TreeSet  getSamples() {
    return samples;
  }

  public CoordinateSystem getItem() {
    return item;
  }

  /**
   * Clears the current set in place, so a set handed in through setSamples is emptied wherever
   * else it is referenced.
   */
  public void reset() {
    samples.clear();
    item = null;
    timestamp = -1;
  }

}
