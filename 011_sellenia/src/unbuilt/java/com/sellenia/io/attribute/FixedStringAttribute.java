/*
 * An attribute that adds no bytes to the stream but, on every read, stores a constant string into
 * the node and folds the node's current string into the checksum.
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

/**
 * Writes nothing; on reading, the attribute is set to the fixed value.
 */
public class FixedStringAttribute extends AbstractAttribute {

    /**
     * Only the Field constructor assigns this; the other two constructors leave it null, so read
     * then stores null.
     */
    private String fixedValue;
    
    public FixedStringAttribute(Field field, String fixedValue) {
        this(new FieldAttributeImp(field));
        this.fixedValue = fixedValue;
    }

    public FixedStringAttribute(String name, Method setter, Method getter) {
        this(new MethodAttributeImp(name, setter, getter));
    }

    public FixedStringAttribute(AttributeImp imp) {
        super(imp);
    }

    public void write(Object node, NodeWriter writer)
            throws NodeWriterException {
    }

    public void read(Object node, NodeReader reader) throws NodeReaderException {
        try {
            getImp().setString(node, fixedValue);
        }
        catch (Exception e) {
            // Only the message is kept; the original exception and its stack trace are dropped.
            throw new NodeReaderException(e.getMessage());
        }
    }

    public void visit(AttributeVisitor visitor) {
        visitor.visit(this);
    }
    
    public boolean updateCheckSum(Object node, CheckSum checkSum,
        Context context) throws Exception {

        // Hashes the node's current value rather than fixedValue, so a value changed after reading
        // alters the checksum.
        checkSum.update(getImp().getString(node));
        return true;
    }
}
