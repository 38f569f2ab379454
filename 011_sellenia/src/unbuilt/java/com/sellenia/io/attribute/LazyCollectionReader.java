package com.sellenia.io.attribute;

import com.sellenia.document.NodeID;
import com.sellenia.io.AttributeImp;
import com.sellenia.io.DatabaseProxyException;
import com.sellenia.io.NodeIDManager;
import com.sellenia.io.ObjectHolder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Acts as the invocation handler behind a collection proxy, holding node IDs until the collection
 * is first used. On the first proxied call, getRealObject builds a collection through the factory,
 * resolves each ID through the NodeIDManager, and stores the filled collection into the owning
 * node's attribute. Later calls on the proxy reuse the cached collection. setRefs and
 * getUpdatedIDArray keep the ID array current as runtime IDs receive permanent ones.
 */
public class LazyCollectionReader implements InvocationHandler, ObjectHolder
{
    /**
     * The node that owns the attribute; the loaded collection is written back into it.
     */
    Object node;
    /**
     * Null until the first successful load; a null value also means a retry on the next call.
     */
    Collection collection;
    AttributeImp attrImp;
    /**
     * The referenced IDs in collection order; slots may be null.
     */
    NodeID[] idArr;
    NodeIDManager idManager;
    CollectionFactory factory;
    
    static final Logger fixLogger = Logger.getLogger("com.sellenia.fix");
    static final Logger logger = Logger.getLogger("com.sellenia.io.attr");

    public LazyCollectionReader(Object node, Field field,
        NodeID[] idArr, CollectionFactory factory, NodeIDManager idManager) {

        this(node, new FieldAttributeImp(field), idArr, factory, idManager);
    }

    public LazyCollectionReader(Object node, AttributeImp attrImp,
        NodeID[] idArr, CollectionFactory factory, NodeIDManager idManager) {

        this.node = node;
        this.attrImp = attrImp;
        this.idArr = idArr;
        this.factory = factory;
        this.idManager = idManager;
    }

    public Object getRealObject() {
        try {
            if (collection == null) {
                // The factory receives the owning node, so the collection type can depend on it.
                collection = factory.createCollection(node);
                
                boolean loadOneByOne = true;
                if (loadOneByOne) {
                    for (int i = 0; i < idArr.length; i++) {
                        Object n = (idArr[i] != null) ? idManager.getNode(
                            idArr[i]) : null;
                        // A null ID, or an ID the manager cannot resolve, aborts the whole load
                        // with DatabaseProxyException; the remaining IDs are not tried.
                        if (n == null) {
                            String message = "LazyCollReader: reading node " +
                                idArr[i] + " failed!";
                            
                            logger.error(message);
                            if (true) throw new DatabaseProxyException(message);
                        }
                        else {
                            collection.add(n);
                        }
                    }
                }
                else {
                    Map nodes = idManager.getNodes(Arrays.asList(idArr));
                    if (nodes == null) {
                        logger.info("LazyCollReader: reading nodes failed");
                    }
                    else {
                        for (int i = 0; i < idArr.length; i++) {
                            Object loadedNode = (idArr[i] != null) ? nodes.get(
                                idArr[i]) : null;
                            
                            if (loadedNode != null) {
                                collection.add(loadedNode);
                            }
                            else {
                                logger.info("LazyCollReader: node " + i + "/" +
                                    idArr[i] + " is missing");
                            }
                        }
                    }
                }
    
                // Replaces the proxy in the node with the real collection, so later access through
                // the attribute bypasses this handler.
                attrImp.setObject(node, collection);
            }
        }
        catch (Exception e) {
            logger.error("Exception in reading object", e);
            // Discards a partly filled collection so that the next call rebuilds it from the start
            // instead of returning incomplete contents.
            collection = null;
            throw new DatabaseProxyException("Exception in reading object", e);
        }
        return collection;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {

        try {
            // Every proxied method, including equals and hashCode, runs on the loaded collection;
            // exceptions, including InvocationTargetException from the target, are logged and
            // rethrown unchanged.
            return method.invoke(getRealObject(), args);
        }
        catch (Exception e) {
            logger.error("Exception in invoking", e);
            throw e;
        }
    }

    /**
     * Rebuilds the ID array at the list's size, upgrading runtime IDs through the manager and
     * keeping null entries as null slots. For example, [a, null, r] yields three slots, with slot
     * 1 null and r replaced by the manager's update. An already loaded collection is left as it
     * is.
     */
    public void setRefs(List refs) {
        idArr = new NodeID[refs.size()];
        
        int i = 0;
        Iterator iter = refs.iterator();
        while (iter.hasNext()) {
            NodeID nodeID = (NodeID)iter.next();
            if (null == nodeID) {
                fixLogger.debug(
                    "Avoided null-pointer in LazyCollectionReader.setRefs " +
                    i + "/"+ idArr.length);
            }
            else if (nodeID.isRuntimeID()) {
                nodeID = idManager.updateNodeID(nodeID);
            }
            idArr[i++] = nodeID;
        }
    }

    public NodeID[] getIDArray() {
        return idArr;
    }

    /**
     * Updates the shared array in place, and only when the manager returns a non-null, non-runtime
     * ID; otherwise the runtime ID stays. The same array getIDArray returns is mutated and
     * returned.
     */
    public NodeID[] getUpdatedIDArray() {
        for (int i = 0; i < idArr.length; i++) {
        	if (null == idArr[i]) {
                fixLogger.debug(
                    "Avoided null-pointer in LazyCollectionReader.getUpdatedIDArray " +
                    	i + "/"+ idArr.length);
        	}
        
            else if (idArr[i].isRuntimeID()) {
                NodeID newID = idManager.updateNodeID(idArr[i]);
                if ((newID != null) && !newID.isRuntimeID()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("LazyCollReader: runtimeID " + idArr[i] +
                            " updated to " + newID);
                    }
                    idArr[i] = newID;
                }
            }
        }
        return idArr;
    }
    
    public NodeIDManager getNodeIDManager() {
        return idManager;
    }
}
