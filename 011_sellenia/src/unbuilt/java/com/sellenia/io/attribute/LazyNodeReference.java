/*
 * Handles an attribute that references another node, storing it as a NodeID. On write, a lazy
 * proxy contributes its LazyReader's updated ID, a real object gets its ID from the writer, and
 * null writes a null ID. On read, random-access readers get a proxy that loads the target on
 * demand; sequential readers register a delayed link, which the reader later resolves through
 * createLink. Visiting, identifier remapping and checksums use the same branching on proxy versus
 * real object.
 */
package com.sellenia.io.attribute;

import com.sellenia.document.NodeID;
import com.sellenia.io.AbstractAttribute;
import com.sellenia.io.AttributeImp;
import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.DatabaseProxyException;
import com.sellenia.io.Linker;
import com.sellenia.io.NodeIDManager;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeVisitor;
import com.sellenia.io.NodeWriter;
import com.sellenia.io.NodeWriterException;
import com.sellenia.io.ProxyTools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class LazyNodeReference extends AbstractAttribute implements Linker {

    /**
     * The interface the lazy proxy implements, so the node's field accepts the proxy in place of
     * the real target.
     */
    Class nodeInterface;

    public LazyNodeReference(Field field, Class nodeInterface) {
        this(new FieldAttributeImp(field), nodeInterface);
    }

    public LazyNodeReference(String name, Method setter, Method getter,
        Class nodeInterface) {

        this(new MethodAttributeImp(name, setter, getter), nodeInterface);
    }

    public LazyNodeReference(AttributeImp imp, Class nodeInterface) {
        super(imp);

        this.nodeInterface = nodeInterface;
    }

    public void write(Object node, NodeWriter writer) throws NodeWriterException {
        try {
            Object target = getImp().getObject(node);
            if (target != null) {
                // Any proxy found here is assumed to use a LazyReader handler; a different handler
                // would raise ClassCastException, which becomes NodeWriterException.
                if (Proxy.isProxyClass(target.getClass())) {
                    LazyReader lazyReader = (LazyReader)Proxy.getInvocationHandler(
                        target);
                    NodeID id = lazyReader.getUpdatedNodeID();
                    writer.writeID(id);
                }
                else {
                    NodeID id = writer.getNodeID(target);
                    writer.writeID(id);
                }
            }
            else {
                writer.writeID(null);
            }
        }
        catch (NodeWriterException e) {
            throw e;
        }
        catch (Exception e) {
            logger.error("Exception in node writing", e);
            throw new NodeWriterException("Node writing failed: " +
                                           e.getMessage());
        }
    }

    public void read(Object node, NodeReader reader) throws NodeReaderException {
        try {
            NodeID id = reader.readID();
            // A null ID leaves the member untouched rather than setting it to null.
            if (id != null) {
                if (reader.supportsRandomAccess()) {
                    Object proxy = ProxyTools.createProxy(nodeInterface,
                        new LazyReader(node, getImp(), id,
                            reader.getNodeIDManager()));
                    getImp().setObject(node, proxy);
                }
                else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Delayed link to node " + id + " created");
                    }
                    // Without random access the target may not be read yet, so the reader stores
                    // the link and calls createLink once the node exists.
                    reader.addLink(id, this);
                }
            }
        }
        catch (NodeReaderException e) {
            throw e;
        }
        catch (Exception e) {
            logger.error("Error in node reading", e);
            throw new NodeReaderException(e.getMessage());
        }
    }

    /**
     * Errors are logged and swallowed, so a failed link leaves the member unset without stopping
     * the read.
     */
    public void createLink(Object from, Object to) {
        try {
            getImp().setObject(from, to);
        }
        catch (Exception e) {
            logger.error("Error in create link", e);
        }
    }

    public void visit(AttributeVisitor visitor) {
        visitor.visit(this);
    }

    public boolean visitNode(Object node, NodeVisitor visitor, Context context) {
        try {
            Object nextNode = getImp().getObject(node);
            if (nextNode != null) {
                if (Proxy.isProxyClass(nextNode.getClass())) {

                    LazyReader lazyReader = (LazyReader)Proxy.getInvocationHandler(
                        nextNode);
                    NodeID id = lazyReader.getUpdatedNodeID();
                    NodeIDManager idManager = lazyReader.getNodeIDManager();

					Object target = null;
					// With loadAll the target must be loaded, and a failure makes the method
					// return false. Otherwise only an already present node is used, and an absent
					// one is reported to the visitor by ID alone.
					if (visitor.loadAll()) {
						target = idManager.getNode(id);
						if (target == null) {
							throw new DatabaseProxyException("Loading node " + id + " failed");
						}
					} else {
						target = idManager.findNode(id);
					}

                    if (target != null) {
                        context.visitNode(target, visitor);
                    }
                    else {
                        visitor.visitNodeID(id);
                    }

                }
                else {
                    context.visitNode(nextNode, visitor);
                }
            }
            return true;
        }
        catch (Exception e) {
            logger.error("LazyRef visit EXCEPTION!", e);
            // Any failure, including a missing node under loadAll, is logged and reported as false
            // instead of being thrown.
            return false;
        }
    }

    /**
     * Returns the number of remapped references, either 0 or 1. Only lazy proxies are remapped,
     * using their current ID as the key into idMap; real objects always give 0.
     */
    public int changeIdentifiers(Object node, Map idMap, Context context)
        throws Exception {

        Object target = getImp().getObject(node);
        if ((target != null) && Proxy.isProxyClass(target.getClass())) {

            LazyReader lazyReader = (LazyReader)Proxy.getInvocationHandler(
                target);
            NodeID oldID = lazyReader.getNodeID();
            if (oldID != null) {
                NodeID newID = (NodeID)idMap.get(oldID);
                if (newID != null) {
                    logger.debug(
                        "LazyNodeRef: changed " + oldID + " -> " +newID);
                    lazyReader.setNodeID(newID);
                    return 1;
                }
            }
        }
        return 0;
    }

    public boolean updateCheckSum(Object node, CheckSum checkSum,
        Context context) throws Exception {

        Object target = getImp().getObject(node);

        // Null hashes as 0, and a proxy hashes its updated ID. A real target hashes its persistent
        // ID when one exists; otherwise it falls back to the identity hash, which differs between
        // runs.
        if (target == null) {
            checkSum.update(0);
        }
        else if (Proxy.isProxyClass(target.getClass())) {
            LazyReader lazyReader = (LazyReader)Proxy.getInvocationHandler(target);
            NodeID id = lazyReader.getUpdatedNodeID();
            checkSum.update(id.getID());
        }
        else {
            NodeID id = context.findNodeID(target);
            if ((id != null) && !id.isRuntimeID()) {
                checkSum.update(id.getID());
            }
            else {
                checkSum.update(System.identityHashCode(target));
            }
        }
        return true;
    }
    
    /**
     * Reports to standard error only; the member keeps whatever value it had.
     */
    public void handleLinkTargetMissing(Object from) {
    	System.err.println("Link "+getName()+" target is missing");
    }
}
