/*
 * Loads antenna types once, at construction, from every entry of a ZIP archive. It then serves the
 * same sorted, unmodifiable list on each call. Parsing time is logged at INFO through
 * Log.benchmark. If the archive cannot be opened or read, the result is an empty list instead of
 * an exception. An entry that fails with an IOException is logged and skipped.
 */
package com.sellenia.sitesurvey.project.writer;

import com.sellenia.commons.log.Log;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeComparator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Level;

public class ZipAntennaTypeSource implements AntennaTypeSource {
    private static Log LOGGER = Log.get(ZipAntennaTypeSource.class);

    private final List<AntennaType> antennaTypes;

    public ZipAntennaTypeSource(String filename) {
        // Parsing happens in the constructor, so construction blocks until the whole archive has
        // been read.
        antennaTypes = parseAntennaTypesBenchmark(filename);
    }

    @Override
    public List<AntennaType> listAntennaTypes() {
        return antennaTypes;
    }

    private static List<AntennaType> parseAntennaTypesBenchmark(String filename) {
        return LOGGER.benchmark(Level.INFO, "Antenna types parsed from resources in %.2f seconds", () -> {
            return parseAntennaTypes(filename);
        });
    }

    /**
     * try-with-resources closes the archive only after every entry has been parsed. An IOException
     * opening or closing the archive yields an empty list.
     */
    private static List<AntennaType> parseAntennaTypes(String filename) {
        File file = new File(filename);
        try (ZipFile zip = new ZipFile(file)) {
            return parseAntennaTypesZip(zip);
        } catch (IOException e) {
            LOGGER.error("Error loading antenna archive '%s'", filename);
            return Collections.emptyList();
        }
    }

    private static List<AntennaType> parseAntennaTypesZip(ZipFile zip) {
        List<AntennaType> antennaTypes = new ArrayList<>();
        // Every entry is handed to the parser, with no filtering by name or extension. Entries
        // come in the archive's own order and are then sorted.
        zip.stream().forEach(entry -> {
            AntennaType antennaType = parseAntennaType(zip, entry);
            if (antennaType == null) {
                return;
            }
            antennaTypes.add(antennaType);
        });

        antennaTypes.sort(new AntennaTypeComparator("Generic 2.2dBi Omni"));
        // The list is wrapped as unmodifiable because the same instance is returned to every
        // caller.
        return Collections.unmodifiableList(antennaTypes);
    }

    private static AntennaType parseAntennaType(ZipFile zip, ZipEntry entry) {
        String entryName = entry.getName();
        // The directory and extension are dropped, so "antennas/Patch.json" becomes "Patch".
        String name = FilenameUtils.getBaseName(entryName);
        try (InputStream in = zip.getInputStream(entry)) {
            return AntennaTypeParser.parseAntennaType(name, in);
        } catch (IOException e) {
            LOGGER.error("Error loading antenna '%s' from archive '%s'", entryName, zip.getName());
        }
        return null;
    }
}
