package com.sellenia.sitesurvey.windows;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class IP_ADDR_STRING extends Structure {

  /**
   * Uses the native memory at pointer rather than allocating. That memory must stay valid while
   * the object is read.
   */
  public static IP_ADDR_STRING fromPointer(Pointer pointer) {
    IP_ADDR_STRING result = new IP_ADDR_STRING();
    result.useMemory(pointer);
    return result;
  }

  // C Syntax:
  //   struct _IP_ADDR_STRING* Next;
  public Pointer Next;

  // C Syntax:
  //   IP_ADDRESS_STRING IpAddress;
  public IP_ADDRESS_STRING IpAddress;

  // C Syntax:
  //   IP_ADDRESS_STRING IpMask;
  public IP_ADDRESS_STRING IpMask;

  // C Syntax:
  //   DWORD Context;
  public int Context;
}
