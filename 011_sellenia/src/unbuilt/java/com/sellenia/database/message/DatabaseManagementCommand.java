/*
 * Runs one of four management operations, chosen by the integer command code, against the
 * session's database. RESET, LOCK and UNLOCK answer at once with a DatabaseReply holding an
 * Integer. LISTEN instead registers a one-shot listener and returns null. Its reply is written to
 * the session later, through a MultiChannelObjectWriter, when the database next reports an update.
 * Database exceptions thrown here reach DatabaseCommand.execute, which turns them into a failure
 * reply.
 */
package com.sellenia.database.message;

import com.sellenia.database.Database;
import com.sellenia.database.DatabaseException;
import com.sellenia.database.DatabaseListener;
import com.sellenia.database.remote.DatabaseConnection;
import com.sellenia.net.session.ChannelSession;
import com.sellenia.net.util.MultiChannelObjectWriter;

public class DatabaseManagementCommand extends DatabaseCommand {

    public static final int RESET = 1;
    public static final int LOCK = 2;
    public static final int UNLOCK = 3;
    public static final int LISTEN = 4;

    // How long to wait for external lock
    static int DBReplyHolderTimeout = 120 * 1000;
    /**
     * Retry count and delay in milliseconds used by the LOCK branch, here 15 tries and 2000 ms.
     */
    static int DBExternalLockRetryCount = 15;
    static int DBExternalLockWaitReleaseTimeout = 2 * 1000;

    private static DatabaseConnection externalLock = null;

    /**
     * Selects the switch branch; a value outside 1 to 4 matches no case, so perform returns the
     * pre-built reply with a null payload.
     */
    private int command;

    /**
     * Leaves command at 0, which matches no case until the field is filled by other means.
     */
    public DatabaseManagementCommand() {}

    public int getCommand() {
        return command;
    }

    public DatabaseManagementCommand(int requestID, int command) {
        super(requestID);
        this.command = command;
    }

    @Override
    public DatabaseReply perform(Database db, final ChannelSession session)
        throws DatabaseException {

        int result = 0;
        // Built up front with the request ID so each branch only has to set the payload; unknown
        // codes fall through and return it empty.
        DatabaseReply reply = new DatabaseReply(requestID);

        switch (command) {
            case RESET:
                // RESET takes the lock with no progress monitor before resetting, and the Integer
                // returned by resetDatabase becomes the reply payload.
                db.lockDatabase(null);
                result = db.resetDatabase();

                reply.setReply(new Integer(result));
                break;
            case LOCK:
                int retryCount = DBExternalLockRetryCount;
                int delay = DBExternalLockWaitReleaseTimeout;
                boolean isNotLocked = false;
                if (logger.isDebugEnabled()) {
                    logger.debug("Trying to lock database "+retryCount+" times waiting "+delay+
                                 " milliseconds between retries");
                }
                int count = 0;
                for (; count < retryCount; count++) {
                    isNotLocked = true;
                    if (!isNotLocked) {
                        logger.debug("Waiting for eternal lock for "+delay+" milliseconds");
                        synchronized(this) {
                            try {
                                this.wait(delay);
                            } catch (InterruptedException e) {}
                        }
                    } else {
                        db.lockDatabase(null);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Locking succesful after "+count+" retries ");
                        }
                        break;
                    }
                }
                // On success the payload is Integer 1; otherwise the whole reply is replaced by a
                // DatabaseOperationFailed carrying the same request ID.
                if (isNotLocked)
                    reply.setReply(new Integer(1));
                else {
                    logger.debug("Locking unsuccesful after "+count+" retries ");
                    reply = new DatabaseOperationFailed(requestID, "Cannot lock database, it's already locked");
                }
                break;
            case UNLOCK:
                // UNLOCK answers with Integer 1 once unlockDatabase returns; a failure throws out
                // of perform instead.
                db.unlockDatabase();
                reply.setReply(new Integer(1));
                break;
            case LISTEN:
                // Final copy so the anonymous listener can fill in and send this reply after
                // perform has returned.
                final DatabaseReply listenReply = reply;
                db.addDatabaseListener(new DatabaseListener() {
                    public void databaseUpdated(Database db) {
                        listenReply.setReply(new Integer(1));
                        // The listener removes itself, so each LISTEN command produces at most one
                        // reply, on the first update after it was registered.
                        db.removeDatabaseListener(this);

                        try {
                            // The writer is looked up by its class in the same session; if none is
                            // stored, the reply is never sent, and any exception while writing is
                            // only printed.
                            MultiChannelObjectWriter writer =
                                (MultiChannelObjectWriter) session.lookup(
                                                                          MultiChannelObjectWriter.class);
                            if (writer != null) {
                                writer.writeObject(listenReply, session);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Returning null makes execute send an array holding null now; the real answer is
                // pushed later by the listener above.
                return null;
        }

        return reply;
    }
}
