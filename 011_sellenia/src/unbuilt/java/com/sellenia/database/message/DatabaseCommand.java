/*
 * Base for commands that run against the database held in the channel session. execute finds that
 * database under DB_KEY and passes it to the subclass's perform. It wraps the returned reply in a
 * one-element array. A DatabaseException becomes a DatabaseOperationFailed reply with the same
 * request ID and the exception message.
 */
package com.sellenia.database.message;

import com.sellenia.database.Database;
import com.sellenia.database.DatabaseException;
import com.sellenia.net.protocol.ProtocolCommand;
import com.sellenia.net.session.ChannelSession;

import org.apache.log4j.Logger;

public abstract class DatabaseCommand extends DatabaseMessage
                                      implements ProtocolCommand {

    /**
     * Identity key for the session lookup; the session must hold the Database under this exact
     * object for execute to find it.
     */
    public final static Object DB_KEY = new Object();
    protected static Logger logger = Logger.getLogger("com.sellenia.db");

    public DatabaseCommand() {}

    public DatabaseCommand(int requestID) {
        super(requestID);
    }

    public Object[] execute(ChannelSession session) {
        Database db = (Database) session.lookup(DB_KEY);
        DatabaseReply reply = null;
        try {
            reply = perform(db, session);
        } catch (DatabaseException e) {
            reply = new DatabaseOperationFailed(requestID, e.getMessage());
        }

        // perform may return null (DatabaseManagementCommand does so for LISTEN), in which case
        // the single element is null.
        return new Object[] {reply};
    }

    protected abstract DatabaseReply
        perform(Database db, ChannelSession session) throws DatabaseException;

}
