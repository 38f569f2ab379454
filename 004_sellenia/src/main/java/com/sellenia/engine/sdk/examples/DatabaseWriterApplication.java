/*
 * Reads settings from a properties file in the working directory, opens a JDBC connection and
 * keeps one database row per device up to date with each location the engine delivers. main loads
 * the properties, the constructor opens the connection, and start builds the engine client,
 * registers a DbUpdater and starts tracking. DbUpdater reads mProperties and mConnection of its
 * enclosing instance, so it can only be built after the constructor has run. For each location it
 * selects the row by MAC, then updates that row or inserts a new one.
 */
package com.sellenia.engine.sdk.examples;

import com.sellenia.engine.sdk.DeviceLocation;
import com.sellenia.engine.sdk.EngineException;
import com.sellenia.engine.sdk.IDeviceLocationListener;
import com.sellenia.engine.sdk.PositioningEngine;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Stream (poll) positions from Sellenia RTLS Engine and store them to a SQL database.
 */
public class DatabaseWriterApplication {

	static {
		// make logging less verbose
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
		System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
		System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "warn");
	}

	/**
	 * Resolved against the current working directory; if the file is absent, main ends with an
	 * IOException.
	 */
	final static String PROPERTIES = "DatabaseWriterApplication.properties";
	
	/**
	 * The table and MAC column properties are required; every other column property is optional,
	 * and a missing name leaves that column unwritten.
	 */
	class DbUpdater implements IDeviceLocationListener {

		private final String mColMac;
		private final String mColX;
		private final String mColY;
		private final String mColTimeStamp, mColEventType, mColModelId, mColMapId, mColZoneId, mColQuality;
		private final PreparedStatement mSelectStmt;

		DbUpdater() throws SQLException {
			
			String table = mProperties.getProperty("table");
			String colMac = mProperties.getProperty("colmac");
			if (table == null) {
				throw new RuntimeException("property 'table' missing");
			}
			if (colMac == null) {
				throw new RuntimeException("property 'colmac' missing");
			}

			mColMac = colMac;
			mColX = mProperties.getProperty("colx");
			mColY = mProperties.getProperty("coly");
			mColTimeStamp = mProperties.getProperty("coltimestamp");
			mColEventType = mProperties.getProperty("coleventtype");
			mColModelId = mProperties.getProperty("colmodelid");
			mColMapId = mProperties.getProperty("colmapid");
			mColZoneId = mProperties.getProperty("colzoneid");
			mColQuality = mProperties.getProperty("colquality");

			// The query is prepared once with a scrollable, updatable result set, so rows can be
			// changed in place or added through the insert row; its single parameter is the MAC.
			mSelectStmt = mConnection.prepareStatement("SELECT * FROM "
					+ table + " WHERE " + colMac + " = ?",
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
		}

		/**
		 * Copies the MAC and each configured field into the current row of pRs, whether an
		 * existing row or the insert row; nothing reaches the database until the caller calls
		 * updateRow or insertRow.
		 */
		private final void updateRow(ResultSet pRs, DeviceLocation pLocation)
		throws SQLException {
			pRs.updateString(mColMac, pLocation.getMAC());
			if (mColX != null) {
				pRs.updateObject(mColX, pLocation.getX());
			}
			if (mColY != null) {
				pRs.updateObject(mColY, pLocation.getY());
			}
			if (mColTimeStamp != null) {
				// Timestamp(long) reads the value as milliseconds since the epoch.
				Timestamp ts = new Timestamp(pLocation.getTimeStamp());
				pRs.updateTimestamp(mColTimeStamp, ts);
			}
			if (mColEventType != null) {
				pRs.updateInt(mColEventType, pLocation.getEventType());
			}
			if (mColModelId != null) {
				pRs.updateObject(mColModelId, pLocation.getModelId());
			}
			if (mColMapId != null) {
				pRs.updateObject(mColMapId, pLocation.getMapId());
			}
			if (mColZoneId != null) {
				pRs.updateObject(mColZoneId, pLocation.getZoneId());
			}
			if (mColQuality != null) {
				pRs.updateObject(mColQuality, pLocation.getQuality());
			}
		}

		private final void updateDb(DeviceLocation pLocation)
		throws SQLException {
			String mac = pLocation.getMAC();
			mSelectStmt.setString(1, mac);
			ResultSet rs = mSelectStmt.executeQuery();
			// Only the first matching row is changed; when no row has this MAC one is built on the
			// insert row, so a device's first location creates its row and later ones update it.
			if (rs.next()) {
				// update existing row
				updateRow(rs, pLocation);
				rs.updateRow();
			} else {
				// need to insert a new row
				rs.moveToInsertRow();
				updateRow(rs, pLocation);
				rs.insertRow();
			}
		}

		/**
		 * SQL errors are printed and that location is dropped, so streaming goes on with the next
		 * one.
		 */
		public void newDeviceLocation(DeviceLocation deviceLocation) {
			try {
				updateDb(deviceLocation);
			} catch (SQLException ex) {
				System.err.println("SQL error: " + ex);
			}
		}

		/**
		 * Ends the whole process with status 1 when the engine connection closes.
		 */
		public void connectionClosed(Exception reason) {
			System.err.println("RTLS Controller connection closed, reason: " + reason);
			System.exit(1);
		}
	}

	/**
	 * Loads the optional driver class by name before asking DriverManager; dburl is required,
	 * while user and password may be null.
	 */
	private final Connection getConnection() throws ClassNotFoundException, SQLException {

		String jdbcDriver = mProperties.getProperty("jdbcdriver");
		if (jdbcDriver != null) {
			Class.forName(jdbcDriver);
		}
		String dbUrl = mProperties.getProperty("dburl");
		if (dbUrl == null) {
			throw new RuntimeException("property 'dburl' missing");
		}
		String dbUser = mProperties.getProperty("dbuser");
		String dbPasswd = mProperties.getProperty("dbpasswd");

		return DriverManager.getConnection(dbUrl, dbUser, dbPasswd);
	}

	final Properties mProperties;
	final Connection mConnection;

	DatabaseWriterApplication(Properties pProperties) throws SQLException, ClassNotFoundException {
		mProperties = pProperties;
		mConnection = getConnection();
	}

	/**
	 * Missing engine settings fall back to defaults, and a non-numeric engineport throws
	 * NumberFormatException; the listener is added before startTracking.
	 */
	void start() throws SQLException, EngineException {
	
		String host = mProperties.getProperty("enginehost", "localhost");
		int port = Integer.parseInt(mProperties.getProperty("engineport", "8550"));
		String user = mProperties.getProperty("engineuser", "admin");
		String passwd = mProperties.getProperty("enginepasswd", "admin");
		PositioningEngine e = new PositioningEngine(host, port, user, passwd);
		e.addLocationListener(new DbUpdater());
		e.startTracking();
	}

	/**
	 * Main method is called from command line. This example will not return.
	 */
	public static void main(String[] args)
	throws IOException, ClassNotFoundException, SQLException, EngineException {
		// The input stream is closed in finally even if load throws.
		Properties props = new Properties();

		FileInputStream in = new FileInputStream(PROPERTIES);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		new DatabaseWriterApplication(props).start();
	}
	
}
