/*
 * Serializes an array held in a node field through a FieldAttributeImp: the length is written
 * first, then each element, with -1 standing for a null array. Subclasses supply the array type
 * through createArray and per-element read, write and checksum hooks. The array-level loops
 * writeArray, readArray, visitArray and updateArrayCheckSum call those hooks once per index, and a
 * subclass may override them to handle the whole array at once. The public write, read, visitNode
 * and updateCheckSum fetch the array via getImp().getObject and drive these loops.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AbstractAttribute;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeVisitor;
import com.sellenia.io.NodeWriter;
import com.sellenia.io.NodeWriterException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public abstract class ArrayAttribute extends AbstractAttribute {

    public ArrayAttribute(Field field) {
        super(new FieldAttributeImp(field));
    }

    protected abstract Object createArray(int length);

    protected abstract void write(Object val, int index, NodeWriter out) throws Exception;
    protected abstract void read(Object val, int index, NodeReader in) throws Exception, NodeReaderException;

    /**
     * The default accepts every element, so visitArray passes over the whole array unless a
     * subclass overrides this hook.
     */
    protected boolean visitNode(Object val, int index, NodeVisitor visitor, Context context) {
        return true;
    }

    protected abstract boolean updateCheckSum(Object val, int index, CheckSum checkSum, Context context) throws Exception;

    protected void writeArray(Object array, int len, NodeWriter out) throws Exception {
        for (int i = 0; i < len; i++) {
            write(array, i, out);
        }
    }

    protected void readArray(Object array, int len, NodeReader in) throws Exception {
        for (int i = 0; i < len; i++) {
            read(array, i, in);
        }
    }

    protected boolean visitArray(Object array, int len, NodeVisitor visitor, Context context) throws Exception {
        for (int i = 0; i < len; i++) {
            // Stops at the first element whose visit returns false and reports false; later
            // elements are not visited.
            if (!visitNode(array, i, visitor, context)) return false;
        }
        return true;
    }

    protected void updateArrayCheckSum(Object array, int len, CheckSum checkSum, Context context) throws Exception {
        for (int i = 0; i < len; i++) {
            updateCheckSum(array, i, checkSum, context);
        }
    }

    protected void writeSize(int size, NodeWriter out) throws NodeWriterException {
        out.writeSize(size);
    }

    protected int readSize(NodeReader in) throws NodeReaderException {
        return in.readSize();
    }

    public void write(Object node, NodeWriter out) throws NodeWriterException {
        try {
            Object array = getImp().getObject(node);
            if (array != null) {
                int len = Array.getLength(array);
                writeSize(len, out);
                writeArray(array, len, out);
            } else {
                // A negative size marks null. read treats any length below zero as null, so -1
                // restores a null field.
                writeSize(-1, out);
            }
        } catch (NodeWriterException e) {
            // Writer exceptions pass through unchanged. Any other failure, such as a reflection
            // error, is logged and wrapped with its message.
            throw e;
        } catch (Exception e) {
            logger.error("Array write failed", e);
            throw new NodeWriterException("Array write failed: " + e.getMessage());
        }
    }

    public void read(Object node, NodeReader in) throws NodeReaderException {
        // This value appears in the error log if readSize itself fails before a real length is
        // known.
        int len = -99;
        try {
            len = readSize(in);
            if (len < 0) {
                getImp().setObject(node, null);
            } else {
                // The array is filled completely before it is stored. A failure part way through
                // leaves the node's field as it was instead of holding a half-read array.
                Object array = createArray(len);
                readArray(array, len, in);
                getImp().setObject(node, array);
            }
        } catch (NodeReaderException e) {
            logger.error("Reading array of length " + len + " failed");
            throw e;
        } catch (Exception e) {
            logger.error("NodeReader read node failed", e);
            e.printStackTrace();
            throw new NodeReaderException(e.getMessage());
        }
    }

    public boolean visitNode(Object node, NodeVisitor visitor, Context context) {
        try {
            Object array = getImp().getObject(node);
            if (array == null) return true;
            int len = Array.getLength(array);
            if (visitArray(array, len, visitor, context)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public boolean updateCheckSum(Object node, CheckSum checkSum, Context context) throws Exception {
        Object array = getImp().getObject(node);
        if (array != null) {
            int len = Array.getLength(array);
            // The length goes into the checksum before the elements, so arrays [1,2] and [1,2,0]
            // feed different sequences. A null array feeds updateWithNull instead of a length.
            checkSum.update(len);
            updateArrayCheckSum(array, len, checkSum, context);
        } else {
            checkSum.updateWithNull();
        }
        return true;
    }

}
