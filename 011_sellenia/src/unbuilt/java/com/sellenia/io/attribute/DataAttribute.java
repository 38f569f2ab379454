/*
 * Reads and writes a byte array held by a node, through a field or a setter/getter pair, as one
 * data block. Visiting reports nothing. The checksum covers the length and then every byte.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AbstractAttribute;
import com.sellenia.io.AttributeImp;
import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeVisitor;
import com.sellenia.io.NodeWriter;
import com.sellenia.io.NodeWriterException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DataAttribute
    extends AbstractAttribute
{
    public DataAttribute(Field field)
    {
        this(new FieldAttributeImp(field));
    }

    public DataAttribute(String name,
                         Method setter,
                         Method getter)
    {
        this(new MethodAttributeImp(name, setter, getter));
    }

    public DataAttribute(AttributeImp imp)
    {
        super(imp);
    }

    public void write(Object node,
                      NodeWriter writer) throws NodeWriterException
    {
        try {
            // Any failure other than NodeWriterException is logged and rethrown as
            // NodeWriterException. This includes a ClassCastException when the value is not a
            // byte[].
            byte[] data = (byte[])(byte[])getImp().getObject(node);
            writer.writeData(data);
        } catch (NodeWriterException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error("Node write failed", ex);
            throw new NodeWriterException("Node writing failed: " + ex.getMessage());
        }
    }

    public void read(Object node,
                     NodeReader reader) throws NodeReaderException
    {
        try {
            byte[] data = reader.readData();
            getImp().setObject(node, data);
        } catch (NodeReaderException ex) {
            logger.error("Reading attribute " + getName() + " failed:");
            throw ex;
        } catch (Exception ex) {
            throw new NodeReaderException(ex.getMessage());
        }
    }

    public void visit(AttributeVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Always returns true without calling the visitor.
     */
    public boolean visitNode(Object node,
                             NodeVisitor visitor,
                             Context context)
    {
        return true;
    }

    public boolean updateCheckSum(Object node,
                                  CheckSum checkSum,
                                  Context context) throws Exception
    {
        byte[] data = (byte[])(byte[])getImp().getObject(node);
        if (data != null) {
            // The length goes in before the bytes, so {7, 9} feeds 2, 7, 9. A null array feeds
            // updateWithNull instead, so null and empty arrays make different calls.
            checkSum.update(data.length);
            for (int i = 0; i < data.length; i++) {
                checkSum.update(data[i]);
            }
        } else {
            checkSum.updateWithNull();
        }
        return true;
    }
}
