/*
 * Groups several attributes so they are written, read, visited, merged, checksummed and renumbered
 * as one. Each sub-attribute's data is framed by a start marker with its name and an end marker
 * with "/" plus the name. Reading matches sub-attributes by name, so their order in the stream
 * need not match the array. It has no imp of its own: setImp does nothing and getImp returns null.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.Attribute;
import com.sellenia.io.AttributeImp;
import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeVisitor;
import com.sellenia.io.NodeWriter;
import com.sellenia.io.NodeWriterException;

import java.util.Map;

public class CompositeAttribute
    implements Attribute
{
    private Attribute[] attrs;

    public CompositeAttribute(Attribute[] attrs) {
        this.attrs = attrs;
    }

    public String getName() {
        return "Composite";
    }

    public String getValue(Object node) {
        return null;
    }

    public void setImp(AttributeImp imp) {}

    public AttributeImp getImp() {
        return null;
    }

    /**
     * For an attribute named "width" the stream gets begin, "width", end, then that attribute's
     * data, then begin, "/width", end.
     */
    public void write(Object node,
                      NodeWriter writer) throws NodeWriterException
    {
        for (int i = 0; i < attrs.length; i++) {
            writer.writeBegin();
            writer.writeAttributeName(attrs[i].getName());
            writer.writeEnd();
            attrs[i].write(node, writer);
            writer.writeBegin();
            writer.writeAttributeName("/" + attrs[i].getName());
            writer.writeEnd();
        }
    }

    public void read(Object node,
                     NodeReader reader) throws NodeReaderException
    {
        // each attribute is wrapped in a start node and a matching end node
        int count = 0;
        // Loops until readBegin returns false, meaning no further start marker.
        while (reader.readBegin()) {
            String name = reader.readAttributeName();
            reader.readNodeEnd(null);
            // This check comes before the name lookup, so the first section beyond attrs.length
            // fails even if its name is known. A repeated name also counts toward this limit.
            if (count >= attrs.length) {
                throw new NodeReaderException("Extra attribute " + name);
            }
            int num;
            // The lookup ignores case, but the end marker below must equal "/" plus the name
            // exactly as it was read.
            for (num = 0;
                 (num < attrs.length)
                     && (! attrs[num].getName().equalsIgnoreCase(name));
                 num++);
            if (num >= attrs.length) {
                throw new NodeReaderException("Unknown attribute " + name);
            }
            attrs[num].read(node, reader);
            count++;
            // read end node
            if (! reader.readBegin()) {
                throw new NodeReaderException("Missing '<'");
            }
            String endName = reader.readAttributeName();
            if (! endName.equals("/" + name)) {
                throw new NodeReaderException
                    ("Expected /" + name + ", got /" + endName);
            }
            reader.readNodeEnd(null);
        }
        if (count < attrs.length) {
        }
    }

    public void visit(AttributeVisitor visitor) {
        for (int i = 0; i < attrs.length; i++)
            attrs[i].visit(visitor);
    }

    /**
     * Stops at the first sub-attribute that returns false.
     */
    public boolean visitNode(Object node,
                             NodeVisitor visitor,
                             Context context)
    {
        for (int i = 0; i < attrs.length; i++) {
            if (! attrs[i].visitNode(node, visitor, context)) {
                return false;
            }
        }
        return true;
    }

    public void mergeChanges(Object version0,
                             Object version1,
                             Object version2,
                             Context context)
    {
        for (int i = 0; i < attrs.length; i++) {
            attrs[i].mergeChanges(version0, version1, version2, context);
        }
    }

    public boolean updateCheckSum(Object node,
                                  CheckSum checkSum,
                                  Context context) throws Exception
    {
        for (int i = 0; i < attrs.length; i++) {
            if (! attrs[i].updateCheckSum(node, checkSum, context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the total number of identifiers changed across all sub-attributes.
     */
    public int changeIdentifiers(Object node,
                                 Map idMap,
                                 Context context) throws Exception
    {
        int sum = 0;
        for (int i = 0; i < attrs.length; i++) {
            sum += attrs[i].changeIdentifiers(node, idMap, context);
        }
        return sum;
    }
}
