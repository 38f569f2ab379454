/*
 * Reads a gzip-compressed tar archive holding a CSV export plus floor images and builds
 * WcsAccessPoint objects from it. parse opens the InputStreamFactory twice. The first pass decodes
 * each non-CSV entry into an image resource keyed by its entry name. The second pass extracts the
 * first CSV entry. parseCsv reads the CSV lines, building a Header from each line starting with
 * "siteid" and a Record from each later line. It merges records that share an AP id into one
 * access point with several radios. Floor images are matched to records by the part of the name
 * after the last slash.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.io.EmptyInputStream;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.survey.image.CachingByteDataFactory;
import com.sellenia.survey.image.DefaultBitmapImageResource;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageMetadata;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.InputStreamFactory;
import com.sellenia.survey.image.MaximumImageSizeExceededException;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.physics.LengthUnit;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

public class AirMagnetParser {

    /**
     * The factory must yield a fresh stream on each create call. An empty archive gives an empty
     * list, and an archive without a .csv entry throws IllegalStateException from seekToEntry.
     */
    public static List<WcsAccessPoint> parse(InputStreamFactory dataFactory) throws ImageLoaderException, IOException {
        Map<String, ImageResource> images = readImages(dataFactory);
        InputStream inputStream = dataFactory.create();
        if (EmptyInputStream.isEmpty(inputStream)) {
            return Collections.emptyList();
        }
        ByteData entry = AirMagnetParser.findEntry(AirMagnetParser.byCsvExtension(), inputStream);
        return parseCsv(entry.inputStream(), AirMagnetParser.createImageLookup(images));
    }

    /**
     * An inline version of what DefaultRecordImageResourceLookup does, capturing the given map.
     */
    public static RecordImageResourceLookup createImageLookup(final Map<String, ImageResource> images) {
        return new RecordImageResourceLookup() {
            @Override
            public ImageResource lookup(Record record) {
                return AirMagnetParser.findImageResource(images, record.getFloorImageName());
            }
        };
    }

    /**
     * Reads each non-CSV entry fully into memory as a bitmap. Keys are entry names exactly as
     * stored in the archive, and a later entry with the same name replaces an earlier one.
     */
    private static Map<String, ImageResource> readImages(InputStreamFactory dataFactory) throws ImageLoaderException, IOException {
        Map<String, ImageResource> resources = new HashMap<>();
        InputStream inputStream = dataFactory.create();
        if (EmptyInputStream.isEmpty(inputStream)) {
            return Collections.emptyMap();
        }
        TarInputStream input = new TarInputStream(new GZIPInputStream(new BufferedInputStream(inputStream)));
        try {
            TarEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                if (!entry.getName().endsWith(".csv")) {
                    DefaultBitmapImageResource bitmapImage = new DefaultBitmapImageResource(new CachingByteDataFactory(ByteData.read(input)));
                    ImageMetadata metaData = new ImageMetadata(bitmapImage.getWidth(), bitmapImage.getHeight(), bitmapImage.getImageFormatSuffix());
                    // One image beyond the size limits stops the whole read, and no map is
                    // returned.
                    if (!metaData.isWithinSizeLimits()) {
                        throw new ImageLoaderException(new MaximumImageSizeExceededException(100000000, metaData.getImageSize(), Messages.getString("DefaultImageManager.MapImageDimensionsWarning")));
                    }
                    resources.put(entry.getName(), bitmapImage);
                }
            }
        } finally {
            // Closing the tar stream in finally also closes the wrapped gzip and source streams,
            // even when decoding fails.
            input.close();
        }
        return resources;
    }

    /**
     * The first record of each AP id fixes its name, MAC, position and floor; later records for
     * that id contribute only a radio. For example, three rows with AP id "7" give one access
     * point with three radios in row order. Malformed numbers throw NumberFormatException, and a
     * record whose image is not found throws IllegalArgumentException. The order of the result
     * follows HashMap iteration, not file order.
     */
    public static List<WcsAccessPoint> parseCsv(InputStream inputStream, RecordImageResourceLookup imageLookup) {
        Map<String, WcsAccessPoint> accessPoints = new HashMap<>();
        for (Record record : parseRecords(inputStream)) {
            String apId = record.getApId();
            WcsAccessPoint accessPoint = accessPoints.get(apId);
            if (accessPoint == null) {
                // Coordinates and floor dimensions are all read as feet and converted to meters,
                // whatever the record's unit value holds.
                LengthUnit unit = LengthUnit.FEET;
                accessPoints.put(apId, new WcsAccessPoint(apId, record.getApName(), MACAddress.parse(record.getMacAddress()),
                        new WcsPosition(unit.convertToMeters(Double.valueOf(record.getX())), unit.convertToMeters(Double.valueOf(record.getY())), unit.convertToMeters(Double.valueOf(record.getZ()))),
                        Arrays.asList(new WcsRadio(record.getRadioId(), record.getInterfaceType(), record.getAntennaName(), record.getAzimuthAngle(), record.getElevationAngle(), record.getTxPowerDbm())),
                        new WcsFloor(record.getFloorId(), record.getFloorName(), unit.convertToMeters(Double.valueOf(record.getFloorLength())), unit.convertToMeters(Double.valueOf(record.getFloorWidth())), unit.convertToMeters(Double.valueOf(record.getFloorHeight())), record.getFloorImageName(), imageLookup.lookup(record),
                                new WcsBuilding(Long.parseLong(record.getBuildingId()), record.getBuildingName(), new WcsSite(Long.parseLong(record.getSiteId()), record.getSiteName())), Integer.parseInt(record.getLevel()))));
            } else {
                // Position and floor fields in this later row are not read; only its radio columns
                // are used.
                accessPoint.addRadio(new WcsRadio(record.getRadioId(), record.getInterfaceType(), record.getAntennaName(), record.getAzimuthAngle(), record.getElevationAngle(), record.getTxPowerDbm()));
            }
        }
        return new ArrayList<>(accessPoints.values());
    }

    /**
     * Strips everything up to the last "/", so "maps/floor1.png" becomes "floor1.png". A name
     * without a slash gives lastIndexOf -1, so the substring starts at 0 and the whole name is
     * kept. Entries are then scanned for an exact, case-sensitive key match.
     */
    static ImageResource findImageResource(Map<String, ImageResource> images, String imageFileName) {
        String lookup = imageFileName.substring(imageFileName.lastIndexOf("/") + 1, imageFileName.length());
        for (Map.Entry<String, ImageResource> entry : images.entrySet()) {
            if (lookup.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        throw new IllegalArgumentException("image data for " + lookup + " not found");
    }

    /**
     * Lines before the first header line are skipped, and each later header line replaces the
     * previous Header, so one file may hold several sections. An IOException ends reading and
     * returns the records gathered so far. The reader uses the platform default charset.
     */
    private static List<Record> parseRecords(InputStream inputStream) {
        List<Record> records = new ArrayList<>();
        try {
            Header header = null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.toLowerCase().startsWith("siteid")) {
                    header = Header.parse(line);
                } else if (header != null) {
                    records.add(Record.parse(line, header));
                }
            }
        } catch (IOException ignored) {
        }
        return records;
    }

    /**
     * Returns the tar stream positioned at the first matching entry, so reads from it yield only
     * that entry's bytes; the caller must close it.
     */
    public static InputStream seekToEntry(Specification<TarEntry> entrySpecification, InputStream inputStream) throws IOException {
        TarInputStream input = new TarInputStream(new GZIPInputStream(new BufferedInputStream(inputStream)));
        TarEntry entry;
        while ((entry = input.getNextEntry()) != null) {
            if (entrySpecification.matches(entry)) {
                return input;
            }
        }
        throw new IllegalStateException("entry not found " + entrySpecification.toString());
    }

    /**
     * Reads the matching entry fully into memory and then closes the archive stream.
     */
    public static ByteData findEntry(Specification<TarEntry> entrySpecification, InputStream inputStream) throws IOException {
        InputStream inputStream1 = seekToEntry(entrySpecification, inputStream);
        try {
            return ByteData.read(inputStream1);
        } finally {
            inputStream1.close();
        }
    }

    /**
     * Matches entry names ending in ".csv", case-sensitively; seekToEntry stops at the first such
     * entry.
     */
    private static Specification<TarEntry> byCsvExtension() {
        return new Specification<TarEntry>() {
            @Override
            public boolean matches(TarEntry entry) {
                return entry.getName().endsWith(".csv");
            }
        };
    }
}
