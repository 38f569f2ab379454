/*
 * Serializes a nullable Integer member as a presence boolean followed by an int only when a value
 * exists. For example, 7 becomes true then 7, and null becomes a single false. Read mirrors this
 * layout.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AbstractAttribute;
import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeWriter;
import com.sellenia.io.NodeWriterException;

import java.lang.reflect.Field;

public class IntegerObjectAttribute extends AbstractAttribute {

    public IntegerObjectAttribute(Field field) {
        super(new FieldAttributeImp(field));
    }

    public void write(Object node, NodeWriter writer)
            throws NodeWriterException {
        try {
            // A non-Integer field value raises ClassCastException, which is logged and wrapped as
            // NodeWriterException.
            Integer val = (Integer)getImp().getObject(node);
            if (val != null) {
                writer.writeBoolean(true);
                writer.writeInt(val.intValue());
            }
            else {
                writer.writeBoolean(false);
            }
        }
        catch (NodeWriterException e) {
            throw e;
        }
        catch (Exception e) {
            logger.error("Int write failed", e);
            throw new NodeWriterException("Int writing failed: " +
                                           e.getMessage());
        }
    }

    public void read(Object node, NodeReader reader)
            throws NodeReaderException {
        try {
            // The flag must be read first to know whether an int follows; reading the int
            // unconditionally would desynchronize the stream after a null.
            boolean exists = reader.readBoolean();
            if (exists) {
                int val = reader.readInt();
                getImp().setObject(node, new Integer(val));
            }
            else {
                // A false flag clears the member to null rather than leaving any previous value.
                getImp().setObject(node, null);
            }
        }
        catch (NodeReaderException e) {
            throw e;
        }
        catch (Exception e) {
            throw new NodeReaderException(e.getMessage());
        }
    }

    public void visit(AttributeVisitor visitor) {
        visitor.visit(this);
    }
}
