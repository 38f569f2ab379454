/*
 * Wraps an int node identifier with value equality, hashing and ordering. Negative values count as
 * runtime ids, and the no-argument constructor sets -1, so a default NodeID is already a runtime
 * id.
 */
package com.sellenia.document;

import java.io.Serializable;

/**
 * Description: Identifies a node. Negative ids are runtime ids.
 */
public class NodeID implements Comparable, Serializable {

    private int id;

    public NodeID() {
        this.id = -1;
    }

    public NodeID(int id) {
        this.id = id;
    }

    public NodeID(NodeID id) {
        this.id = id.getID();
    }

    public int getID() {
        return id;
    }

    public boolean isRuntimeID() {
        return id < 0;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof NodeID && ((NodeID) o).id == id);
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int compareTo(Object o) {
        // Sign of the id difference decides the order: ids 3 and 7 give -4, so 3 sorts first.
        return id - ((NodeID) o).id;
    }

    @Override
    public String toString() {
        return "" + id;
    }

}
