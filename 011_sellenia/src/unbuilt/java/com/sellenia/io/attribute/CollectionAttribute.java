/*
 * Writes, reads, visits, checksums and three-way merges a Collection held by a node, handing each
 * element to a separate item attribute. The constructor rebinds that item attribute to the item
 * field of CollectionEntry, so every per-element call goes through an entry whose item is set
 * first, not through the owning node. A null collection is written as size -1. When reading a
 * non-negative size into a node that has no collection, the factory creates one. Elements whose
 * item is still unset after reading are given to the reader as link actions and added later.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AbstractAttribute;
import com.sellenia.io.Attribute;
import com.sellenia.io.AttributeImp;
import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.NodeParseError;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeVisitor;
import com.sellenia.io.NodeWriter;
import com.sellenia.io.NodeWriterException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public class CollectionAttribute
    extends AbstractAttribute 
{
    /**
     * Counts read calls across all instances. Each read takes the current value as its number for
     * log messages and for the failure markers below.
     */
    public static int readCount = 0;

    /**
     * Element attribute; after construction it reads and writes CollectionEntry.item instead of a
     * field of the owning node.
     */
    Attribute itemAttr;
    /**
     * Creates the collection when reading into a node whose collection is null. The method-based
     * constructors pass null here, so such a read throws NodeParseError.
     */
    CollectionFactory factory;

    public CollectionAttribute(Field field,
                               final Attribute itemAttr,
                               final Class collectionType)
    {
        // The default factory instantiates collectionType through its no-argument constructor and
        // returns null if that fails.
        this(new FieldAttributeImp(field), itemAttr, new CollectionFactory() {
                public Collection createCollection(Object owner) {
                    try {
                        return (Collection)collectionType.newInstance();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
            });
    }

    public CollectionAttribute(Field field,
                               Attribute itemAttr,
                               CollectionFactory factory)
    {
        this(new FieldAttributeImp(field), itemAttr, factory);
    }

    public CollectionAttribute(String name,
                               Method getCollectionMethod,
                               Attribute itemAttr)
    {
        this(new MethodAttributeImp(name, null, getCollectionMethod), itemAttr, null);
    }

    public CollectionAttribute(String name,
                               Method setCollectionMethod,
                               Method getCollectionMethod,
                               Attribute itemAttr)
    {
        this(new MethodAttributeImp(name, setCollectionMethod, getCollectionMethod), itemAttr, null);
    }

    public CollectionAttribute(AttributeImp imp,
                               Attribute itemAttr,
                               CollectionFactory factory)
    {
        super(imp);
        this.itemAttr = itemAttr;
        this.factory = factory;
        // the item attribute reads and writes the item field of a CollectionEntry
        try {
            // Replaces whatever imp the item attribute had, so from here on its getObject and
            // setObject act on an entry's item.
            itemAttr.setImp(new FieldAttributeImp
                            (CollectionEntry.class.getDeclaredField("item")));
        } catch (Exception ex) {
            logger.error("Exception in CollectionAttribute Constructor", ex);
        }
    }

    public void write(Object node,
                      NodeWriter writer) throws NodeWriterException
    {
        try {
            Collection nodes = (Collection)getImp().getObject(node);
            if (nodes != null) {
                try {
                    // The size goes first so that read knows how many elements follow.
                    writer.writeSize(nodes.size());
                    Iterator iter = nodes.iterator();
                    // One entry is reused for every element, because write only needs item set for
                    // the length of each itemAttr.write call.
                    CollectionEntry entry = new CollectionEntry(nodes);
                    while (iter.hasNext()) {
                        entry.item = iter.next();
                        itemAttr.write(entry, writer);
                    }
                } catch (ConcurrentModificationException ex) {
                    // The exception is logged and rethrown, so write reports the failure.
                    logger.error("CollectionAttribute.write: concurrent modification of "
                                 + node.getClass().getName() + "." + getName());
                    throw ex;
                }
            } else {
                writer.writeSize(-1);
            }                
        } catch (Exception ex) {
            logger.error("Error in collection attribute writing", ex);
            // Every failure, including the rethrown ConcurrentModificationException, leaves this
            // method as a NodeWriterException.
            throw new NodeWriterException("Collection write failed: " + ex.getMessage());
        }
    }

    /**
     * failedNum and failedElement record the read number and element index of the first failing
     * read. They are set only while failedNum is still negative, so later failures leave them
     * unchanged.
     */
    public static int failedNum = -1;
    public static int failedElement = -1;
    /**
     * When fixThis equals a read's number, that read uses fixedSize in place of the size from the
     * stream.
     */
    public static int fixThis = -1;
    public static int fixedSize = -1;

    public void read(Object node,
                     NodeReader reader) throws NodeReaderException
    {
        int myNum = readCount++;
        int current = -1;
        int size = -1;
        try {
            Collection nodes = (Collection)getImp().getObject(node);
            size = reader.readSize();
            // A negative size leaves the node's collection as it is, and the loop below does not
            // run. With size >= 0 and an existing collection, elements are appended to it without
            // clearing it first.
            if ((size >= 0) && nodes == null) {
                // create collection
                if (factory == null) {
                    throw new NodeParseError("Collection is null!");
                }
                nodes = factory.createCollection(node);
                getImp().setObject(node, nodes);
            }
            if (fixThis == myNum) {
                System.err.println("Fixing collection " + myNum + " size: " + size +
                                   " -> " + fixedSize);
                size = fixedSize;
            }
            // For example, with size 3 three entries are created, and each is pushed as the
            // current node while itemAttr reads into its item.
            for (int i = 0; i < size; i++) {
                current = i;
                // Each element needs a fresh entry, because an entry whose item is still MISSING
                // is kept by the reader as a pending link action.
                CollectionEntry entry = new CollectionEntry(nodes);
                reader.pushNode(entry);
                itemAttr.read(entry, reader);
                reader.popNode();
                if (entry.isOK()) {
                    nodes.add(entry.item);
                } else {
                    // The entry holds a reference to the collection, so its perform adds the item
                    // once the item has been set.
                    reader.addLinkAction(entry);
                }
            }
        } catch (NodeReaderException ex) {
            // current is the element index being read, or -1 if the failure came before the loop;
            // size is -1 if readSize itself failed.
            logger.error("Collection " + myNum + " failed reading element " + current + "/" + size);
            if (failedNum < 0) {
                failedNum = myNum;
                failedElement = current;
            }
            throw ex;
        } catch (Exception ex) {
            logger.error("Collection " + myNum + " failed reading element " + current + "/" + size);
            if (failedNum < 0) {
                failedNum = myNum;
                failedElement = current;
            }
            logger.error("Error in collection attribute reading", ex);
            ex.printStackTrace();
            throw new NodeReaderException(ex.getMessage());
        }
    }

    public void visit(AttributeVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns false if any element visit returns false or any exception is thrown; a null
     * collection counts as success.
     */
    public boolean visitNode(Object node, NodeVisitor visitor, Context context) {
        try {
            Collection coll = (Collection)getImp().getObject(node);
            if (coll != null) {
                CollectionEntry entry = new CollectionEntry(coll);
                for (Iterator iter = coll.iterator(); iter.hasNext(); ) {
                    entry.item = iter.next();
                    if (! itemAttr.visitNode(entry, visitor, context))
                        return false;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public boolean updateCheckSum(Object node,
                                  CheckSum checkSum,
                                  Context context) throws Exception {
        Object obj = getImp().getObject(node);
        if (obj != null) {
            Collection nodes = (Collection)obj;
            // The size goes in before the elements; a null collection feeds updateWithNull
            // instead.
            checkSum.update(nodes.size());
            CollectionEntry entry = new CollectionEntry(nodes);
            for (Iterator iter = nodes.iterator(); iter.hasNext(); ) {
                entry.item = iter.next();
                itemAttr.updateCheckSum(entry, checkSum, context);
            }
        } else checkSum.updateWithNull();
        return true;
    }

    /**
     * Keeps what both edited versions still hold plus what either one added relative to version0,
     * and writes the result into version2's collection.
     */
    public void mergeChanges(Object version0,
                             Object version1,
                             Object version2,
                             Context context)
    {
        if (logger.isDebugEnabled())
            logger.debug("Merging CollectionAttribute " + getName());
        Collection c0 = null;
        Collection c1 = null;
        Collection c2 = null;
        try {
            c0 = (version0 != null)
                ? (Collection)getImp().getObject(version0) : null;
            c1 = (Collection)getImp().getObject(version1);
            c2 = (Collection)getImp().getObject(version2);
        } catch (Exception ex) {
            logger.error("Exception in CollectionAttribute.mergeChanges", ex);
        }
        Set all = new LinkedHashSet();
        LinkedList merged = new LinkedList();
        if (c0 != null) {
            all.addAll(c0);
            all.addAll(c1);
            all.addAll(c2);
            if (logger.isDebugEnabled())
                logger.debug(all);
            for (Iterator iter = all.iterator(); iter.hasNext(); ) {
                Object val = iter.next();
                int flags = 0;
                // Flag bits are 1 = in c0, 2 = in c1, 4 = in c2. A value in c0 and c1 but not c2
                // gives 3, which is not listed, so a value removed in either version is dropped; 1
                // and 5 are dropped the same way.
                if (c0 != null && c0.contains(val)) flags++;
                if (c1.contains(val)) flags += 2;
                if (c2.contains(val)) flags += 4;
                switch (flags) {
                case 2: // added in version1        
                case 4: // added in version2
                case 6: // added in both
                case 7: // not removed anywhere
                    // Order follows the LinkedHashSet: c0's elements first, then values new in c1,
                    // then values new in c2.
                    merged.add(val);
                default:
                }
            }
            if (logger.isDebugEnabled())
                logger.debug("Merged: " + merged);
        } else {                // no version0 available
            // With no version0 nothing counts as removed, so the result is c1 followed by each
            // element of c2 not already in it.
            merged.addAll(c1);
            for (Iterator i = c2.iterator(); i.hasNext(); ) {
                Object object = i.next();
                if (! merged.contains(object))
                    merged.add(object);
            }
        }
        // Clearing and refilling c2 puts the merge into version2's existing collection object
        // instead of setting a new one.
        c2.clear();
        c2.addAll(merged);
    }
}
