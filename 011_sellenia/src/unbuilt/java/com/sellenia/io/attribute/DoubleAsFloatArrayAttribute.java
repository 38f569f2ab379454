/*
 * Handles double[] arrays that are stored in the stream as floats. It has per-element methods and
 * whole-array methods that cast to double[] and loop over the first size elements. Every write
 * narrows to float and every read widens back, so precision beyond float is lost: 0.1 comes back
 * as 0.10000000149011612.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeVisitor;
import com.sellenia.io.NodeWriter;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Reads and writes a double[] attribute but it is stored on file as float.
 */
public class DoubleAsFloatArrayAttribute
     extends ArrayAttribute
{
    public DoubleAsFloatArrayAttribute(Field field)
    {
        super(field);
    }

    protected Object createArray(int size)
    {
        return new double[size];
    }

    protected void write(Object array, int index, NodeWriter writer) throws Exception
    {
        writer.writeFloat((float) Array.getDouble(array, index));
    }

    protected void read(Object array, int index, NodeReader reader)
        throws Exception, NodeReaderException
    {
        Array.setDouble(array, index, reader.readFloat());
    }

    public void visit(AttributeVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * The checksum uses the float value, so an array gives the same input before writing and after
     * reading back, because narrowing a widened float returns the same float.
     */
    public boolean updateCheckSum(Object array,
                                  int index,
                                  CheckSum checkSum,
                                  Context context) throws Exception
    {
        checkSum.update((float) Array.getDouble(array, index));
        return true;
    }

    protected void writeArray(Object array,
                              int size,
                              NodeWriter writer) throws Exception
    {
        // The cast requires a double[]; any other array type throws ClassCastException.
        double arr[] = (double[])array;

        for (int i = 0; i < size; i++)
            writer.writeFloat((float) arr[i]);
    }

    protected void readArray(Object array,
                             int size,
                             NodeReader reader) throws Exception
    {
        double arr[] = (double[])array;

        for (int i = 0; i < size; i++)
            arr[i] = (double) reader.readFloat();
    }

    /**
     * Returns true without calling the visitor.
     */
    protected boolean visitArray(Object array,
                                 int size,
                                 NodeVisitor visitor,
                                 Context context) throws Exception
    {
        return true;
    }

    protected void updateArrayCheckSum(Object array,
                                       int size,
                                       CheckSum checkSum,
                                       Context context) throws Exception
    {
        double arr[] = (double[])array;

        for (int i = 0; i < size; i++)
            checkSum.update((float) arr[i]);
    }
}
