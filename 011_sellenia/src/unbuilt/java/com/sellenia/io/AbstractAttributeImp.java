package com.sellenia.io;

/**
 * Description: Abstract implementation of AttributeImp to make
 *              AttributeImp implementations easier.
 */
abstract public class AbstractAttributeImp implements AttributeImp {

    /**
     * Returns byte value of the attribute from the node.
     *
     */
    public byte getByte(Object node)
        throws Exception
    {
        // Every accessor defaults to throwing the unchecked UnsupportedOperationException. A
        // subclass overrides just the value types its attribute stores. Calling any other type
        // fails at runtime instead of returning a default value.
        throw new UnsupportedOperationException();
    }

    /**
     * Sets byte value for the attribute to the node.
     *
     */
    public void setByte(Object node, byte value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns short value of the attribute from the node.
     *
     */
    public short getShort(Object node)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets short value for the attribute to the node.
     *
     */
    public void setShort(Object node, short value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns integer value of the attribute from the node.
     *
     */
    public int getInt(Object node)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets integer value for the attribute to the node.
     *
     */
    public void setInt(Object node, int value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns boolean value of the attribute from the node.
     *
     */
    public boolean getBoolean(Object node)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets boolean value for the attribute to the node.
     *
     */
    public void setBoolean(Object node, boolean value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns indexed value of integer array in the node.
     *
     */
    public int getIntAt(Object node, int index)
        throws Exception
    {
        // Indexed accessors are separate from the scalar ones. Overriding getInt does not make
        // getIntAt available.
        throw new UnsupportedOperationException();
    }

    /**
     * Sets indexed value of integer array in the node.
     *
     */
    public void setIntAt(Object node, int index, int value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns long value of the attribute from the node.
     *
     */
    public long getLong(Object node)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets long value for the attribute to the node.
     *
     */
    public void setLong(Object node, long value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns indexed value of long array in the node.
     *
     */
    public long getLongAt(Object node, int index)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets indexed value of long array in the node.
     *
     */
    public void setLongAt(Object node, int index, long value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns float value of the attribute from the node.
     *
     */
    public float getFloat(Object node)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets float value for the attribute to the node.
     *
     */
    public void setFloat(Object node, float value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns double value of the attribute from the node.
     *
     */
    public double getDouble(Object node)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets double value for the attribute to the node.
     *
     */
    public void setDouble(Object node, double value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns indexed value of double array in the node.
     *
     */
    public double getDoubleAt(Object node, int index)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets indexed value of double array in the node.
     *
     */
    public void setDoubleAt(Object node, int index, double value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns String value of the attribute from the node.
     *
     */
    public String getString(Object node)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets String value for the attribute to the node.
     *
     */
    public void setString(Object node, String value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns indexed value of String array in the node.
     *
     */
    public String getStringAt(Object node, int index)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Sets indexed value of String array in the node.
     *
     */
    public void setStringAt(Object node, int index, String value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns object value of the attribute from the node.
     *
     */
    public Object getObject(Object node)
        throws Exception
    {
        // ArrayAttribute and ByteArrayAttribute read and write whole arrays through getObject and
        // setObject. An imp used for array attributes therefore overrides these two.
        throw new UnsupportedOperationException();
    }


    /**
     * Sets object value for the attribute to the node.
     *
     */
    public void setObject(Object node,Object value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Returns indexed value of object array in the node.
     *
     */
    public Object getObjectAt(Object node,int index)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets indexed value of an object array in the node.
     *
     */
    public void setObjectAt(Object node, int index, Object value)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the length of an array node.
     *
     */
    public int getArrayLength(Object node) throws Exception
    {
        // Nothing here derives a length from getObject. An imp exposing arrays overrides this
        // separately.
        throw new UnsupportedOperationException();
    }
}
