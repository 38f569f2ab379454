/*
 * Maps an int member of a node to the writer's and reader's int calls, and adds it to the
 * checksum. Access goes through the AttributeImp, whether it is field-based or method-based.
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

public class IntAttribute extends AbstractAttribute {

    public IntAttribute(Field field) {
       this(new FieldAttributeImp(field));
    }

    public IntAttribute(String name, Method setter, Method getter) {
       this(new MethodAttributeImp(name, setter, getter));
    }

    public IntAttribute(AttributeImp attributeImp) {
        super(attributeImp);
    }

    /**
     * Writer errors pass through unchanged; reflection errors are logged and wrapped in
     * NodeWriterException with their message.
     */
    public void write(Object node, NodeWriter writer)
            throws NodeWriterException {
        try {
            writer.writeInt(getImp().getInt(node));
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
            // The int is read before the setter runs, so the stream position stays consistent even
            // if setting the value fails.
            int val = reader.readInt();
            getImp().setInt(node, val);
        }
        catch (NodeReaderException e) {
            throw e;
        }
        catch (Exception e) {
        	// Prints the stack trace to standard error before wrapping, because the
        	// NodeReaderException keeps only the message.
        	e.printStackTrace();
            throw new NodeReaderException(e.getMessage());
        }
    }

    public void visit(AttributeVisitor visitor) {
        visitor.visit(this);
    }

    public boolean updateCheckSum(Object node, CheckSum checkSum,
        Context context) throws Exception {

        // Uses the same getInt path as write, so the checksum reflects exactly the value that
        // would be serialized.
        checkSum.update(getImp().getInt(node));
        return true;
    }
}
