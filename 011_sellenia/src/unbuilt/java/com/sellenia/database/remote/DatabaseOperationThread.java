package com.sellenia.database.remote;

import com.sellenia.database.message.DatabaseManagementCommand;
import com.sellenia.database.message.DatabaseMessage;
import com.sellenia.database.message.DatabaseOperation;
import com.sellenia.database.message.DatabaseOperationFailed;
import com.sellenia.net.connection.Connection;
import com.sellenia.net.connection.ConnectionObserver;
import com.sellenia.net.connection.DataHandler;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DatabaseOperationThread extends Thread
	implements DataHandler, ConnectionObserver {
    int done = 0;
    /**
     * FIFO queue shared by handleData and run; its own monitor guards every access and carries the
     * wait/notify signalling.
     */
    LinkedList todo;
    DatabaseConnection connection;
    boolean runFlag = true;

    static Logger logger = Logger.getLogger("com.sellenia.db.connection");

    public DatabaseOperationThread(DatabaseConnection c) {
    	super("DBOper");
    	connection = c;
    	todo = new LinkedList();
    }

    public void handleData(Object o) {
    	synchronized(todo) {
    		todo.addLast(o);
    		todo.notify();
    		Thread.yield();
    	}
    }

    /**
     * runFlag is cleared before notifying so a worker blocked in wait sees the flag and leaves the
     * loop; anything still queued is not run.
     */
    public void close() {
    	runFlag = false;
    	synchronized(todo) {
    		todo.notify();
    	}
    }

    public void run() {
    	while(runFlag) {
    		try {
    			DatabaseOperation oper;
    			synchronized(todo) {
    				if(todo.isEmpty()) {
            		    todo.wait();
            		    // Jumping back to the loop test rechecks both runFlag and emptiness, which
            		    // covers close and spurious wakeups.
            		    continue;
					}
            		    // A queued object that is not a DatabaseOperation throws
            		    // ClassCastException here, which is logged below and skipped.
            		    oper = (DatabaseOperation)todo.removeFirst();
    			}
            		    boolean performOper = true;

            		    // first check whether we should unlock the database
                        if (DatabaseManagementCommand.class.isInstance(oper) &&
                            ((DatabaseManagementCommand)oper).getCommand() == 3) {
                            performOper = true;
                        }
                        else if (ExternalLockManager.getInstance().hadLock(connection)) {
                            ExternalLockManager.getInstance().removeLock(connection);
                            DatabaseOperationFailed reply =
                                new DatabaseOperationFailed(((DatabaseMessage)oper).getRequestID(),
                                                                "The lock acquired earlier has been expired!");
                            connection.write(reply);
                            performOper = false;
                        }
                        if (performOper) {
                            // Runs outside the queue lock, so handleData and close do not
                            // wait for the operation to complete.
                            oper.perform(connection);
                        }
            	} catch (Exception e) {
            	    // Catching per item keeps the worker alive after one operation fails.
            	    logger.error("Exception in DatabaseOperationThread.run", e);
            	}
    	}
    }

    public void connectionFailure(Connection c,
				  int phase,
				  Exception e) {
    	// Phase 0 is reported as Connect, 1 as Read, and any other value as Write.
    	if(e == null)
    		logger.error(c.getRemoteHost() + "\t" + "EOF");
    	else
    		logger.error(c.getRemoteHost() + "\t" +
			   ((phase==0) ? "Connect" :
			    ((phase==1) ? "Read" : "Write")) +
			   " failure: " +
			   e.getMessage());
    }
    public void connectionOpen(Connection nc) {
    	logger.debug("Database connection open.");
    }
    public void connectionClosed(Connection nc) {
    	logger.debug("Database connection closed.");
    }
}
