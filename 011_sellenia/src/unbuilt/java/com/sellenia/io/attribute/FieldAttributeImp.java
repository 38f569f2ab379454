/*
 * Adapts one reflected Field to the AttributeImp accessor interface, so attribute classes can read
 * and write a single member of a node object by its type. Each scalar getter and setter forwards
 * to the matching Field method, using the node as the target instance. The *At methods first read
 * the field's current value as an array, then use java.lang.reflect.Array to reach one element.
 * The field is made accessible whenever it is assigned, so private members can be reached.
 * Reflection failures surface as checked exceptions, except in getValue, which turns them into a
 * placeholder string.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AttributeImp;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class FieldAttributeImp implements AttributeImp {

    /**
     * May be null: getName then returns null, but every accessor dereferences it directly, so a
     * field must be set before any get or set call.
     */
    protected Field field;

    /**
     * setAccessible(true) lifts Java access checks so private and protected members work; it is
     * skipped for null so that a field can be supplied later.
     */
    protected FieldAttributeImp(Field field) {
        this.field = field;
        if (field != null) {
        	field.setAccessible(true);
        }
    }

    public Field getField() {
        return field;
    }

    /**
     * Repeats the constructor's accessibility step, because a newly assigned Field object starts
     * with its own access check switched on.
     */
    public void setField(Field field) {
        this.field = field;
        if (field != null) {
            field.setAccessible(true);
        }
    }

    public String getName() {
        return (field != null) ? field.getName() : null;
    }

    /**
     * Meant for display, and never throws: a null value becomes "NULL" and any reflection error
     * becomes "???".
     */
    public String getValue(Object node) {
        try {
            Object val = field.get(node);
            return (val != null) ? val.toString() : "NULL";
        } catch (Exception e) {
            return "???";
        }
    }

    /**
     * The typed accessors rely on Field's own conversions: widening is allowed (getInt works on a
     * byte field), but a type that cannot convert, such as getByte on an int field, throws
     * IllegalArgumentException.
     */
    public byte getByte(Object node) throws Exception {
        return field.getByte(node);
    }

    public void setByte(Object node, byte value) throws Exception {
        field.setByte(node, value);
    }

    public short getShort(Object node) throws Exception {
        return field.getShort(node);
    }

    public void setShort(Object node, short value) throws Exception {
        field.setShort(node, value);
    }

    public int getInt(Object node) throws Exception {
        return field.getInt(node);
    }

    public void setInt(Object node, int value) throws Exception {
        field.setInt(node, value);
    }

    public boolean getBoolean(Object node) throws Exception {
        return field.getBoolean(node);
    }

    public void setBoolean(Object node, boolean value) throws Exception {
        field.setBoolean(node, value);
    }

    /**
     * The field must hold an int-compatible array: a null field value gives NullPointerException,
     * a non-array gives IllegalArgumentException, and an index outside 0..length-1 gives
     * ArrayIndexOutOfBoundsException.
     */
    public int getIntAt(Object node, int index) throws Exception {
        Object array = field.get(node);
        return Array.getInt(array, index);
    }

    public void setIntAt(Object node, int index, int value) throws Exception {
        Object array = field.get(node);
        Array.setInt(array, index, value);
    }

    public long getLong(Object node) throws Exception {
        return field.getLong(node);
    }

    public void setLong(Object node, long value) throws Exception {
        field.setLong(node, value);
    }

    public long getLongAt(Object node, int index) throws Exception {
        Object array = field.get(node);
        return Array.getLong(array, index);
    }

    public void setLongAt(Object node, int index, long value) throws Exception {
        Object array = field.get(node);
        Array.setLong(array, index, value);
    }

    public float getFloat(Object node) throws Exception {
        return field.getFloat(node);
    }

    public void setFloat(Object node, float value) throws Exception {
        field.setFloat(node, value);
    }

    public double getDouble(Object node) throws Exception {
        return field.getDouble(node);
    }

    public void setDouble(Object node, double value) throws Exception {
        field.setDouble(node, value);
    }

    public double getDoubleAt(Object node, int index) throws Exception {
        Object array = field.get(node);
        return Array.getDouble(array, index);
    }

    public void setDoubleAt(Object node, int index, double value)
        throws Exception {
        Object array = field.get(node);
        Array.setDouble(array, index, value);
    }

    /**
     * The cast fails with ClassCastException if the field holds a non-String object; null passes
     * through as null.
     */
    public String getString(Object node) throws Exception {
        return (String)field.get(node);
    }

    public void setString(Object node, String value) throws Exception {
        field.set(node, value);
    }

    public String getStringAt(Object node, int index) throws Exception {
        Object array = field.get(node);
        return (String)Array.get(array, index);
    }

    public void setStringAt(Object node, int index, String value)
        throws Exception {
        Object array = field.get(node);
        Array.set(array, index, value);
    }

    public Object getObject(Object node) throws Exception {
        return field.get(node);
    }

    public void setObject(Object node, Object value) throws Exception {
        field.set(node, value);
    }

    public Object getObjectAt(Object node, int index) throws Exception {
        Object array = field.get(node);
        return Array.get(array, index);
    }

    public void setObjectAt(Object node, int index, Object value)
        throws Exception {
        Object array = field.get(node);
        Array.set(array, index, value);
    }

    /**
     * Throws IllegalArgumentException when the field's value is not an array, and
     * NullPointerException when it is null.
     */
    public int getArrayLength(Object node) throws Exception {
        Object array = field.get(node);
        return Array.getLength(array);
    }
}
