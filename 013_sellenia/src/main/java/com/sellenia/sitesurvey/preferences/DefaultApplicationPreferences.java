/*
 * Gives each kind of stored preference its own XML file in the custom settings directory reported
 * by FilePathsUtil, wrapped as a FilePreferencesEntry. Every getter builds a new entry on each
 * call, and nothing is cached. If locating the directory or creating the entry throws IOException,
 * the error is logged and the shared NullPreferencesEntry instance is returned, so callers get an
 * entry instead of the checked exception.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.commons.io.FilePathsUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.apache.log4j.Logger;

public class DefaultApplicationPreferences implements ApplicationPreferences {

    private static final Logger LOG = Logger.getLogger( DefaultApplicationPreferences.class );

    /**
     * Joins the settings directory and the file name; the File constructor neither creates nor
     * checks the file, so an IOException here can only come from looking up the directory.
     */
    private File getPreferencesFile( String filename ) throws IOException {
        Path privateSettingsLocationPath = FilePathsUtil.getCustomSettingsLocationPath();
        return new File( privateSettingsLocationPath.toFile(), filename);
    }

    @Override
    public PreferencesEntry getRecentFiles() {
        // Starting from the null entry means a failure leaves that fallback in place; the other
        // four getters follow the same pattern with their own file names.
        PreferencesEntry result = NullPreferencesEntry.INSTANCE;
        try {
            result = new FilePreferencesEntry( getPreferencesFile( "recentFiles.xml" ) );
        } catch ( IOException e ) {
            LOG.error( "Unable to opent recent.xml " + e );
        }
        return result;
    }

    @Override
    public PreferencesEntry getPrototypeAccessPoint() {
        PreferencesEntry result = NullPreferencesEntry.INSTANCE;
        try {
            result = new FilePreferencesEntry( getPreferencesFile( "accessPointPrototype.xml" ) );
        } catch ( IOException e ) {
            LOG.error( "Unable to opent accessPointPrototype.xml " + e );
        }
        return result;
    }

    @Override
    public PreferencesEntry getAccessPointType() {
        PreferencesEntry result = NullPreferencesEntry.INSTANCE;
        try {
            result = new FilePreferencesEntry( getPreferencesFile( "accessPointType.xml" ) );
        } catch ( IOException e ) {
            LOG.error( "Unable to opent accessPointType.xml " + e );
        }
        return result;
    }

    @Override
    public PreferencesEntry getAntennaType() {
        PreferencesEntry result = NullPreferencesEntry.INSTANCE;
        try {
            result = new FilePreferencesEntry( getPreferencesFile( "antennaType.xml" ) );
        } catch ( IOException e ) {
            LOG.error( "Unable to opent antennaType.xml " + e );
        }
        return result;
    }

    @Override
    public PreferencesEntry getVisualizationOptions() {
        PreferencesEntry result = NullPreferencesEntry.INSTANCE;
        try {
            result = new FilePreferencesEntry( getPreferencesFile( "visualizationOptions.xml" ) );
        } catch ( IOException e ) {
            LOG.error( "Unable to opent visualizationOptions.xml " + e );
        }
        return result;
    }
}
