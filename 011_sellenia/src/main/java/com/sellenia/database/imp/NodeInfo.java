/*
 * Holds an object together with its NodeID, a version number and a checksum, and orders such
 * records by NodeID so that records with a null ID come after all records that have one.
 */
package com.sellenia.database.imp;

import com.sellenia.document.NodeID;

public class NodeInfo implements Comparable {
    Object node;
    NodeID id;
    int version;
    long checkSum;

    public NodeInfo(Object node) {
        this.node = node;
        id = null;
        version = 0;
        checkSum = 0;
    }

    /**
     * The checksum is not set here, so it keeps its default of zero, just as in the one-argument
     * constructor.
     */
    public NodeInfo(Object node, NodeID id, int version) {
        this.node = node;
        this.id = id;
        this.version = version;
    }

    public Object getNode() {
        return node;
    }

    public NodeID getID() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public long getCheckSum() {
        return checkSum;
    }

    public String toString() {
        return "N=" + node + " ID=" + id + " V=" + version + " SUM=" + checkSum;
    }

    public int compareTo(Object obj) {
        // An argument that is not a NodeInfo throws ClassCastException here.
        NodeInfo info = (NodeInfo)obj;
        // Entries without an ID sort after those with one
        if (id == null) {
            if (info.id == null) return 0;
            else return 1;

        }
        // Reached only when this ID is non-null, so a null ID on the other record puts this one
        // first.
        if (info.id == null) return -1;

        return id.compareTo(((NodeInfo)obj).id);
    }

}
