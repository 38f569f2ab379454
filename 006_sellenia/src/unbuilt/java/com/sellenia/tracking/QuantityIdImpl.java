package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;

public class QuantityIdImpl implements QuantityID {

  private int idNumber;

  public QuantityIdImpl(int idNumber) {
    this.idNumber = idNumber;
  }

  @Override
  public int getIdNumber() {
    return idNumber;
  }

  /**
   * Equality and hash use only idNumber, so ids with the same number act as the same map key.
   */
  @Override
  public int hashCode() {
    return idNumber;
  }

  @Override
  public boolean equals(Object obj) {
    if(obj instanceof QuantityIdImpl)
      return idNumber == ((QuantityIdImpl)obj).idNumber;
    return false;
  }

  /**
   * Orders by id number. Throws ClassCastException for an argument that is not a QuantityID.
   */
  public int compareTo(Object o) {
    return idNumber - ((QuantityID)o).getIdNumber();
  }

  @Override
  public String toString() {
    return "Q"+idNumber;
  }
}
