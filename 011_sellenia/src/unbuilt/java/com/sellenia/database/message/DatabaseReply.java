/*
 * Carries a request ID and an arbitrary result object; perform hands the reply back to the given
 * DatabaseConnection through deliverReply.
 */
package com.sellenia.database.message;

import com.sellenia.database.remote.DatabaseConnection;

/**
 * Reply to a database command, delivered to the requesting connection.
 */

public class DatabaseReply extends DatabaseMessage
                           implements DatabaseOperation {
    /**
     * Stays null when built with the ID-only constructor until setReply is called, as
     * DatabaseManagementCommand does on success or on a later update.
     */
    Object reply;

    /**
     * Constructor for serialization
     */
    public DatabaseReply() {}


    public DatabaseReply(int requestID, Object reply) {
        super(requestID);
        this.reply = reply;
    }


    public DatabaseReply(int requestID) {
        super(requestID);
    }


    public void setReply(Object reply) {
        this.reply = reply;
    }


    public Object getReply() {
        return reply;
    }

    public void perform(DatabaseConnection connection) {
        connection.deliverReply(this);
    }
}
