/*
 * Forwards every Database operation unchanged to an underlying database held in realDB, adding no
 * caching or translation. Exceptions from that database propagate to the caller as they are. A
 * single forwarding listener is kept on whichever database is current, so that database's update
 * events are re-fired to this proxy's listeners.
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

import java.util.List;

import org.apache.log4j.Logger;

public class DatabaseProxy extends AbstractDatabase {
    protected Database realDB;
    protected static Logger logger = Logger.getLogger("com.sellenia.db.proxy");

    /**
     * One fixed instance, so the same object can later be removed from the old database by
     * identity in setDB.
     */
    private DatabaseListener realDBListener = new DatabaseListener() {
        public void databaseUpdated(Database db) {
            fireDatabaseUpdated();
        }
    };

    public DatabaseProxy() {
        // Leaves realDB null; any delegated call before setDB supplies a database throws
        // NullPointerException.
        this(null);
    }


    public DatabaseProxy(Database db) {
        setDB(db);
    }


    /**
     * Detaches the forwarding listener from the previous database before attaching it to the new
     * one, so events arrive only from the current database; passing null just detaches.
     */
    protected void setDB(Database db) {
        if (realDB != null) {
            realDB.removeDatabaseListener(realDBListener);
        }
        this.realDB = db;
        if (realDB != null) {
            realDB.addDatabaseListener(realDBListener);
        }
    }


    public int getCurrentVersion() throws DatabaseException {

        // Each method below is a direct delegation to realDB, so realDB must be non-null when any
        // of them is called.
        return realDB.getCurrentVersion();
    }

    public int getNodeVersion(NodeID id) throws DatabaseException {
        return realDB.getNodeVersion(id);
    }

    public int getDataFormatVersion() throws DatabaseException {

        return realDB.getDataFormatVersion();
    }

    public long getDatabaseID() throws DatabaseException {

        return realDB.getDatabaseID();
    }

    public NodeData loadNodeData(NodeID id) throws DatabaseException {

        return realDB.loadNodeData(id);
    }

    public NodeData loadNodeData(NodeID id, int version) throws DatabaseException {
        return realDB.loadNodeData(id, version);
    }

    public List loadNodeData(List ids, int version, ProgressMonitor progress)
        throws DatabaseException {

        return realDB.loadNodeData(ids, version, progress);
    }

    public Connection getDatabaseServerConnection() {

        return realDB.getDatabaseServerConnection();
    }

    public NodeID createNodeID() throws DatabaseException {

        return realDB.createNodeID();
    }

    public List createNodeIDs(int count) throws DatabaseException {

        return realDB.createNodeIDs(count);
    }

    public int commitNodes(List nodeDataList, ProgressMonitor monitor)
        throws DatabaseException {

        // The version number returned by the underlying commit is passed back unchanged; update
        // events from it arrive through the forwarding listener, not from here.
        return realDB.commitNodes(nodeDataList, monitor);
    }

    public void rollBack(int version) throws DatabaseException {

        realDB.rollBack(version);
    }

    public int resetDatabase() throws DatabaseException {

        return realDB.resetDatabase();
    }

    public void lockDatabase(ProgressMonitor progress) throws DatabaseException {

        realDB.lockDatabase(progress);
    }

    public void unlockDatabase() throws DatabaseException {

        realDB.unlockDatabase();
    }

    public void shutdown() {

        realDB.shutdown();
    }
}
