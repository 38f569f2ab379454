/*
 * Holds one shared SQLite connection to the file path given by FilePathsUtil, opened lazily and
 * reused by every caller. Both methods are static and synchronized, so threads cannot open two
 * connections at once. When opening or checking the connection fails, the error is logged and
 * callers get an empty Optional instead of an exception.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.commons.io.FilePathsUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Optional;

import org.apache.log4j.Logger;

class PreferencesDbConnectionProvider {

  private static final Logger LOG = Logger.getLogger(PreferencesDbConnectionProvider.class);

  private PreferencesDbConnectionProvider() {}

  private static Connection connection;

  public static synchronized Optional<Connection> getConnection() {
    try {
      // The isClosed check means a connection closed elsewhere is replaced here rather than handed
      // out again.
      if (connection == null || connection.isClosed()) {
        connection = createNewConnection();
      }
    } catch (SQLException e) {
      LOG.error("Unable to check ESS preferences db connection status ", e);
      // Dropping the cached reference makes this call return empty and the next call try to open a
      // fresh connection.
      connection = null;
    }
    return Optional.ofNullable(connection);
  }

  private static synchronized Connection createNewConnection() {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection(
        "jdbc:sqlite:" + FilePathsUtil.getCustomEssPrefencesFilePath().toAbsolutePath().toString());
    } catch (IOException e) {
      LOG.error("Unable to get a ESS preferences db file ", e);
    } catch (SQLException e) {
      LOG.error("Unable to create a preferences db connection ", e);
    }
    return conn;
  }
}
