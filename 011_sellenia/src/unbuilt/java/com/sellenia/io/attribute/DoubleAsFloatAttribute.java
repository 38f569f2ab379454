/*
 * Reads and writes a double held by a node, through a field or a setter/getter pair, storing it in
 * the stream as a float. The checksum also uses the float value, so it matches before writing and
 * after reading back even though the double loses precision on the way.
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

public class DoubleAsFloatAttribute extends AbstractAttribute {

    public DoubleAsFloatAttribute(Field field)
    {
        this(new FieldAttributeImp(field));
    }

    public DoubleAsFloatAttribute(String name,
				  Method setter,
				  Method getter)
    {
        this(new MethodAttributeImp(name, setter, getter));
    }

    public DoubleAsFloatAttribute(AttributeImp imp)
    {
        super(imp);
    }

    public void write(Object node,
                      NodeWriter writer) throws NodeWriterException
    {
        try {
            // Narrowing cast: 1.0000000001 is written as 1.0f, and magnitudes beyond float range
            // become infinity.
            writer.writeFloat((float)getImp().getDouble(node));
        } catch (NodeWriterException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error("Double/Float write failed", ex);
            throw new NodeWriterException("Double/Float write failed: " + ex.getMessage());
        }
    }

    public void read(Object node,
                     NodeReader reader) throws NodeReaderException
    {
        try {
            // The float is widened to double when setDouble stores it, so the node gets the
            // float's exact value, not the original double.
            float val = reader.readFloat();
            getImp().setDouble(node, val);
        } catch (NodeReaderException ex) {
            throw ex;
        } catch (Exception ex) {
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
        float tmpFloat = (float)getImp().getDouble(node);
        checkSum.update(tmpFloat);
        return true;
    }
}
