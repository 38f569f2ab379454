/*
 * Finds one named entry inside a project zip, given as a byte array or stream, and returns the zip
 * stream positioned at that entry's data. Each getter builds the expected entry name from fixed
 * text and, for survey data, the survey id. It then delegates to extractNamedEntryAsStream, which
 * walks entries in archive order and stops at the first match. Reading the returned stream yields
 * only that entry's bytes, since ZipInputStream ends each entry's data at its boundary, and the
 * caller must close it. When nothing matches, the zip stream is closed and null is returned.
 */
package com.sellenia.sitesurvey.project.reader.validation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ProjectZipReader {

    /**
     * Passed as the matchPrefix argument, so that an entry whose name begins with the expected
     * text also counts as found.
     */
    private static final boolean MATCH_PREFIX = true;

    public InputStream getProjectXmlStream(byte[] buf) throws IOException {
        return getProjectXmlStream(new BufferedInputStream(new ByteArrayInputStream(buf)));
    }

    public InputStream getProjectXmlStream(BufferedInputStream bis) throws IOException {
        return extractNamedEntryAsStream(bis, "project.xml");
    }

    public InputStream getStatisticsInputStream(byte[] buf, long surveyId) throws IOException {
        return getStatisticsInputStream(new BufferedInputStream(new ByteArrayInputStream(buf)), surveyId);
    }

    protected InputStream getStatisticsInputStream(InputStream is, long surveyId) throws IOException {
        // For survey id 7 the entry searched for is "survey-7-cache.bin".
        String expectedZipEntryName = "survey-" + surveyId + "-cache.bin";
        return extractNamedEntryAsStream(is, expectedZipEntryName);
    }

    public InputStream getMapImageAsStream(byte[] buff, long surveyId) throws IOException {
        return getMapImageAsStream(new BufferedInputStream(new ByteArrayInputStream(buff)), surveyId);
    }

    protected InputStream getMapImageAsStream(InputStream is, long surveyId) throws IOException {
        // The image extension varies, so only the name prefix is matched
        String expectedZipEntryName = "mapimage-" + surveyId + ".";
        // With survey id 7, entries such as "mapimage-7.png" match. The trailing dot keeps
        // "mapimage-70.png" from matching.
        return extractNamedEntryAsStream(is, expectedZipEntryName, MATCH_PREFIX);
    }

    public InputStream getMeasurementsInputStream(byte[] byteArray, long surveyId) throws IOException {
        return getMeasurementsInputStream(new BufferedInputStream(new ByteArrayInputStream(byteArray)), surveyId);
    }

    public InputStream getMeasurementsInputStream(InputStream is, long surveyId) throws IOException {
        // For survey id 7 this is "survey-7.bin", which is a different entry from the "-cache.bin"
        // one.
        String expectedZipEntryName = "survey-" + surveyId + ".bin";
        return extractNamedEntryAsStream(is, expectedZipEntryName);
    }

    private InputStream extractNamedEntryAsStream(InputStream is, String expectedZipEntryName)
            throws IOException {
        return extractNamedEntryAsStream(is, expectedZipEntryName, false);
    }

    public InputStream getPropertiesStream(byte[] buf) throws IOException {
        return getPropertiesStream(new BufferedInputStream(new ByteArrayInputStream(buf)));
    }

    public InputStream getPropertiesStream(InputStream is) throws IOException {
        final String fileName = "project.properties";
        return extractNamedEntryAsStream(is, fileName);
    }

    private InputStream extractNamedEntryAsStream(InputStream is, String expectedZipEntryName, boolean matchPrefix)
            throws IOException {
        boolean entryFound = false;
        ZipInputStream zis = new ZipInputStream(is);
        ZipEntry zipEntry = zis.getNextEntry();
        while (zipEntry != null) {
            String entryName = zipEntry.getName();
            // An exact name always matches. With matchPrefix set, the first entry that starts with
            // the expected text wins, so archive order decides among several candidates.
            if (entryName.equals(expectedZipEntryName) || (matchPrefix && entryName.startsWith(expectedZipEntryName))) {
                entryFound = true;
                break;
            }
            zipEntry = zis.getNextEntry();
        }
        if (entryFound) {
            return zis;
        }
        // Closing the ZipInputStream also closes the stream passed in, so that stream cannot be
        // reused after a miss.
        zis.close();
        return null;
    }

}
