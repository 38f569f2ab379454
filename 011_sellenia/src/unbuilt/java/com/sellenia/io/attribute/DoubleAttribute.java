/*
 * Reads and writes a double held by a node, through a field or a setter/getter pair, at full
 * precision. Write and read wrap any failure other than the stream's own exception types in
 * NodeWriterException or NodeReaderException. The checksum takes the double value directly.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AbstractAttribute;
import com.sellenia.io.AttributeImp;
import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeWriter;
import com.sellenia.io.NodeWriterException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DoubleAttribute
    extends AbstractAttribute
{
    public DoubleAttribute(Field field)
    {
        this(new FieldAttributeImp(field));
    }

    public DoubleAttribute(String name,
                          Method setter,
                          Method getter)
    {
        this(new MethodAttributeImp(name, setter, getter));
    }

    public DoubleAttribute(AttributeImp imp)
    {
        super(imp);
    }

    public void write(Object node,
                      NodeWriter writer) throws NodeWriterException
    {
        try {
            writer.writeDouble(getImp().getDouble(node));
        } catch (NodeWriterException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error("Double write failed", ex);
            throw new NodeWriterException("Double write failed: " + ex.getMessage());
        }
    }

    public void read(Object node,
                     NodeReader reader) throws NodeReaderException
    {
        try {
            double val = reader.readDouble();
            getImp().setDouble(node, val);
        } catch (NodeReaderException ex) {
            throw ex;
        } catch (Exception ex) {
            // Only the message is kept; unlike write, the original exception is not logged here.
            throw new NodeReaderException(ex.getMessage());
        }
    }

    public void visit(AttributeVisitor visitor)
    {
        visitor.visit(this);
    }

    public boolean updateCheckSum(Object node,
                                  CheckSum checkSum,
                                  Context context) throws Exception
    {
        // The full double goes into the checksum, so values that differ only beyond float
        // precision give different inputs.
        checkSum.update(getImp().getDouble(node));
        return true;
    }
}
