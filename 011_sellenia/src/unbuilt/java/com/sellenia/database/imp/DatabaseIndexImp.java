/*
 * Maps string keys to the NodeIDs of nodes in a database view, so a node can be stored under a
 * name and fetched again later. bind asks the view for a global ID and falls back to the view's
 * getNodeID when that call throws. lookup turns the stored ID back into a node through the same
 * view. The view must be set, by the constructor or by setDatabase, before bind or lookup is
 * called.
 */
package com.sellenia.database.imp;

import com.sellenia.database.DatabaseIndex;
import com.sellenia.database.DatabaseView;
import com.sellenia.document.NodeID;

import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DatabaseIndexImp implements DatabaseIndex {
    private HashMap index;
    private DatabaseView db;

    private static Logger logger = Logger.getLogger("com.sellenia.db");

    public DatabaseIndexImp() {
        this(null);
    }

    public DatabaseIndexImp(DatabaseView db) {
        this.db = db;
        index = new HashMap();
    }

    void setDatabase(DatabaseView db) {
        this.db = db;
    }

    public void bind(String key, Object node) {
        NodeID id = null;
        try {
            id = db.getGlobalNodeID(node);
        }
        catch (Exception e) {
            logger.debug("Failed to get global NodeID for index.bind, using RuntimeID");
            id = db.getNodeID(node);
        }
        // Binding a key again replaces its earlier ID.
        index.put(key, id);
    }

    public Object lookup(String key) {
        NodeID id = (NodeID) index.get(key);
        // An unknown key returns null without touching the view.
        if (id == null) return null;
        return db.getNode(id);
    }

    public NodeID lookupNodeID(String key) {
        return (NodeID) index.get(key);
    }

    public Collection getNodeIDs() {
        // The collection is backed by the map, so later binds show through it.
        return index.values();
    }

    public DatabaseView getDatabaseView() {
        return db;
    }

    public String toString() {
        return "Index, size=" + index.size();
    }

    public void addAll(DatabaseIndex index) {
        // Accepts only another DatabaseIndexImp; any other implementation throws
        // ClassCastException. For keys present in both indexes, the other index's IDs win.
        this.index.putAll(((DatabaseIndexImp)index).index);
    }
}
