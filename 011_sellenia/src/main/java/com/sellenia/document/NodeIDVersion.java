/*
 * Pairs a NodeID with an int version as a key with value equality and a total order: first by
 * version, then by node id. No setter exists, so a pair never changes after construction. A null
 * node id is accepted by equals, hashCode and compareTo.
 */
package com.sellenia.document;

import org.apache.commons.lang.ObjectUtils;

public class NodeIDVersion implements Comparable {

    private NodeID nodeID;
    private int version;

    public NodeIDVersion(NodeID nodeID, int version) {
        this.nodeID = nodeID;
        this.version = version;
    }

    public NodeID getNodeID() {
        return nodeID;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NodeIDVersion)) {
            return false;
        }
        NodeIDVersion v = (NodeIDVersion) obj;
        return ObjectUtils.equals(nodeID, v.nodeID) && version == v.version;
    }

    @Override
    public int hashCode() {
        // Node id 5 at version 3 hashes to 5 ^ 3 = 6; a null node id counts as 0.
        return (nodeID != null ? nodeID.hashCode() : 0) ^ version;
    }

    public int compareTo(Object o) {
        NodeIDVersion v = (NodeIDVersion) o;
        if (version < v.version) {
            return -1;
        }
        if (version > v.version) {
            return 1;
        }
        // Within one version a null node id sorts after any non-null one, and two nulls compare
        // equal.
        if (nodeID == null) return v.nodeID == null ? 0 : 1;
        if (v.nodeID == null) return -1;
        return nodeID.compareTo(v.nodeID);
    }

    @Override
    public String toString() {
        return nodeID + "/v" + version;
    }
}
