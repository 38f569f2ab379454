/*
 * Exercises the preferences database through a new data folder for each test. setUp points the
 * data-directory system property at a fresh temporary folder, opens a connection and creates the
 * tables, so every test starts with empty settings. Settings objects built on
 * TransactionManager.getInstance() write values, and separate objects read them back. tearDown
 * clears the property again.
 */
package com.sellenia.sitesurvey.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.util.ScriptRunner;
import com.sellenia.wifi.physics.LengthUnit;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The preferences database: created at the first start, what the user sets is there at the next.
 */
public class PreferencesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Set first, before any connection is taken, and set again for each test, so each run sees
        // a new empty folder that the TemporaryFolder rule deletes afterwards.
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, folder.newFolder("data").getPath());
        Connection connection = PreferencesDbConnectionProvider.getConnection().get();
        // The tables must exist before any settings call, or the reads and writes below have
        // nothing to act on.
        new PreferencesMigrator().createTables(connection);
    }

    @After
    public void tearDown() {
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
    }

    @Test
    public void settingsWrittenAreReadByTheNextStart() {
        // Each setter returns a boolean for its write; both a user setting and a system setting
        // must report true.
        assertTrue(new UserSettings(TransactionManager.getInstance()).setLengthUnit(LengthUnit.FEET));
        assertTrue(new SystemSettings(TransactionManager.getInstance()).setCloudTokenUserName("surveyor"));

        // New objects, not the ones that wrote, read the values back, so the values come from the
        // database and not from the writing object.
        assertEquals(LengthUnit.FEET, new UserSettings(TransactionManager.getInstance()).getLengthUnit());
        assertEquals("surveyor", new SystemSettings(TransactionManager.getInstance()).getCloudTokenUserName());
    }

    @Test
    public void clearedOrUnknownValueReadsAsTheDefault() {
        UserSettings userSettings = new UserSettings(TransactionManager.getInstance());
        assertEquals(LengthUnit.METERS, userSettings.getLengthUnit());
        // A raw row, written through TransactionManager with the settings' own key, holds a value
        // that is no LengthUnit constant; reading it still yields METERS.
        TransactionManager.getInstance().update("INSERT OR REPLACE INTO USER_SETTINGS (PROPERTY_KEY, PROPERTY_VALUE, LAST_MODIFIED) VALUES (?, ?, ?);",
                UserSettings.LENGTH_UNIT_KEY, "FURLONGS");
        assertEquals(LengthUnit.METERS, userSettings.getLengthUnit());
        // FEET is stored first, so the empty value written next replaces a non-default value
        // rather than an absent one.
        userSettings.setLengthUnit(LengthUnit.FEET);
        TransactionManager.getInstance().update("INSERT OR REPLACE INTO USER_SETTINGS (PROPERTY_KEY, PROPERTY_VALUE, LAST_MODIFIED) VALUES (?, ?, ?);",
                UserSettings.LENGTH_UNIT_KEY, "");
        assertEquals(LengthUnit.METERS, userSettings.getLengthUnit());
    }

    @Test
    public void firmwareUpdateTimestampBelongsToItsDevice() {
        // A timestamp stored for SK-1 is not visible under SK-2, which reads 0, and removing
        // SK-2's entry leaves SK-1's 1000 in place.
        SystemFlags systemFlags = new SystemFlags(TransactionManager.getInstance());
        systemFlags.setFWVersionUpdateTimestamp("SK-1", 1000L);
        assertEquals(0L, systemFlags.getFWVersionUpdateTimestamp("SK-2"));
        systemFlags.removeFWVersionUpdateTimestamp("SK-2");
        assertEquals(1000L, systemFlags.getFWVersionUpdateTimestamp("SK-1"));
    }

    @Test
    public void scriptFailingHalfwayLeavesTheSettingsAsTheyWere() throws Exception {
        UserSettings userSettings = new UserSettings(TransactionManager.getInstance());
        userSettings.setLengthUnit(LengthUnit.METERS);
        String script = "UPDATE USER_SETTINGS SET PROPERTY_VALUE = 'FEET' WHERE PROPERTY_KEY = '" + UserSettings.LENGTH_UNIT_KEY + "';\n"
                + "INSERT INTO NO_SUCH_TABLE VALUES (1);\n";
        try {
            // ScriptRunner gets the shared preferences connection; the UPDATE runs first, then the
            // INSERT into a table that does not exist throws SQLException.
            new ScriptRunner(PreferencesDbConnectionProvider.getConnection().get(), false, true)
                    .runScript(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
            fail("the failing statement ends the script");
        } catch (SQLException expected) {
        }
        // METERS still reads back, so the UPDATE that ran before the failing statement did not
        // stay in the database.
        assertEquals(LengthUnit.METERS, userSettings.getLengthUnit());
    }
}
