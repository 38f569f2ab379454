/*
 * Writes and reads a DataID held in a node field. Before writing, a runtime ID is exchanged for
 * the one returned by the writer's NodeIDManager, and the new ID is stored back in the node.
 * Reading wraps the stream's NodeID in a DataID. Visiting passes the ID to visitData, and
 * changeIdentifiers swaps it using a map from old to new IDs.
 */
package com.sellenia.io.attribute;

import com.sellenia.document.DataID;
import com.sellenia.document.NodeID;
import com.sellenia.io.AbstractAttribute;
import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeVisitor;
import com.sellenia.io.NodeWriter;
import com.sellenia.io.NodeWriterException;

import java.lang.reflect.Field;
import java.util.Map;

public class DataIDAttribute
    extends AbstractAttribute
{
    public DataIDAttribute(Field field)
    {
        super(new FieldAttributeImp(field));
    }

    public void write(Object node,
                      NodeWriter writer) throws NodeWriterException
    {
        try {
            DataID id = (DataID)getImp().getObject(node);
            // Only runtime IDs go through updateDataID; other IDs and null are written unchanged.
            if (id != null && id.isRuntimeID()) {
                DataID newID = writer.getNodeIDManager().updateDataID(id);
                if (! id.equals(newID)) {
                    // Storing the new ID back means later writes and checksums of this node see
                    // the same ID that went into the stream.
                    getImp().setObject(node, newID);
                    id = newID;
                }
            }
            writer.writeID(id);
        } catch (NodeWriterException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error("Int write failed", ex);
            throw new NodeWriterException("Int writing failed: " + ex.getMessage());
        }
    }

    public void read(Object node,
                     NodeReader reader) throws NodeReaderException
    {
        try {
            NodeID nodeID = reader.readID();
            // A null ID from the reader leaves the field null.
            DataID id = nodeID != null ? new DataID(nodeID) : null;
            getImp().setObject(node, id);
        } catch (NodeReaderException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error("DataIdAttribute read node failed", ex);
            throw new NodeReaderException(ex.getMessage());
        }
    }

    public void visit(AttributeVisitor visitor)
    {
        visitor.visit(this);
    }

    public boolean visitNode(Object node,
                             NodeVisitor visitor,
                             Context context)
    {
        // Exceptions are swallowed and the method returns true in every case, so a failure here
        // never stops the visit.
        try {
            DataID id = (DataID)getImp().getObject(node);
            if (id != null) 
                visitor.visitData(id);
        } catch (Exception ex) {
            // ignored
        }
        return true;
    }

    public int changeIdentifiers(Object node,
                                 Map idMap,
                                 Context context) throws Exception
    {
        DataID oldID = (DataID)getImp().getObject(node);
        if (oldID != null) {
            // Returns 1 when the field was replaced and 0 otherwise, so callers such as
            // CompositeAttribute can sum a count of changes.
            DataID newID = (DataID)idMap.get(oldID);
            if (newID != null) {
                logger.debug("DataIDAttr: changed " + oldID + " -> " + newID);
                getImp().setObject(node, newID);
                return 1;
            }
        }
        return 0;
    }

    public boolean updateCheckSum(Object node,
                                  CheckSum checkSum,
                                  Context context) throws Exception
    {
        DataID dataID = (DataID)getImp().getObject(node);
        if (dataID != null) {
            checkSum.update(dataID.getID());
        } else {
            checkSum.updateWithNull();
        }
        return true;
    }
}
