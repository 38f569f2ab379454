/*
 * Runs single-key reads, writes and deletes against the preferences database, getting a fresh
 * connection from PreferencesDbConnectionProvider for each call and closing it before returning.
 * Writes and deletes turn off auto-commit, commit when they succeed and roll back on SQLException,
 * and report the outcome as a boolean. Reads return an Optional that is empty when there is no
 * row, the value is null or a disallowed empty string, no connection is available, or an
 * SQLException occurs. Operations are synchronized on the instance, so calls through one instance
 * run one at a time.
 */
package com.sellenia.sitesurvey.preferences;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(TransactionManager.class);
  /**
   * volatile makes the instance created in getInstance visible to threads that read it after the
   * lock is released.
   */
  private static volatile TransactionManager INSTANCE;

  protected TransactionManager() {}

  public static TransactionManager getInstance() {
    // The null check runs under the class lock, so concurrent first calls create exactly one
    // instance.
    synchronized(TransactionManager.class) {
      if(INSTANCE == null) {
        INSTANCE = new TransactionManager();
      }
    }
    return INSTANCE;
  }

  /**
   * Returns true only after the commit succeeds. It returns false when no connection is available
   * or when an SQLException triggers a rollback.
   */
  protected synchronized boolean update(String updateQuery, String key, String value) {
    Optional<Connection> dbConnection = Optional.empty();
    PreparedStatement preparedStatement = null;

    try {
      dbConnection = PreferencesDbConnectionProvider.getConnection();
      if (dbConnection.isPresent()) {
        // Auto-commit is turned off so that the explicit commit, or the rollback in the catch,
        // decides the outcome of the write.
        dbConnection.get().setAutoCommit(false);
        preparedStatement = dbConnection.get().prepareStatement(updateQuery);
        preparedStatement.setString(1, key);
        preparedStatement.setString(2, value);
        // The third parameter is the current time; SystemSettings' insert query uses it for
        // LAST_MODIFIED.
        preparedStatement.setTimestamp(3, getCurrentTimeStamp());
        preparedStatement.executeUpdate();
        dbConnection.get().commit();
        LOGGER.debug("Update of preference " + key + " has been successfuly completed");
        return true;
      }
      LOGGER.error("Unable to get connected to preferences db");
    } catch (SQLException e) {
      rollback(key, dbConnection);
    } finally {
      closeStatementAndConnection(dbConnection, preparedStatement);
    }
    return false;
  }

  protected synchronized boolean update(String updateQuery, String key, boolean value) {
    return update(updateQuery, key, String.valueOf(value));
  }

  /**
   * Callers reach this through queryString or queryBoolean; the nested synchronized call is
   * reentrant on the same lock.
   */
  private synchronized Optional<String> query(String getQuery, String key, boolean allowEmptyValue) {
    Optional<Connection> dbConnection = Optional.empty();
    PreparedStatement preparedStatement = null;
    ResultSet result = null;

    try {
      dbConnection = PreferencesDbConnectionProvider.getConnection();
      if (dbConnection.isPresent()) {
        preparedStatement = dbConnection.get().prepareStatement(getQuery);
        preparedStatement.setString(1, key);
        result = preparedStatement.executeQuery();
        LOGGER.debug("Querying of preference " + key + " has been successfuly completed");
        if (result != null && result.next()) {
          String value = result.getString("PROPERTY_VALUE");
          // A null column value is never returned. An empty string is returned only when
          // allowEmptyValue is true.
          if (value != null && (allowEmptyValue || !value.isEmpty())) {
            return Optional.of(value);
          }
        }
      } else {
        LOGGER.error("Unable to get connected to preferences db");
      }
    } catch (SQLException e) {
      // The SQLException is logged at debug level only, so callers see the same empty result as
      // for a missing key.
      LOGGER.debug("Unable to execute query " + getQuery);
    } finally {
      closeStatementAndConnection(dbConnection, preparedStatement);
    }
    return Optional.empty();
  }

  /**
   * Follows the same connect, commit, rollback and close steps as update, binding only the key.
   */
  protected synchronized boolean delete(String deleteQuery, String key) {
    Optional<Connection> dbConnection = Optional.empty();
    PreparedStatement preparedStatement = null;
    try {
      dbConnection = PreferencesDbConnectionProvider.getConnection();
      if (dbConnection.isPresent()) {
        dbConnection.get().setAutoCommit(false);
        preparedStatement = dbConnection.get().prepareStatement(deleteQuery);
        preparedStatement.setString(1, key);
        preparedStatement.executeUpdate();
        dbConnection.get().commit();
        LOGGER.debug("Deletion of preference " + key + " has been successfuly completed");
        return true;
      }
      LOGGER.error("Unable to get connected to preferences db");
    } catch (SQLException e) {
      rollback(key, dbConnection);
    } finally {
      closeStatementAndConnection(dbConnection, preparedStatement);
    }
    return false;
  }

  /**
   * A failed rollback is only logged at debug level; the calling method still returns false.
   */
  private void rollback(String key, Optional<Connection> connection) {
    try {
      connection.get().rollback();
    } catch (SQLException e) {
      LOGGER.debug("Unable to rollback changes of preference " + key);
    }
  }

  /**
   * The outer finally closes the connection even if closing the statement throws something other
   * than SQLException.
   */
  private void closeStatementAndConnection(Optional<Connection> dbConnection, PreparedStatement preparedStatement) {
    try {
      if (preparedStatement != null) {
        try {
          preparedStatement.close();
        } catch (SQLException e) {
          LOGGER.debug("Unable to close prepared statement");
        }
      }
    } finally {
      if (dbConnection.isPresent()) {
        try {
          dbConnection.get().close();
        } catch (SQLException e) {
          LOGGER.debug("Unable to close DB connection");
        }
      }
    }
  }

  /**
   * Boolean.parseBoolean maps "true", ignoring case, to true and any other non-empty text to
   * false.
   */
  protected synchronized Optional<Boolean> queryBoolean(String getQuery, String key) {
    Optional<String> value = query(getQuery, key, false);
    return value.isPresent() ? Optional.of(Boolean.parseBoolean(value.get())) : Optional.empty();
  }

  protected synchronized Optional<String> queryString(String getQuery, String key, boolean allowEmptyValue) {
    return query(getQuery, key, allowEmptyValue);
  }

  /**
   * The current time to the millisecond, used as the LAST_MODIFIED value of each update.
   */
  private static Timestamp getCurrentTimeStamp() {
    Date today = new Date();
    return new Timestamp(today.getTime());

  }

}
