/*
 * Maps a float member of a node to the writer's and reader's float calls, and adds that float to
 * the node's checksum. Access goes through the AttributeImp, whether it is field-based or
 * method-based.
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

public class FloatAttribute extends AbstractAttribute {

    public FloatAttribute(Field field) {
        this(new FieldAttributeImp(field));
    }

    public FloatAttribute(String name, Method setter, Method getter) {
        this(new MethodAttributeImp(name, setter, getter));
    }

    public FloatAttribute(AttributeImp imp) {
        super(imp);
    }

    /**
     * NodeWriterException is rethrown unchanged, so stream errors keep their type; any other
     * failure, such as reflection access, is logged and wrapped with its message.
     */
    public void write(Object node, NodeWriter writer)
        throws NodeWriterException {
        try {
            writer.writeFloat(getImp().getFloat(node));
        }
        catch (NodeWriterException e) {
            throw e;
        }
        catch (Exception e) {
            logger.error("Double write failed", e);
            throw new NodeWriterException("Double write failed: " +
                                           e.getMessage());
        }
    }

    public void read(Object node, NodeReader reader) throws NodeReaderException {
        try {
            // The float is consumed from the stream before the setter runs, so a failing set still
            // advances the reader by one float.
            float val = reader.readFloat();
            getImp().setFloat(node, val);
        }
        catch (NodeReaderException e) {
            throw e;
        }
        catch (Exception e) {
            // Reflection failures become NodeReaderException carrying only the message.
            throw new NodeReaderException(e.getMessage());
        }
    }

    public void visit(AttributeVisitor visitor) {
        visitor.visit(this);
    }

    public boolean updateCheckSum(Object node, CheckSum checkSum,
        Context context) throws Exception {

        checkSum.update(getImp().getFloat(node));
        return true;
    }
}
