/*
 * Supplies the double[] element operations for an array attribute: creating an array of a given
 * length, and writing, reading and checksumming one element at an index, each through
 * java.lang.reflect.Array. Values go to the stream at full double precision.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeWriter;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Reads and writes a double[] attribute.
 */
public class DoubleArrayAttribute
     extends ArrayAttribute 
{

    public DoubleArrayAttribute(Field field)
    {
        super(field);
    }


    protected Object createArray(int size)
    {
        return new double[size];
    }


    protected void write(Object array, int index, NodeWriter writer)
        throws Exception
    {
        writer.writeDouble(Array.getDouble(array, index));
    }


    protected void read(Object array, int index, NodeReader reader)
        throws Exception, NodeReaderException
    {
        Array.setDouble(array, index, reader.readDouble());
    }


    public void visit(AttributeVisitor visitor)
    {
        visitor.visit(this);
    }


    public boolean updateCheckSum(Object array, int index, CheckSum checkSum,
                                  Context context)
        throws Exception
    {
        // The checksum uses the exact double value, the same value that write stores.
        checkSum.update(Array.getDouble(array, index));
        return true;
    }
}
