/*
 * Declares a view onto a database that also acts as a NodeIDManager and a Document. It covers
 * version queries, change tracking, committing to and updating from the database, saving and
 * loading local copies, rollback, resolving nodes from ID lists, and iterating over stored
 * objects. Calls such as commit, update, rollback and the local-copy methods declare
 * DatabaseException, while view-local queries such as hasChanged and getChangedNodes do not.
 */
package com.sellenia.database;

import com.sellenia.document.DataID;
import com.sellenia.document.Document;
import com.sellenia.document.NodeID;
import com.sellenia.io.NodeIDManager;
import com.sellenia.monitor.ProgressMonitor;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Closure;

public interface DatabaseView extends NodeIDManager, Document{
    public int getVersion();
    public int getNodeVersion(NodeID nodeID);
    public void resetView();
    public void resetDatabase() throws DatabaseException;
    public boolean hasChanged();
    public List getChangedNodes(ProgressMonitor monitor);
    /**
     * clearCache is a flag passed to the commit, and progress is reported through the monitor.
     */
    public int commit(boolean clearCache, ProgressMonitor monitor) throws DatabaseException;
    public void update(boolean force, ProgressMonitor monitor) throws DatabaseException;

    /**
     * Local copies can be named by a String or a File, and loading can also read from an
     * InputStream; each of these methods returns an int.
     */
    public int saveLocalCopy(String fileName, ProgressMonitor monitor) throws DatabaseException;
    public int loadLocalCopy(String fileName, ProgressMonitor monitor) throws DatabaseException;
    public int saveLocalCopy(File fileName, ProgressMonitor monitor) throws DatabaseException;
    public int loadLocalCopy(InputStream input, ProgressMonitor monitor) throws DatabaseException;
    public int loadLocalCopy(File fileName, ProgressMonitor monitor) throws DatabaseException;

    public void loadAll(ProgressMonitor monitor) throws DatabaseException;
    public long getViewID();
    public long getDatabaseID() throws DatabaseException;
    public int getDataFormatVersion() throws DatabaseException;
    /**
     * rollBack takes an explicit target version, while rollBackToPrevious picks the version
     * itself.
     */
    public void rollBack(int version) throws DatabaseException;
    public void rollBackToPrevious() throws DatabaseException;
    public NodeID getGlobalNodeID(Object node) throws DatabaseException;
    public Map getNodes(List nodeIDs);
    public Database getDatabase();
    public void print(PrintStream out);
    public void shutdown();
    public void setOptimize(boolean optimize);

    /**
     * Uses the commons-collections Closure callback, the same type AbstractDatabase uses to notify
     * listeners.
     */
    public void forEachObject(Closure closure);
    public File getDataFile(DataID id);

}
