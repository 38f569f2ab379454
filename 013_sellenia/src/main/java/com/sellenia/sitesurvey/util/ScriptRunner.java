/*
 * Splits a script stream into statements line by line and executes each on the given connection.
 * For the run the connection is switched to the requested auto-commit mode, and its previous mode
 * is restored afterwards. runScript collects the lines and hands each finished statement to
 * execute, which rethrows or logs a failure depending on stopOnError.
 */
package com.sellenia.sitesurvey.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Runs an SQL script (statements ending with ';', lines starting with "--" are comments) on a
 * connection. Without auto-commit the script is committed at its end. With stopOnError the first
 * failing statement ends the script with its SQLException; otherwise it is logged and the next
 * statement runs.
 */
public class ScriptRunner {

    private static final Logger LOG = Logger.getLogger(ScriptRunner.class);

    private final Connection connection;
    private final boolean autoCommit;
    private final boolean stopOnError;

    public ScriptRunner(Connection connection, boolean autoCommit, boolean stopOnError) {
        this.connection = connection;
        this.autoCommit = autoCommit;
        this.stopOnError = stopOnError;
    }

    public void runScript(InputStream script) throws IOException, SQLException {
        if (script == null) {
            throw new IOException("SQL script not found");
        }
        // Remembered so the finally block can restore the caller's setting even when the script
        // fails.
        boolean originalAutoCommit = connection.getAutoCommit();
        connection.setAutoCommit(autoCommit);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(script, StandardCharsets.UTF_8))) {
            StringBuilder command = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                // Only whole-line comments are skipped; a "--" after code on the same line stays
                // in the statement text.
                if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                    continue;
                }
                // The untrimmed line is kept, joined by newlines. A statement ends at the first
                // line whose trimmed text ends with ';', and that ';' stays in the text sent to
                // the driver.
                command.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    execute(command.toString());
                    command.setLength(0);
                }
            }
            // A last statement without a closing ';' is still executed.
            if (command.toString().trim().length() > 0) {
                execute(command.toString());
            }
            if (!autoCommit) {
                connection.commit();
            }
        } catch (SQLException | IOException e) {
            // Only an exception that reaches this point rolls back. Without stopOnError that is a
            // read failure or a failed final commit, since statement errors are only logged.
            if (!autoCommit) {
                connection.rollback();
            }
            throw e;
        } finally {
            connection.setAutoCommit(originalAutoCommit);
        }
    }

    /**
     * Each statement gets its own Statement, closed by try-with-resources even when it fails.
     */
    private void execute(String command) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(command);
        } catch (SQLException e) {
            if (stopOnError) {
                throw e;
            }
            LOG.error("Error executing: " + command, e);
        }
    }
}
