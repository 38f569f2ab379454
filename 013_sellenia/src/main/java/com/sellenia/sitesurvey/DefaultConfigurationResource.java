/*
 * Supplies antenna type definitions and the access point types XML from the default configuration
 * location. The antenna type source is chosen once, at construction: a zip file if one exists as a
 * regular file, otherwise a directory if one exists as a directory, otherwise an empty source with
 * a logged warning. The access point types root element is parsed again on every call.
 */
package com.sellenia.sitesurvey;

import com.sellenia.accesspoint.AccessPointTypesProvider;
import com.sellenia.accesspoint.AntennaTypeSources;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;
import com.sellenia.sitesurvey.project.writer.DirectoryAntennaTypeSource;
import com.sellenia.sitesurvey.project.writer.ZipAntennaTypeSource;

import java.io.File;
import java.io.FileNotFoundException;

import nu.xom.Element;

import org.apache.log4j.Logger;

public class DefaultConfigurationResource implements AccessPointTypesProvider {

    private static final Logger LOGGER = Logger.getLogger(DefaultConfigurationResource.class);

    private final AntennaTypeSource antennaTypeSource;

    public DefaultConfigurationResource() {
        this.antennaTypeSource = initAntennaTypeSource();
    }

    private AntennaTypeSource initAntennaTypeSource() {
        ZipAntennaTypeSource zipAntennaTypeSource = initZipAntennaTypeSource();
        if (zipAntennaTypeSource != null) {
            return zipAntennaTypeSource;
        }
        DirectoryAntennaTypeSource directoryAntennaTypeSource = initDirectoryAntennaTypeSource();
        if (directoryAntennaTypeSource != null) {
            return directoryAntennaTypeSource;
        }

        LOGGER.warn("Could not find any antenna type source");
        return AntennaTypeSources.EMPTY;
    }

    private ZipAntennaTypeSource initZipAntennaTypeSource() {
        File antennaTypeZipFile = ConfigurationHelper.getDefaultAntennaTypeZipFile();
        // A zip path that exists but is a directory fails the isFile check and falls through to
        // the directory lookup.
        if (!antennaTypeZipFile.exists() || !antennaTypeZipFile.isFile()) {
            return null;
        }
        String antennaTypeZipFilePath = antennaTypeZipFile.getAbsolutePath();
        return new ZipAntennaTypeSource(antennaTypeZipFilePath);
    }

    private DirectoryAntennaTypeSource initDirectoryAntennaTypeSource() {
        File antennaTypeDirectory = ConfigurationHelper.getDefaultAntennaTypeDirectory();
        if (!antennaTypeDirectory.exists() || !antennaTypeDirectory.isDirectory()) {
            return null;
        }
        return new DirectoryAntennaTypeSource(antennaTypeDirectory);
    }

    @Override
    public AntennaTypeSource getAntennaTypeSource() {
        // Returns the instance chosen at construction; a zip or directory that appears later is
        // not picked up.
        return antennaTypeSource;
    }

    @Override
    public Element getAccessPointTypesRootElement() {
        try {
            // A missing file is rethrown as an unchecked RuntimeException, so callers never
            // receive null here.
            return ConfigurationHelper.getXmlConfigFileAsDocument("accessPointTypes.xml").getRootElement();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
