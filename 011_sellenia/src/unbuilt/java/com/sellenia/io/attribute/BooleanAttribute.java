/*
 * Reads, writes and checksums a single boolean of a node through an AttributeImp. The AttributeImp
 * can wrap a reflective field, a named setter and getter pair, or any supplied implementation.
 * Stream exceptions pass through; other failures are wrapped with the cause's message, and only
 * the write path logs them. visit hands itself to the AttributeVisitor overload for
 * BooleanAttribute.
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
 * A boolean implementation of the attribute.
 */
public class BooleanAttribute extends AbstractAttribute {

    public BooleanAttribute(Field field) {
        this(new FieldAttributeImp(field));
    }

    public BooleanAttribute(String name, Method setter, Method getter) {
        this(new MethodAttributeImp(name, setter, getter));
    }

    public BooleanAttribute(AttributeImp imp) {
        super(imp);
    }

    public void write(Object node, NodeWriter out) throws NodeWriterException {
        try {
            out.writeBoolean(getImp().getBoolean(node));
        } catch (NodeWriterException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Boolean write failed", e);
            throw new NodeWriterException("Boolean writing failed: " + e.getMessage());
        }
    }

    public void read(Object node, NodeReader in) throws NodeReaderException {
        try {
            boolean val = in.readBoolean();
            // The value is consumed from the stream before setBoolean runs, so a failed set still
            // advances the reader.
            getImp().setBoolean(node, val);
        } catch (NodeReaderException e) {
            throw e;
        } catch (Exception e) {
            // Unlike write, this path does not log; only the message is carried over, not the
            // original exception.
            throw new NodeReaderException(e.getMessage());
        }
    }

    public void visit(AttributeVisitor visitor) {
        visitor.visit(this);
    }

    public boolean updateCheckSum(Object node, CheckSum checkSum, Context context) throws Exception {
        checkSum.update(getImp().getBoolean(node));
        return true;
    }

}
