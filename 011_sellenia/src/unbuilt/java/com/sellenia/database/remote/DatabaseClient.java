package com.sellenia.database.remote;

import com.sellenia.database.AbstractDatabase;
import com.sellenia.database.DatabaseException;
import com.sellenia.database.NodeData;
import com.sellenia.database.message.CommitNodes;
import com.sellenia.database.message.CreateNodeID;
import com.sellenia.database.message.DatabaseManagementCommand;
import com.sellenia.database.message.GetCurrentVersion;
import com.sellenia.database.message.GetDataFormatVersion;
import com.sellenia.database.message.GetDatabaseID;
import com.sellenia.database.message.LoadNodeData;
import com.sellenia.database.message.LoadNodeDataList;
import com.sellenia.database.message.Rollback;
import com.sellenia.document.NodeID;
import com.sellenia.monitor.OperationsPerSecondWatch;
import com.sellenia.monitor.ProgressMonitor;
import com.sellenia.net.connection.Connection;
import com.sellenia.net.connection.ConnectionObserver;

import java.io.PrintStream;
import java.util.List;

import org.apache.commons.collections.Closure;

/**
 * This class implements a database client for client-server
 * mode database server. Database server can be running locally
 * or remotely, i.e. same database server can be used by
 * multiple clients.
 */
public class DatabaseClient extends AbstractDatabase
  implements ConnectionObserver {
    /**
     * Wait limit passed to waitUntilOpen before every request, so a request on a connection that
     * is not open blocks up to this long and then fails.
     */
    static int DBConnectionTimeout = 30000;
    DatabaseConnection connection; // connection to the DB server
    /**
     * Load statistics for printLoadTimes. They are updated only when the server returns data, so
     * failed loads add neither count nor time.
     */
    int loadOneCount = 0;
    int loadManyCount = 0;
    long loadOneTime = 0;
    long loadManyTime = 0;
    /**
     * Every request method calls addOperation once per message sent. shutdown stops it with die().
     */
    private OperationsPerSecondWatch requestWatch =
        new OperationsPerSecondWatch("DBClient/requests/sec", 0, 50, 50, 2000);
    /**
     * Set after the first lost-connection warning so retries do not flood the log. connectionOpen
     * clears it so the next loss is reported again.
     */
    private boolean reconnectMessageFlag = false;

    /**
     * Create a new database client.
     * This database client connects to the database server using the given
     * connection, and reads/writes nodes using the connection. New
     * ReplyHolders are obtained from the connection when a reply is
     * expected.
     */
    public DatabaseClient(DatabaseConnection connection) {
        this.connection = connection;
        // Registering as observer is what makes connectionOpen run, and that is where the update
        // listener is registered on every (re)connect.
        connection.addObserver(this);
    }
    /**
     * Shutdown the DB client.
     * Connection to the DB server is closed.
     */
    public void shutdown() {
        connection.close();
        requestWatch.die();
    }
    /**
     * Send the given request to the DB server.
     */
    private void sendRequest(Object req) throws DatabaseException {
        //Wait for connection
        logger.debug("Entering waitUntilOpen in DatabaseClient");
        // Fails with DatabaseException instead of writing to a connection that did not open within
        // DBConnectionTimeout.
        if (!connection.waitUntilOpen(DBConnectionTimeout)) {
            logger.warn("Opening database client connection failed");
            throw new DatabaseException("Database connection is not open." +
                " Check that the Positioning Engine is running");
        }
        connection.write(req);
    }
    /**
     * Create a new unique ID. Used when creating new nodes.
     * This method sends a CreateNodeID message to the database
     * server and waits for a NodeID reply.
     */
    public NodeID createNodeID() throws DatabaseException {
        // The holder is created before sending because its request ID goes into the message and is
        // how the reply is matched back to this call.
        ReplyHolder replyHolder = connection.createReplyHolder();

        requestWatch.addOperation();
        sendRequest(new CreateNodeID(replyHolder.getRequestID(), 0));

        // A null reply means the server answered with an error or no value. getError() supplies
        // the message for the exception.
        NodeID nodeID = (NodeID)replyHolder.getReply();
        if (nodeID == null) {
            throw new DatabaseException(replyHolder.getError());
        }
        return nodeID;
    }
    /**
     * Create a 'amount' number of unique IDs. Used when creating new nodes.
     * This method sends a CreateNodeID message to the database
     * server and waits for a List of NodeIDs.
     */
    public List createNodeIDs(int amount) throws DatabaseException {
        ReplyHolder replyHolder = connection.createReplyHolder();

        requestWatch.addOperation();
        sendRequest(new CreateNodeID(replyHolder.getRequestID(), amount));

        List idList = (List)replyHolder.getReply();
        if (idList == null) {
            throw new DatabaseException(replyHolder.getError());
        }
        return idList;
    }
    /**
     * Roll back the database to the given version. All node updates
     * committed after the given version are destroyed.
     */
    public void rollBack(int version) throws DatabaseException {
        ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();
        sendRequest(new Rollback(replyHolder.getRequestID(), version));
        // Rollback returns no value, so success is judged only by the absence of an error string.
        String error = replyHolder.getError();
        if (error != null) {
            throw new DatabaseException(error);
        }
    }
    /**
     * Return the data format version the database uses.
     * This method sends a GetDataFormatVersion message to the database
     * server and waits for an Integer reply.
     */
    public int getDataFormatVersion() throws DatabaseException {
        ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();
        sendRequest(new GetDataFormatVersion(replyHolder.getRequestID()));
        Integer version = (Integer)replyHolder.getReply();
        if (version == null) {
            throw new DatabaseException(replyHolder.getError());
        }
        return version.intValue();
    }
    /**
     * Return the unique database ID. Used to verify that all the
     * database clients are connected to the same database, i.e
     * have the same database ID.
     * This method sends a GetDatabaseID message to the database
     * server and waits for a Long reply.
     */
    public long getDatabaseID() throws DatabaseException {
        ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();
        sendRequest(new GetDatabaseID(replyHolder.getRequestID()));
        Long id = (Long)replyHolder.getReply();
        if (id == null) {
            throw new DatabaseException(replyHolder.getError());
        }
        return id.longValue();
    }
    /**
     * Return the current database version.
     * This method sends a GetCurrentVersion message to the database
     * server and waits for an Integer reply.
     */
    public int getCurrentVersion() throws DatabaseException {
        ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();
        sendRequest(new GetCurrentVersion(replyHolder.getRequestID(),null));
        Integer version = (Integer)replyHolder.getReply();
        if (version == null) {
            throw new DatabaseException(replyHolder.getError());
        }
        return version.intValue();
    }
    /**
     * Return the current database version of the given node.
     * This method sends a GetCurrentVersion message to the database
     * server and waits for an Integer reply.
     */
    public int getNodeVersion(NodeID nodeID) throws DatabaseException {
        ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();
        sendRequest(new GetCurrentVersion(replyHolder.getRequestID(), nodeID));
        Integer version = (Integer)replyHolder.getReply();
        if (version == null) {
            throw new DatabaseException(replyHolder.getError());
        }
        return version.intValue();
    }
    /**
     * Return the latest version of the node with the given node ID.
     * Throws a DatabaseException if the server returns no node.
     */
    public NodeData loadNodeData(NodeID id) throws DatabaseException {
        // Version -1 asks for the latest version of the node.
        return loadNodeData(id, -1);
    }
    /**
     * Return the version of the node that matches the requested node
     * version. If the server returns no node, a DatabaseException
     * carrying the server's error is thrown.
     */
    public NodeData loadNodeData(NodeID id, int version)
      throws DatabaseException {
        // Time is measured around the whole round trip, including waiting for the connection to
        // open.
        long t1 = System.currentTimeMillis();

        ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();
        sendRequest(new LoadNodeData(replyHolder.getRequestID(), id, version));
        NodeData reply = (NodeData)replyHolder.getReply();
        long t2 = System.currentTimeMillis();
        if (reply == null) {
            throw new DatabaseException(replyHolder.getError());
        }

        loadOneCount++;
        loadOneTime += t2 - t1;
        return reply;
    }
    /**
     * Return the versions of the nodes that match the requested
     * node version. If the server returns no list, a DatabaseException
     * carrying the server's error is thrown.
     */
    public List loadNodeData(List ids,
                             int version,
                             ProgressMonitor progress) throws DatabaseException {
        long t1 = System.currentTimeMillis();

        ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();
        sendRequest(new LoadNodeDataList(replyHolder.getRequestID(),
                                         ids, version));
        List reply = (List)replyHolder.getReply();
        long t2 = System.currentTimeMillis();
        if (reply == null) {
            throw new DatabaseException(replyHolder.getError());
        }

        // Counts node IDs, not requests, so the MANY average is per node. For example, 10 IDs
        // loaded in 50 ms adds 10 and 50, giving 5 ms per node.
        loadManyCount += ids.size();
        loadManyTime += t2 - t1;
        return reply;
    }
    /**
     * Send the given nodes to the database server to be committed and
     * return the database version after the commit.
     */
    public int commitNodes(List nodes,
                           ProgressMonitor progress) throws DatabaseException
    {
        logger.debug("DBClient: Request commit of "+
                           nodes.size()+" nodes");
        ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();
        sendRequest(new CommitNodes(replyHolder.getRequestID(), nodes));
        Integer version = (Integer)replyHolder.getReply();
        if (version == null) {
            throw new DatabaseException(replyHolder.getError());
        }
        logger.debug("DBClient: commit done, version="+
                           version);
        return version.intValue();
    }

    /**
     * Resets database completely and creates an empty database.
     */
    public int resetDatabase() throws DatabaseException {
        ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();
        // Command code 1 is the reset command. lockDatabase uses 2, unlockDatabase 3 and
        // registerListener 4.
        sendRequest(new DatabaseManagementCommand(replyHolder.getRequestID(),
                                                  1));
        Integer reply = (Integer)replyHolder.getReply();
        if (reply == null) {
            throw new DatabaseException(replyHolder.getError());
        }
        return reply.intValue();
    }

    /**
     * Lock the database for exclusive access.
     */
    public void lockDatabase(ProgressMonitor progress) throws DatabaseException {
        ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();
        sendRequest(new DatabaseManagementCommand(replyHolder.getRequestID(),
                                                  2));
        String error = replyHolder.getError();
        if (error != null) {
            throw new DatabaseException(error);
        }
    }
    /**
     * Unlock the database.
     */
    public void unlockDatabase() throws DatabaseException {
        ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();
        // Code 3 is the one command DatabaseOperationThread performs even after an expired lock is
        // recorded, so unlocking always reaches the server.
        sendRequest(new DatabaseManagementCommand(replyHolder.getRequestID(),
                                                  3));
        String error = replyHolder.getError();
        if (error != null) {
            throw new DatabaseException(error);
        }
    }
    /**
     * Print out average load times.
     */
    public void printLoadTimes(PrintStream out) {
        // The count checks avoid division by zero before any load. For example, 4 loads taking 20
        // ms give 5.0, and no loads give 0.0.
        double loadOneAvgTime = loadOneCount > 0 ?
            (1.0 * loadOneTime)/loadOneCount : 0.0;
        double loadManyAvgTime = loadManyCount > 0 ?
            (1.0 * loadManyTime)/loadManyCount : 0.0;
        out.println("ONE: " + loadOneCount + "/" + loadOneTime +
                    "=" + loadOneAvgTime +
                    "ms/n\tMANY: " + loadManyCount +
                    "/" + loadManyTime + "=" + loadManyAvgTime +
                    "ms/n");
    }
    /**
     * Return the connection to the databse server.
     */
    public Connection getDatabaseServerConnection() {
        return connection;
    }

    /**
    * Called when the connection fails. Can be either in connect, read, or write phase.
    */
    public void connectionFailure(Connection connection,
                                  int phase,
                                  Exception ex) {
        // A null exception signals end of stream rather than an error, so it is only logged at
        // debug level.
        if (ex == null) {
            logger.debug("DatabaseClient: " + connection.getRemoteHost() + "\t" + "EOF");
             } else {
                 // print connection failure message only first time, since there
                 // might be many log messages if else
                 if (!reconnectMessageFlag) {
                     // Uses this.connection, the client's own connection, for the address and port
                     // in the message.
                     logger.warn("Database client connection was lost, trying to reconnect to " + this.connection.getAddress() + " " + this.connection.getPort()+ " ...");
                     reconnectMessageFlag = true;
                 }
             }
    }
    /**
    * Called when the connection to the server is open.
    */
    public void connectionOpen(Connection connection) {
        // Listeners are told the database changed because updates may have been missed while
        // disconnected. A fresh update listener is then registered on the server.
        reconnectMessageFlag = false;
        logger.info("Database client connection open: " + connection.getAddress());
        fireDatabaseUpdated();
        registerListener();
    }

    /**
     * Sends command 4 and attaches a callback to its reply. Each registration yields one reply, so
     * on an Integer 1 reply the callback fires the update event and registers again. Any other
     * reply ends the chain until the next connectionOpen.
     */
    private void registerListener(){
        //Register database listener
        final ReplyHolder replyHolder = connection.createReplyHolder();
        requestWatch.addOperation();

        try{
            sendRequest(new DatabaseManagementCommand(replyHolder.getRequestID(),
                    4));

            replyHolder.setCallback(new Closure(){
                public void execute(Object obj){
                    logger.info("Database Client: updated");
                    try {
                        if (obj instanceof Integer){
                            Integer result = (Integer) obj;
                            if (result.intValue() == 1){
                                //Database was updated, fire event
                                fireDatabaseUpdated();
                                //Register another listener
                                registerListener();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            // A failed registration is only printed. No update events arrive until the connection
            // opens again.
            e.printStackTrace();
        }
    }
    /**
    * Called when the connection is closed.
    */
    public void connectionClosed(Connection connection) {
          logger.info("Database client connection closed: " + connection.getAddress());
    }
}
