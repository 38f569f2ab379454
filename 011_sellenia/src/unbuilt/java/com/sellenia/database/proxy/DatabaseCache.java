/*
 * Wraps another Database and keeps, per node ID, a chain of node data versions, each valid over a
 * range of database versions, so versioned loads can be answered from memory. Reads try
 * lookupCache first, fall back to the wrapped database and store results through addCache. Commits
 * write through and cache the committed data at the new version. With only set, the cache trusts
 * its own record of each node's latest version and of the current database version instead of
 * asking the wrapped one. Otherwise it registers a listener on the wrapped database and re-fires
 * its update events. Map access synchronizes on the cache map, while lastVersion is updated
 * outside that lock.
 */
package com.sellenia.database.proxy;

import com.sellenia.database.AbstractDatabase;
import com.sellenia.database.Database;
import com.sellenia.database.DatabaseException;
import com.sellenia.database.DatabaseListener;
import com.sellenia.database.NodeData;
import com.sellenia.document.NodeID;
import com.sellenia.monitor.ProgressMonitor;
import com.sellenia.net.connection.Connection;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DatabaseCache extends AbstractDatabase {

    Database db;
    /**
     * Maps NodeID to CacheEntry; every read or write of it is done while holding its own monitor.
     */
    HashMap cache;
    /**
     * Highest database version seen so far; 0 means none yet, and reset sets it back to 0.
     */
    int lastVersion;
    /**
     * Incremented once for each node entry created by addCache and once for each new version
     * entry, so a first cached version of a new node adds 2; entries created by setNodeVersion are
     * not counted.
     */
    int size;
    /**
     * Counted only when the node already has a CacheEntry; a node absent from the map counts as
     * neither hit nor miss.
     */
    long hits;
    long misses;
    boolean only;

    /**
     * Registered only when only is false, and forwards the wrapped database's updates to this
     * cache's own listeners.
     */
    private DatabaseListener realDBListener =
        new DatabaseListener() {
                public void databaseUpdated(Database db) {
                    fireDatabaseUpdated();
                }
    };


    /**
     * Nodes whose getSize exceeds 256 are never cached; a size of exactly 256 is still cached.
     */
    final int MAX_CACHED_ITEM_SIZE = 256;

    /**
      * Construct a DatabaseCache over the underlying Database parameter.
      * When created the cache is empty, and it is populated from the underlying database.
      * If all accesses to the underlying database are via this cache it is
      * ok to set the parameter only to true.
      * If other clients may modify data set only to false, so that updates
      * of the underlying database are listened for.
      */
    public DatabaseCache(Database db, boolean only) {
        this.db = db;
        this.only = only;
        cache = new HashMap();
        lastVersion = 0;
        hits = 0;
        misses = 0;
        size = 0;
        // Without exclusive access, updates made by other clients must reach this cache's
        // listeners, so the forwarding listener is attached.
        if (!only)
            db.addDatabaseListener(realDBListener);
    }


    public int size() {
        return size;
    }


    public long missCount() {
        return misses;
    }


    public long hitCount() {
        return hits;
    }


    public double hitPercentage() {
        long total = hits + misses;
        // For example 3 hits and 1 miss give 75.0; with no counted lookups it returns 0 rather
        // than dividing by zero.
        return total > 0 ? (100.0 * hits) / (double) total : 0;
    }


    public boolean isOnly() {
        // True only once a version has been seen, because getCurrentVersion serves from
        // lastVersion only in that state.
        return only && lastVersion > 0;
    }


    /***************************************************************
      *
      * Database interface implementation
      *
      ***************************************************************/
    /**
     * Create ID for node. This does not write anything to the database.
     */
    public NodeID createNodeID() throws DatabaseException {

        return db.createNodeID();
    }


    public List createNodeIDs(int count) throws DatabaseException {

        return db.createNodeIDs(count);
    }


    /**
     * @return  The current version of this database.
     */
    public int getCurrentVersion() throws DatabaseException {
        // In exclusive mode, once any version is known, the wrapped database is not queried.
        // Otherwise the queried value is returned and only raises lastVersion.
        if (only && lastVersion > 0)
            return lastVersion; // use cached lastVersion if only
        int ver = db.getCurrentVersion();
        lastVersion = Math.max(lastVersion, ver);
        return ver;
    }


    /**
     * @return  The data format version of the underlying database.
     */
    public int getDataFormatVersion() throws DatabaseException {

        return db.getDataFormatVersion();
    }


    public long getDatabaseID() throws DatabaseException {

        return db.getDatabaseID();
    }


    /**
     * @return  Version when the node was last modified.
     */
    public int getNodeVersion(NodeID id) throws DatabaseException {
        int ver = 0;

        // A cached latest version of 0 means unknown, so the wrapped database is asked instead.
        if (only) {
            ver = lookupNodeVersion(id);
        }
        if (ver == 0) {
            ver = db.getNodeVersion(id);
        }
        else {
            if (logger.isDebugEnabled()) {
                // With debug logging on, the cached version is cross-checked against the wrapped
                // database; a mismatch is only logged and the cached value is still returned.
                int dbVer = db.getNodeVersion(id);
                if (ver != dbVer) {
                    logger.error("DBCache: node #" + id + " version mismatch, db:" + dbVer + " cache:" +
                                 ver);
                }
            }
        }
        // A positive version is recorded as the node's latest and can raise lastVersion; 0 leaves
        // both untouched.
        if (ver > 0) {
            lastVersion = Math.max(lastVersion, ver);
            setNodeVersion(id, ver);
        }
        return ver;
    }


    /** Load node data with the latest version.
      */
    public NodeData loadNodeData(NodeID id) throws DatabaseException {

        if (only) {
            int ver = lookupNodeVersion(id);
            if (ver > 0) {
                // A known latest version lets the versioned overload serve the data from the cache
                // when a matching range exists.
                return loadNodeData(id, ver);
            }
        }
        NodeData nodeData = db.loadNodeData(id);
        if (nodeData != null) {
            lastVersion = Math.max(lastVersion, nodeData.getNodeVersion());
            setNodeVersion(id, nodeData.getNodeVersion());
            // Cached as valid from the node's own version up to lastVersion; for example node
            // version 5 with lastVersion 9 gives a range of 5 to 9.
            addCache(nodeData, lastVersion);
        }
        return nodeData;
    }


    /**
     * Load node data valid at the given version, from the cache if possible.
     * Note that returned NodeData may be shared with the cache.
     * The caller should take care of not modifying the data without making a copy.
     */
    public NodeData loadNodeData(NodeID id, int maxVersion) throws DatabaseException {
        NodeData nodeData = lookupCache(id, maxVersion);
        if (nodeData == null) {
            nodeData = db.loadNodeData(id, maxVersion);
            if (nodeData != null) {
                // A freshly loaded node is cached as valid from its node version through the
                // requested maxVersion.
                addCache(nodeData, maxVersion);
            }
        }
        return nodeData;
    }


    /**
     * Load node data for all the node ids passed, valid at the given version.
     */
    public List loadNodeData(List ids, int maxVersion, ProgressMonitor progress)
        throws DatabaseException {
        // Cached hits are added first in request order and database results are appended after, so
        // the result order can differ from the order of ids.
        List loaded = new LinkedList();

        List missing = null;
        int cacheHits = 0;
        int cacheMisses = 0;
        int loadCount = 0;

        System.currentTimeMillis();

        for (Iterator iter = ids.iterator(); iter.hasNext(); ) {
            NodeID nodeID = (NodeID) iter.next();

            NodeData nodeData = lookupCache(nodeID, maxVersion);
            if (nodeData != null) {
                loaded.add(nodeData);
                cacheHits++;
            }
            else {
                cacheMisses++;
                if (missing == null)
                    missing = new LinkedList();
                missing.add(nodeID);
            }
        }
        if (missing != null) {
            // Issue load command for missing ids
            List fromDB = db.loadNodeData(missing, maxVersion, null);

            loaded.addAll(fromDB);

            for (Iterator iter = fromDB.iterator(); iter.hasNext(); ) {
                loadCount++;
                NodeData nodeData = (NodeData) iter.next();
                addCache(nodeData, maxVersion);
            }
        }
        System.currentTimeMillis();

        return loaded;
    }


    public int commitNodes(List nodes, ProgressMonitor progress) throws DatabaseException {
        // The wrapped database assigns the new version. Each committed node is then stamped with
        // it, recorded as that node's latest, and cached as valid at exactly that version.
        int ver = db.commitNodes(nodes, progress);

        for (Iterator iter = nodes.iterator(); iter.hasNext(); ) {
            NodeData nodeData = (NodeData) iter.next();
            // This changes the caller's NodeData objects, and those same objects are stored in the
            // cache.
            nodeData.setNodeVersion(ver);
            setNodeVersion(nodeData.getNodeID(), ver);
            addCache(nodeData, ver);
        }
        lastVersion = ver;

        // Only in exclusive mode does the cache fire the update itself; in the other mode the
        // listener on the wrapped database forwards updates.
        if (only) {
            fireDatabaseUpdated();
        }
        return ver;
    }


    /**
     * Drops all cached data and version knowledge but keeps the hit and miss counters.
     */
    private void reset() {
        cache.clear();
        lastVersion = 0;
        size = 0;
    }


    public int resetDatabase() throws DatabaseException {
        // The local cache is cleared before the wrapped database is reset, so stale versions
        // cannot be served afterwards.
        reset();
        return db.resetDatabase();
    }


    public void lockDatabase(ProgressMonitor progress) throws DatabaseException {

        db.lockDatabase(progress);
    }


    public void unlockDatabase() throws DatabaseException {

        db.unlockDatabase();
    }


    /**
     * Stores nodeData under its node ID, creating the CacheEntry on first use; size grows by one
     * for a new node entry and by one more if addVersion adds a new range.
     */
    private void addCache(NodeData nodeData, int maxVersion) {
        if (nodeData.getSize() > MAX_CACHED_ITEM_SIZE) {
            logger.debug("Node " + nodeData.getNodeID() + " is too large (" + nodeData.getSize() +
                         ") -> not cached");
            return;
        }
        synchronized (cache) {
            NodeID nodeID = nodeData.getNodeID();
            CacheEntry entry = (CacheEntry) cache.get(nodeID);

            if (entry == null) {
                entry = new CacheEntry();
                cache.put(nodeID, entry);
                size++;
            }
            if (entry.addVersion(nodeData, maxVersion))
                size++;
        }
    }


    /**
     * Returns the node's recorded latest version, or 0 when the node has no entry.
     */
    private int lookupNodeVersion(NodeID nodeID) {
        synchronized (cache) {
            CacheEntry entry = (CacheEntry) cache.get(nodeID);

            if (entry == null) {
                return 0;
            }
            else {
                return entry.lastVersion;
            }
        }
    }


    /**
     * May create an entry that holds no data yet, only the latest version, so later lookupCache
     * calls on it count misses.
     */
    private void setNodeVersion(NodeID nodeID, int ver) {
        synchronized (cache) {
            CacheEntry entry = (CacheEntry) cache.get(nodeID);

            if (entry == null) {
                entry = new CacheEntry();
                cache.put(nodeID, entry);
            }
            entry.lastVersion = ver;
        }
    }


    private NodeData lookupCache(NodeID nodeID, int maxVersion) {
        synchronized (cache) {
            CacheEntry entry = (CacheEntry) cache.get(nodeID);
            if (entry == null) {
                return null;
            }
            else {
                // An existing entry counts a hit if one of its ranges contains maxVersion,
                // otherwise a miss.
                NodeData nodeData = entry.lookupVersion(maxVersion);
                if (nodeData != null) {
                    hits++;
                }
                else {
                    misses++;
                }
                return nodeData;
            }
        }
    }


    public void rollBack(int version) throws DatabaseException {
        // Cached ranges may cover versions being rolled back, so the whole cache is dropped first.
        reset();
        db.rollBack(version);
    }


    public Connection getDatabaseServerConnection() {
        return db.getDatabaseServerConnection();
    }


    public void printCache(String filename) {
        try {
            // A file that cannot be opened is silently ignored and nothing is printed.
            PrintStream out = new PrintStream(new FileOutputStream(filename));
            printCache(out);
            out.close();
        } catch (FileNotFoundException ex) {}
    }


    public void printCache(PrintStream out) {
        synchronized (cache) {
            for (Iterator iter = cache.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry e = (Map.Entry) iter.next();
                NodeID nodeID = (NodeID) e.getKey();
                CacheEntry entry = (CacheEntry) e.getValue();

                out.println("NODE:" + nodeID + " VER:" + entry.lastVersion);
                for (VersionEntry ve = entry.versions; ve != null; ve = ve.getNext()) {
                    ve.print(out);
                }
            }
        }
    }

    /**
     * Per-node record: lastVersion is the node's latest known version, and versions is a singly
     * linked chain of ranges kept in rough most-recently-used order.
     */
    static class CacheEntry {
        int lastVersion;
        VersionEntry versions;

        CacheEntry() {
            lastVersion = 0;
            versions = null;
        }


        /**
         * Ranges are matched by first version, which is the node data's own version. A match
         * widens its upper bound and returns false; otherwise a new range is put at the head and
         * true is returned. For example 5 to 7 updated with maxVersion 9 becomes 5 to 9.
         */
        boolean addVersion(NodeData nodeData, int maxVersion) {
            VersionEntry e;
            for (e = versions;
                 e != null && e.firstVersion() != nodeData.getNodeVersion();
                 e = e.getNext())
                ;
            if (e != null) {
                e.updateMaxVersion(maxVersion);
                e.updateAccessTime();
                return false;
            }
            else {
                versions = new VersionEntry(nodeData, maxVersion, versions);
                return true;
            }
        }


        /**
         * Scans for the first range containing maxVersion and moves it to the head of the chain,
         * so repeated lookups of the same version end early.
         */
        NodeData lookupVersion(int maxVersion) {
            VersionEntry prev = null;
            VersionEntry entry = versions;

            while (entry != null && !entry.isValidVersion(maxVersion)) {
                prev = entry;
                entry = entry.getNext();
            }
            if (entry == null) {
                return null;
            }
            else {
                entry.updateAccessTime();
                if (prev != null) { // move entry to first place
                    prev.setNext(entry.getNext());
                    entry.setNext(versions);
                    versions = entry;
                }
                return entry.getNodeData();
            }
        }

    }

    /**
     * One cached copy of node data, valid from its node version through maxVersion inclusive, with
     * the time it was last touched.
     */
    static class VersionEntry {
        NodeData nodeData;
        int maxVersion;
        long lastAccess;
        VersionEntry next;

        VersionEntry(NodeData nodeData, int maxVersion, VersionEntry next) {
            this.nodeData = nodeData;
            this.maxVersion = maxVersion;
            this.lastAccess = System.currentTimeMillis();
            this.next = next;
        }


        void print(PrintStream out) {
            out.println("\t" + firstVersion() + "-" + lastVersion() + "\t" + lastAccess);
        }


        int firstVersion() {
            return nodeData.getNodeVersion();
        }


        int lastVersion() {
            return maxVersion;
        }


        /**
         * Both ends are inclusive: a range of 5 to 9 accepts 5 and 9 and rejects 4 and 10.
         */
        boolean isValidVersion(int version) {
            return version >= firstVersion() && version <= lastVersion();
        }


        NodeData getNodeData() {
            return nodeData;
        }


        VersionEntry getNext() {
            return next;
        }


        void setNext(VersionEntry next) {
            this.next = next;
        }


        void updateAccessTime() {
            lastAccess = System.currentTimeMillis();
        }


        void updateMaxVersion(int ver) {
            // Only ever widens the range; a smaller value leaves maxVersion unchanged.
            maxVersion = Math.max(maxVersion, ver);
        }


        // Returns first entry valid for version ver, starting from this entry
        VersionEntry find(int ver) {
            // Recursive walk down the chain, one call per entry until a match or the end.
            if (isValidVersion(ver))
                return this;
            else
                return next != null ? next.find(ver) : null;
        }

    }


    public void shutdown() {

        logger.info("DatabaseCache shutdown() invoked.");
        // Nothing in the cache is cleared here; only the wrapped database is shut down.
        db.shutdown();
    }
}
