/*
 * Implements attribute access by invoking reflected getter and setter methods on a node instead of
 * reading a field. Primitive getters cast the getter's result to the matching wrapper and unbox
 * it, and primitive setters box the value before the call. The indexed variants pass the index as
 * the first argument. The same getter and setter serve both plain and indexed calls, so an
 * instance fits only one of the two method shapes, and the array length comes from a separate,
 * optional size method.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AttributeImp;

import java.lang.reflect.Method;

/**
 * AttributeImp that accesses the attribute through getter and setter
 * methods.
 */

public class MethodAttributeImp implements AttributeImp {
  private String name;
  private Method setterMethod;
  private Method getterMethod;
  /**
   * Null when the three-argument constructor is used, and getArrayLength can only work when it is
   * set.
   */
  private Method sizeMethod;

  public MethodAttributeImp(String name, Method setterMethod,
                            Method getterMethod) {
    this(name, setterMethod, getterMethod, null);
  }

  public MethodAttributeImp(String name,
                            Method setterMethod,
                            Method getterMethod,
                            Method sizeMethod) {
    this.name = name;
    this.setterMethod = setterMethod;
    this.getterMethod = getterMethod;
    this.sizeMethod = sizeMethod;
  }

  public String getName() { return name; }

  /**
   * Gives a display string: the toString of the getter's result, "NULL" for a null result, and
   * "???" when the call throws.
   */
  public String getValue(Object node) {
    try {
      Object val = getterMethod.invoke(node);
      return val != null ? val.toString() : "NULL";
    }
    catch (Exception ex) {
      return "???";
    }
  }

  public byte getByte(Object node) throws Exception {
    // The getter must return a Byte; a null result makes the unboxing throw.
    return ((Byte) getterMethod.invoke(node)).byteValue();
  }

  public void setByte(Object node, byte value) throws Exception {
    // Method.invoke unwraps the Byte, so the setter may declare either byte or Byte as its
    // parameter.
    setterMethod.invoke(node, new Byte(value));
  }

  public short getShort(Object node) throws Exception {
    return ((Short) getterMethod.invoke(node)).shortValue();
  }

  public void setShort(Object node, short value) throws Exception {
    setterMethod.invoke(node, new Short(value));
  }

  public int getInt(Object node) throws Exception {
    return ((Integer) getterMethod.invoke(node)).intValue();
  }

  public void setInt(Object node, int value) throws Exception {
    setterMethod.invoke(node, new Integer(value));
  }

  public boolean getBoolean(Object node) throws Exception {
    return ((Boolean) getterMethod.invoke(node)).booleanValue();
  }

  public void setBoolean(Object node, boolean value) throws Exception {
    setterMethod.invoke(node, new Boolean(value));
  }

  public int getIntAt(Object node, int index) throws Exception {
    // For the indexed accessors the getter must take one int or Integer index argument.
    return ((Integer) getterMethod.invoke(node, new Integer(index))).intValue();
  }

  public void setIntAt(Object node, int index, int value) throws Exception {
    // The index comes first and the value second, matching a setter shaped like set(int, int).
    setterMethod.invoke(node, new Integer(index), new Integer(value));
  }

  public long getLong(Object node) throws Exception {
    return ((Long) getterMethod.invoke(node)).longValue();
  }

  public void setLong(Object node, long value) throws Exception {
    setterMethod.invoke(node, new Long(value));
  }

  public long getLongAt(Object node, int index) throws Exception {
    return ((Long) getterMethod.invoke(node, new Integer(index))).longValue();
  }

  public void setLongAt(Object node, int index, long value) throws Exception {
    setterMethod.invoke(node, new Integer(index), new Long(value));
  }

  public float getFloat(Object node) throws Exception {
    return ((Float) getterMethod.invoke(node)).floatValue();
  }

  public void setFloat(Object node, float value) throws Exception {
    setterMethod.invoke(node, new Float(value));
  }

  public double getDouble(Object node) throws Exception {
    return ((Double) getterMethod.invoke(node)).doubleValue();
  }

  public void setDouble(Object node, double value) throws Exception {
    setterMethod.invoke(node, new Double(value));
  }

  public double getDoubleAt(Object node, int index) throws Exception {
    return ((Double) getterMethod.invoke(node, new Integer(index))).doubleValue();
  }

  public void setDoubleAt(Object node, int index, double value) throws Exception {
    setterMethod.invoke(node, new Integer(index), new Double(value));
  }

  public String getString(Object node) throws Exception {
    // A result that is not a String makes the cast throw ClassCastException.
    return (String) getterMethod.invoke(node);
  }

  public void setString(Object node, String value) throws Exception {
    setterMethod.invoke(node, value);
  }

  public String getStringAt(Object node, int index) throws Exception {
    return (String) getterMethod.invoke(node, new Integer(index));
  }

  public void setStringAt(Object node, int index, String value) throws Exception {
    setterMethod.invoke(node, new Integer(index), value);
  }

  /**
   * Exceptions thrown inside the getter reach the caller wrapped by reflection in an
   * InvocationTargetException.
   */
  public Object getObject(Object node) throws Exception {
    return getterMethod.invoke(node);
  }

  public void setObject(Object node, Object value) throws Exception {
    setterMethod.invoke(node, value);
  }

  public Object getObjectAt(Object node, int index) throws Exception {
    return getterMethod.invoke(node, new Integer(index));
  }

  public void setObjectAt(Object node, int index, Object value) throws Exception {
    setterMethod.invoke(node, new Integer(index), value);
  }

  public int getArrayLength(Object node) throws Exception {
    // Needs a size method that returns an Integer.
    return ((Integer) sizeMethod.invoke(node)).intValue();
  }

}
