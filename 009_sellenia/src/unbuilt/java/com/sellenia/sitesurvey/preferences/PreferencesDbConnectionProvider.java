/*
 * Hands out one shared JDBC connection to an SQLite preferences database whose file path comes
 * from FilePathsUtil. getConnection reuses the cached static connection and opens a new one
 * through createNewConnection only when the cache is null or reports closed. Every failure is
 * logged and reaches callers as an empty Optional.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.commons.io.FilePathsUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread safe database connection provider. If the existing connection is closed,
 * an attempt to create a new one is made.
 */
class PreferencesDbConnectionProvider {

    private static final Logger LOG = LoggerFactory.getLogger(PreferencesDbConnectionProvider.class);

    private static Connection connection;

    private PreferencesDbConnectionProvider() {
        // not to be instantiated
    }

    public static synchronized Optional<Connection> getConnection() {
        try {
            // isClosed can throw; that path clears the cache so the next call tries to connect
            // again from scratch.
            if (connection == null || connection.isClosed()) {
                connection = createNewConnection();
            }
        } catch (SQLException e) {
            LOG.error("Unable to check ESS preferences db connection status ", e);
            connection = null;
        }
        return Optional.ofNullable(connection);
    }

    /**
     * Returns null when either the path lookup or the driver fails.
     */
    private static synchronized Connection createNewConnection() {
        Connection connection = null;
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" +
                    FilePathsUtil.getCustomPreferencesFilePath().toAbsolutePath().toString());
        } catch (IOException ioe) {
            LOG.error("Unable to get a ESS preferences db file ", ioe);
        } catch (SQLException sqle) {
            LOG.error("Unable to create a preferences db connection ", sqle);
        }

        return connection;
    }
}
