/*
 * Reads, writes and checksums a single byte of a node through an AttributeImp. The AttributeImp
 * can wrap a reflective field, a named setter and getter pair, or any supplied implementation.
 * Failures other than the stream's own exceptions are wrapped in NodeWriterException or
 * NodeReaderException with the cause's message; only write also logs them. visit hands itself to
 * the AttributeVisitor overload for ByteAttribute.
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
 * A byte implementation of the attribute.
 */
public class ByteAttribute extends AbstractAttribute {

    public ByteAttribute(Field field) {
        this(new FieldAttributeImp(field));
    }

    public ByteAttribute(String name, Method setter, Method getter) {
        this(new MethodAttributeImp(name, setter, getter));
    }

    public ByteAttribute(AttributeImp attributeImp) {
        super(attributeImp);
    }

    public void write(Object node, NodeWriter out) throws NodeWriterException {
        try {
            out.writeByte(getImp().getByte(node));
        } catch (NodeWriterException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Byte write failed", e);
            throw new NodeWriterException("Byte writing failed: " + e.getMessage());
        }
    }

    public void read(Object node, NodeReader in) throws NodeReaderException {
        try {
            byte val = in.readByte();
            // The byte is taken from the stream before setByte runs, so a failed set still leaves
            // the reader advanced past it.
            getImp().setByte(node, val);
        } catch (NodeReaderException e) {
            throw e;
        } catch (Exception e) {
            throw new NodeReaderException(e.getMessage());
        }
    }

    public void visit(AttributeVisitor visitor) {
        visitor.visit(this);
    }

    public boolean updateCheckSum(Object node, CheckSum checkSum, Context context) throws Exception {
        checkSum.update(getImp().getByte(node));
        return true;
    }

}
