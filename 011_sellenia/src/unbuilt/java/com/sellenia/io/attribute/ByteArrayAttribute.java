/*
 * Specializes ArrayAttribute for byte[] fields. Whole-array write and read are overridden to use
 * the writer's writeByteArray and the reader's readByteArray, so serialization bypasses the
 * inherited length-prefixed element loop. Checksum updates still go through the inherited
 * updateCheckSum, which here reaches an updateArrayCheckSum that casts to byte[] instead of using
 * reflection. Visiting is a no-op that always succeeds.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeVisitor;
import com.sellenia.io.NodeWriter;
import com.sellenia.io.NodeWriterException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * A byte[] implementation of the attribute.
 */
public class ByteArrayAttribute extends ArrayAttribute {

    public ByteArrayAttribute(Field field) {
        super(field);
    }

    protected Object createArray(int len) {
        return new byte[len];
    }

    protected void write(Object array, int index, NodeWriter out) throws Exception {
        out.writeByte(Array.getByte(array, index));
    }

    protected void read(Object array, int index, NodeReader in) throws Exception, NodeReaderException {
        Array.setByte(array, index, in.readByte());
    }

    public void visit(AttributeVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Feeds one element, read reflectively, into the checksum.
     */
    public boolean updateCheckSum(Object array, int index, CheckSum checkSum, Context context) throws Exception {
        checkSum.update(Array.getByte(array, index));
        return true;
    }

    /**
     * Casts once and writes elements directly instead of using reflective access per byte; len
     * must not exceed the array length or indexing throws.
     */
    protected void writeArray(Object array, int len, NodeWriter out) throws Exception {
        byte[] arr = (byte[])array;
        for (int i = 0; i < len; i++) {
            out.writeByte(arr[i]);
        }
    }

    protected void readArray(Object array, int len, NodeReader in) throws Exception {
        byte[] arr = (byte[])array;
        for (int i = 0; i < len; i++) {
            arr[i] = in.readByte();
        }
    }

    public void write(Object node, NodeWriter out) throws NodeWriterException {
        try {
            // How a null array is encoded is left to writeByteArray; this path does not write the
            // -1 size that ArrayAttribute uses.
            byte[] array = (byte[])getImp().getObject(node);
            out.writeByteArray(array);
        } catch (NodeWriterException e) {
            throw e;
        } catch (Exception e) {
            logger.error("ByteArray write failed", e);
            throw new NodeWriterException("Array write failed: " + e.getMessage());
        }
    }

    public void read(Object node, NodeReader in) throws NodeReaderException {
        try {
            // Must mirror write: the format comes from readByteArray, not from readSize plus
            // elements, so these two overrides have to change together.
            byte[] array = in.readByteArray();
            getImp().setObject(node, array);
        } catch (NodeReaderException e) {
            logger.error("Reading ByteArray failed");
            throw e;
        } catch (Exception e) {
            logger.error("NodeReader read node failed", e);
            throw new NodeReaderException(e.getMessage());
        }
    }

    protected boolean visitArray(Object array, int len, NodeVisitor visitor, Context context) throws Exception {
        // nothing to visit
        return true;
    }

    /**
     * Feeds the same bytes in the same order as the per-element hook, but through a direct cast.
     */
    protected void updateArrayCheckSum(Object array, int len, CheckSum checkSum, Context context) throws Exception {
        byte[] arr = (byte[])array;
        for (int i = 0; i < len; i++) {
            checkSum.update(arr[i]);
        }
    }

}
