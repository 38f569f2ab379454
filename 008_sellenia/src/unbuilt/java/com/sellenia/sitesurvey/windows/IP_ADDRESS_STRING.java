/*
 * A fixed 16-byte native text address, embedded inline in other JNA structures.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.Structure;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class IP_ADDRESS_STRING extends Structure {

  public byte[] String = new byte[16];
}
