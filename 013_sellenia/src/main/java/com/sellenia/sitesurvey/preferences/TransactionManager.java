/*
 * Runs single-key reads, upserts and deletes against the preferences database. Each method obtains
 * a connection from PreferencesDbConnectionProvider and closes it before returning. Writes turn
 * off auto-commit and either commit or roll back. Reads map a missing row, a null or empty value
 * and any SQLException alike to an empty Optional. Data methods are synchronized on the instance,
 * so calls through one instance run one at a time, and nested calls such as queryBoolean into
 * query re-enter the same lock.
 */
package com.sellenia.sitesurvey.preferences;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Optional;

import org.apache.log4j.Logger;

public class TransactionManager
{
    private final static Logger LOGGER = Logger.getLogger( TransactionManager.class );
    /**
     * volatile makes the assigned instance visible to threads that read it after getInstance
     * returns.
     */
    private static volatile TransactionManager INSTANCE = null;

    protected TransactionManager()
    {
    }

    /**
     * The lock is taken on every call and the null check happens inside it, so racing first
     * callers still create only one instance.
     */
    public static TransactionManager getInstance()
    {
        synchronized( TransactionManager.class )
        {
            if( INSTANCE == null )
            {
                INSTANCE = new TransactionManager();
            }
        }
        return INSTANCE;
    }

    /**
     * Returns false when no connection is available or any SQL step throws; the three parameters
     * are bound in the order the upsert's placeholders expect.
     */
    protected synchronized boolean update( String query, String key, String value )
    {
        Optional<Connection> dbConnection = Optional.empty();
        PreparedStatement ps = null;
        try
        {
            dbConnection = PreferencesDbConnectionProvider.getConnection();
            if( !dbConnection.isPresent() )
            {
                    LOGGER.error( "Unable to get connected to preferences db" );
                    return false;
            }
            // With auto-commit off, the executeUpdate below takes effect only at the explicit
            // commit, so a failure before it can be rolled back.
            dbConnection.get().setAutoCommit( false );
            ps = dbConnection.get().prepareStatement( query );
            // parameters: property_key, property_value, last_modified
            ps.setString(1, key);
            ps.setString(2, value);
            ps.setTimestamp(3, getCurrentTimeStamp());
            ps.executeUpdate();
            dbConnection.get().commit();
            LOGGER.debug( "Update of preference " + key + " has been successfuly completed" );
            return true;
        }
        catch( SQLException e )
        {
            // After a rollback the caller only sees false; the SQLException itself is not logged
            // here.
            rollback( key, dbConnection );
            return false;
        }
        finally
        {
            // Runs on every path, including the early return when no connection is available.
            closeStatementAndConnection( dbConnection, ps );
        }
    }

    protected synchronized boolean update( String query, String key, boolean value )
    {
        // The boolean is written as "true" or "false", which queryBoolean parses back.
        return update( query, key, String.valueOf( value ) );
    }

    private synchronized Optional<String> query( String query, String key )
    {
        Optional<Connection> dbConnection = Optional.empty();
        PreparedStatement ps = null;
        ResultSet result = null;
        try
        {
            dbConnection = PreferencesDbConnectionProvider.getConnection();
            if( !dbConnection.isPresent() )
            {
                LOGGER.error( "Unable to get connected to preferences db" );
                return Optional.empty();
            }
            ps = dbConnection.get().prepareStatement( query );
            ps.setString(1, key);
            result = ps.executeQuery();
            LOGGER.debug( "Querying of preference " + key + " has been successfuly completed" );
            // Only the first row is read; later rows, if any, are ignored.
            if( ( result != null ) && result.next() )
            {
                String value = result.getString("PROPERTY_VALUE");
                // An empty string is reported as absent, which is how "" written by the setters
                // acts as a reset.
                return value == null || value.isEmpty() ? Optional.empty() : Optional.of(value);
            }
            return Optional.empty();
        }
        catch( SQLException e )
        {
            LOGGER.debug( "Unable to execute query " + query );
            return Optional.empty();
        }
        finally
        {
            // Closing the statement also closes its ResultSet under JDBC rules.
            closeStatementAndConnection( dbConnection, ps );
        }
    }
    
    /**
     * The query must have exactly one placeholder, which is bound to the key.
     */
    protected synchronized boolean delete( String query, String key )
    {
        Optional<Connection> dbConnection = Optional.empty();
        PreparedStatement ps = null;
        try
        {
            dbConnection = PreferencesDbConnectionProvider.getConnection();
            if( !dbConnection.isPresent() )
            {
                    LOGGER.error( "Unable to get connected to preferences db" );
                    return false;
            }
            dbConnection.get().setAutoCommit( false );
            ps = dbConnection.get().prepareStatement( query );
            // parameter: property_key
            ps.setString(1, key);
            ps.executeUpdate();
            dbConnection.get().commit();
            LOGGER.debug( "Deletion of preference " + key + " has been successfuly completed" );
            return true;
        }
        catch( SQLException e )
        {
            rollback( key, dbConnection );
            return false;
        }
        finally
        {
            closeStatementAndConnection( dbConnection, ps );
        } 
    }

    /**
     * A failed rollback is only logged, so the caller still sees the original false result.
     */
    private void rollback( String key, Optional<Connection> dbConnection )
    {
        try
        {
            dbConnection.get().rollback();
        }
        catch( SQLException e )
        {
            LOGGER.debug( "Unable to rollback changes of preference " + key );
        }
    }

    /**
     * The nested finally means the connection close is attempted even if closing the statement
     * throws.
     */
    private void closeStatementAndConnection( Optional<Connection> dbConnection, PreparedStatement ps )
    {
        try
        {
            if( ps != null )
            {
                try
                {
                    ps.close();
                }
                catch( SQLException e )
                {
                    LOGGER.debug( "Unable to close prepared statement" );
                }
            }
        }
        finally
        {
            if( dbConnection.isPresent() )
            {
                try
                {
                    dbConnection.get().close();
                }
                catch( SQLException e )
                {
                    LOGGER.debug( "Unable to close DB connection" );
                }
            }
        }
    }

    protected synchronized Optional<Boolean> queryBoolean( String query, String key )
    {
        Optional<String> value = query( query, key );
        // Any present text other than "true" in any letter case becomes false; absence stays empty
        // so the caller's default applies.
        return value.isPresent() ? Optional.of( Boolean.valueOf( Boolean.parseBoolean( value.get() ) ) ) : Optional.empty();
    }

    protected synchronized Optional<String> queryString( String query, String key )
    {
        return query( query, key );
    }

    /**
     * Current wall-clock time in milliseconds, stored in the LAST_MODIFIED column on each update.
     */
    private static Timestamp getCurrentTimeStamp() {
        Date today = new Date();
        return new Timestamp(today.getTime());
    }    
}
