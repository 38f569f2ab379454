/*
 * Pooled node holding a channel, frequency, cell index and source index. copyFrom fills the first
 * three from a zone connection's zone, column and row and sets the source index to -1. copyStamp
 * copies the base stamp and then all four fields from another record.
 */
package com.sellenia.tracking;

public class MeasurementRecord extends PooledNode {
  public short channel;
  public int frequency;
  public int cellIndex;
  public short sourceIndex;
  
  public void copyFrom (ZoneConnection loc) {
    this.channel = loc.zone;
    this.frequency = loc.column;
    this.cellIndex = loc.row;
    this.sourceIndex = -1;
  }

  /**
   * Copies node stamp information from another node.
   * 
   * @param src node to copy from.
   */
  @Override
  public void copyStamp (PooledNode src) {
    super.copyStamp(src);
    // The cast throws ClassCastException when src is any other PooledNode subtype.
    MeasurementRecord m = (MeasurementRecord) src;
    this.channel = m.channel;
    this.frequency = m.frequency;
    this.cellIndex = m.cellIndex;
    this.sourceIndex = m.sourceIndex;
  }   
}
