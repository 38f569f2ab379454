/*
 * Maps one native IP routing row as a JNA structure of fourteen 32-bit int fields.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public class MIB_IPFORWARDROW extends Structure {
  public int dwForwardDest;
  public int dwForwardMask;
  public int dwForwardPolicy;
  public int dwForwardNextHop;
  public int dwForwardIfIndex;
  public int dwForwardType;
  public int dwForwardProto;
  public int dwForwardAge;
  public int dwForwardNextHopAS;
  public int dwForwardMetric1;
  public int dwForwardMetric2;
  public int dwForwardMetric3;
  public int dwForwardMetric4;
  public int dwForwardMetric5;

  /**
   * Allocates its own native memory.
   */
  public MIB_IPFORWARDROW() {
    super();
  }
  /**
   * Wraps existing native memory, for example one row inside a table buffer.
   */
  public MIB_IPFORWARDROW(Pointer memory) {
    super(memory);
  }
}
