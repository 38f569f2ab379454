/*
 * Wraps a short array of per-slot signal values with two sentinels, NA for a missing reading and
 * NOT_HEARD for a source not received. hasValue is false only for NOT_HEARD, isValid excludes both
 * sentinels, and clear resets every slot to NA.
 */
package com.sellenia.tracking;

import java.util.Arrays;

public class SignalVector {
  static final int NA = -32768;
  static final int NOT_HEARD = 32767;
  private short[] values;

  public SignalVector (short[] values) {
    // Keeps the caller's array, so later changes to it show through here; the copy constructor
    // allocates its own array instead.
    this.values = values;
  }

  public SignalVector (SignalVector v) {
    this.values = new short[v.values.length];
    System.arraycopy(v.values, 0, this.values, 0, v.values.length);
  }

  public int size () { return this.values.length; }

  public short valueAt (int avgCount) { return this.values[avgCount]; }

  public void clear () { Arrays.fill(this.values, (short) NA); }

  public boolean hasValue (int avgCount) { return this.values[avgCount] != NOT_HEARD; }

  public boolean isValid (int avgCount) { return this.hasValue(avgCount) && this.values[avgCount] != NA; }

  public void setValue (int avgCount, short value) { this.values[avgCount] = value; }

  @Override
  public String toString () {
    StringBuffer b = new StringBuffer();
    b.append('[');
    for (int i = 0; i < this.values.length; i++) {
      if (i > 0) {
        b.append(',');
      }
      if (this.values[i] == NA) {
        b.append("NA");
      } else if (this.values[i] != NOT_HEARD) {
        b.append((int) this.values[i]);
      }
    }
    b.append(']');
    return b.toString();
  }
}
