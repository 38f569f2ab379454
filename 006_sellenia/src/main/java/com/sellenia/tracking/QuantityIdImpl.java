/*
 * Identifies a quantity by an integer. Equality, hash and ordering all use only that number, and
 * get returns the instance itself.
 */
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

  @Override
  public int hashCode() {
    return idNumber;
  }

  @Override
  public boolean equals(Object obj) {
    // Only another QuantityIdImpl can be equal, even though compareTo accepts any QuantityID.
    if(obj instanceof QuantityIdImpl)
      return idNumber == ((QuantityIdImpl)obj).idNumber;
    return false;
  }

  /**
   * Orders by id number.
   */
  @Override
  public int compareTo(QuantityID o) {
    return idNumber - o.getIdNumber();
  }

  @Override
  public QuantityID get() {
    return this;
  }

  @Override
  public String toString() {
    return "Q"+idNumber;
  }
}
