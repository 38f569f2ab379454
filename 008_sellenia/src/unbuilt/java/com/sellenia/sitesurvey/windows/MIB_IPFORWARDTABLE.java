/*
 * Maps the native IP forwarding table: an entry count followed by a row array fixed at
 * Iphlpapi.MAX_ADATER_COUNT slots.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;

public class MIB_IPFORWARDTABLE extends Structure {
  public static class ByReference extends MIB_IPFORWARDTABLE implements Structure.ByReference {
    public ByReference(Pointer memory) {
      super(memory);
    }
    public ByReference() {
      super();
    }
  }
  public static class ByValue extends MIB_IPFORWARDTABLE implements Structure.ByValue {}

  public int dwNumEntries;
    /**
     * The array length fixes the structure size. The native count may be smaller, so only getRows
     * trims to it.
     */
    public MIB_IPFORWARDROW[] rows = new MIB_IPFORWARDROW[Iphlpapi.MAX_ADATER_COUNT];

  public MIB_IPFORWARDTABLE() {
    super();
    setAlignType(Structure.ALIGN_DEFAULT);
  }

  /**
   * Wraps existing native memory and reads it at once, so dwNumEntries and the rows are filled on
   * return.
   */
  public MIB_IPFORWARDTABLE(Pointer memory) {
    useMemory(memory);
    read();
  }

  public MIB_IPFORWARDROW[] getRows() {
    // The copy holds only the reported entries. For example, with dwNumEntries 3 it returns rows 0
    // to 2.
    return Arrays.copyOfRange(this.rows, 0, this.dwNumEntries);
  }
}
