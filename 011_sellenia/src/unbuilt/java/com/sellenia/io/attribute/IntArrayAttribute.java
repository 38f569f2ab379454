/*
 * Supplies the int[]-specific hooks that ArrayAttribute calls: array creation, per-element read
 * and write through reflection, bulk read and write over a typed int[], and checksum updates.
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

public class IntArrayAttribute extends ArrayAttribute {

    public IntArrayAttribute(Field field) {
        super(field);
    }

    /**
     * Fresh arrays hold zeros until readArray or read fills each slot.
     */
    protected Object createArray(int length) {
        return new int[length];
    }

    /**
     * Per-element access uses reflection, so it works on any int-compatible array at the cost of a
     * call per element.
     */
    protected void write(Object array, int index, NodeWriter writer)
            throws Exception {
        writer.writeInt(Array.getInt(array, index));
    }

    protected void read(Object array, int index, NodeReader reader)
            throws Exception, NodeReaderException {
        Array.setInt(array, index, reader.readInt());
    }

    public void visit(AttributeVisitor visitor) {
        visitor.visit(this);
    }

    public boolean updateCheckSum(Object array, int index,
        CheckSum checkSum, Context context) throws Exception {

        checkSum.update(Array.getInt(array, index));

        return true;
    }

    /**
     * Casts once to int[] and loops directly; length must not exceed arr.length, or
     * ArrayIndexOutOfBoundsException follows. For example, length 3 writes arr[0], arr[1] and
     * arr[2] in order.
     */
    protected void writeArray(Object array, int length, NodeWriter writer)
    throws Exception {

        int[] arr = (int[])array;
        for (int i = 0; i < length; i++) {
            writer.writeInt(arr[i]);
        }
    }

    /**
     * Reads exactly length ints into slots 0..length-1, in the same order writeArray produced
     * them.
     */
    protected void readArray(Object array, int length, NodeReader reader)
    throws Exception {

        int[] arr = (int[])array;
        for (int i = 0; i < length; i++) {
            arr[i] = reader.readInt();
        }
    }

    /**
     * Int elements are primitives and refer to no nodes, so there is nothing to traverse and the
     * method reports success.
     */
    protected boolean visitArray(Object array, int length, NodeVisitor visitor,
        Context context) throws Exception {

        return true;
    }

    /**
     * Elements are hashed in index order, so [1,2] and [2,1] feed the checksum different
     * sequences.
     */
    protected void updateArrayCheckSum(Object array, int length,
        CheckSum checkSum, Context context) throws Exception {

        int[] arr = (int[])array;
        for (int u = 0; u < length; u++) {
            checkSum.update(arr[u]);
        }
    }
}
