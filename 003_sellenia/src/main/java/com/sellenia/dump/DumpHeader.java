/*
 * Holds a parsed header's version, second version number and optional file order; toString leaves
 * out the file order.
 */
package com.sellenia.dump;

public class DumpHeader {
  
  short version;
  int epeVersion;
  Integer fileOrder;
  
  public short getVersion() {
    return version;
  }

  public int getEpeVersion() {
    return epeVersion;
  }
  
  public String toString() {
    return "DumpHeader: version=" + version + ", epeVersion=" + epeVersion;
  }

}
