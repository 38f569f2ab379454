/*
 * Maps a native WPA information-element record into j2native arguments so native code can fill it,
 * then turns its version field into a Security value; fields sit in memory in the order given to
 * initialize.
 */
package com.sellenia.client.structure;

import com.sellenia.client.constants.Security;
import com.smardec.j2native.Argument;
import com.smardec.j2native.ArrayArgument;
import com.smardec.j2native.Structure;
import com.smardec.j2native.UInt16;
import com.smardec.j2native.UInt32;
import com.smardec.j2native.UInt8;

public class WPAIE extends Structure {

  UInt8 elementID;
  UInt8 length;
  UInt8[] oui;
  UInt8 ouiType;
  UInt16 version;
  UInt32 mCipher;
  UInt16 uCipherCount;
  UInt32[] uCiphers;
  UInt16 authSelectorCount;
  UInt32[] authSelectors;
  UInt16 caps;

  public WPAIE() {
    super(new Argument[0], 1);

    elementID = new UInt8();
    length = new UInt8();
    oui = ArrayHelper.createUInt8Array(3);
    ouiType = new UInt8();
    version = new UInt16();
    mCipher = new UInt32();
    uCipherCount = new UInt16();
    // Room is fixed at eight entries, so uCipherCount, not the array length, tells how many hold
    // data.
    uCiphers = ArrayHelper.createUInt32Array(8); //max count
    authSelectorCount = new UInt16();
    authSelectors = ArrayHelper.createUInt32Array(8); // max count
    caps = new UInt16();

    // This argument order sets the memory layout, so reordering these fields changes which bytes
    // each one reads.
    initialize(new Argument[]{
      elementID,
      length,
      new ArrayArgument(oui),
      ouiType,
      version,
      mCipher,
      uCipherCount,
      new ArrayArgument(uCiphers),
      authSelectorCount,
      new ArrayArgument(authSelectors),
      caps});
  }

  public Security getSecurity() {
    // Only the version field decides the result; the cipher and auth-selector fields are not
    // consulted.
    return Security.fromInt(version.intValue());
  }
}
