/*
 * Assigns and tracks ids for nodes added at runtime, handing out decreasing negative ids from -1.
 * It keeps a two-way mapping: node2id from node object to NodeID, and id2node, a TreeMap ordered
 * by NodeID. Both maps and the counter are only touched while holding the node2id monitor.
 * updateNodeID and updateDataID return their argument unchanged.
 */
package com.sellenia.io;

import com.sellenia.document.DataID;
import com.sellenia.document.NodeID;
import com.sellenia.util.collections.InstanceMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A NodeIDManager implementation that is used for adding/removing
 * nodes in runtime.
 *
 */
public class RuntimeNodeIDManager implements NodeIDManager {

    InstanceMap node2id = new InstanceMap();
    TreeMap id2node = new TreeMap();
    /**
     * Next id to hand out. It only ever moves downward, so ids produced here stay negative and
     * distinct: -1, -2, -3 and so on.
     */
    int nextRuntimeID = -1;

    public void reset() {
      synchronized (node2id) {
        node2id.clear();
        id2node.clear();
        nextRuntimeID = -1;
      }
    }

    public NodeID getNodeID(Object node) {
      NodeID nodeID = null;
      synchronized (node2id) {
        nodeID = (NodeID)node2id.get(node);
        if (nodeID == null) {
          // The post-decrement hands out the current counter and moves it on, so the first unknown
          // node gets -1 and the next gets -2.
          nodeID = new NodeID(nextRuntimeID--);
          node2id.put(node, nodeID);
          id2node.put(nodeID, node);
        }
      }
      return nodeID;
    }

    public NodeID findNodeID(Object node) {
       NodeID nodeID = null;
       synchronized (node2id) {
           nodeID = (NodeID)node2id.get(node);
       }
       return nodeID;
    }

    public Object getNode(NodeID id) {
        Object o = null;
        synchronized (node2id) {
            o = id2node.get(id);
        }
        return o;
    }

    public Object findNode(NodeID id) {
        Object o = null;
        synchronized (node2id) {
            o = id2node.get(id);
        }
        return o;
    }

    public void setNodeID(Object node, NodeID id) {
      synchronized (node2id) {
        node2id.put(node, id);
        id2node.put(id, node);
        // Keeps the counter below any id bound here. Binding -5 while the counter is -3 moves it
        // to -6, so later generated ids cannot collide with -5. Non-negative ids leave the counter
        // alone.
        if (id.getID() <= nextRuntimeID)
          nextRuntimeID = id.getID() - 1;
      }
    }

    public NodeID updateNodeID(NodeID id) {
      return id;
    }

    public DataID updateDataID(DataID id) {
      return id;
    }

    /**
     * Draws from the same counter but records no mapping; the id becomes findable only once the
     * caller binds it with setNodeID.
     */
    public NodeID createNodeID() {
      NodeID id;

      synchronized (node2id) {
        id = new NodeID(nextRuntimeID--);
      }
      return id;
    }

    public NodeID removeRuntimeNodeID(Object node) {
      NodeID nodeID = null;
      synchronized (node2id) {
        nodeID = (NodeID)node2id.remove(node);
      }
      if (nodeID != null) {
        // id2node is guarded by the node2id lock everywhere else
        synchronized (node2id) {
          id2node.remove(nodeID);
        }
      }
      return nodeID;
    }

    /**
     * Looks up each id in turn with its own locked lookup. Ids with no node are left out of the
     * result rather than mapped to null.
     */
    public Map getNodes(List ids) {
      HashMap nodes = new HashMap();

      Iterator iter = ids.iterator();
      while (iter.hasNext()) {
        NodeID nodeID = (NodeID)iter.next();
        Object node = getNode(nodeID);
        if (node != null)
          nodes.put(nodeID, node);
      }
      return nodes;
    }
}
