/*
 * Reads a gzipped tar export in two passes. The first pass loads every entry whose name does not
 * end in .csv as a bitmap image, keyed by entry name. The second pass finds the first .csv entry
 * and parses its rows into access points, converting feet to meters. Each floor gets its image
 * through a lookup built from the image map. The stream factory must return a fresh stream from
 * the start of the archive on each create call, since the archive is opened once per pass.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.io.EmptyInputStream;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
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

/**
 * Parses AirMagnet export data: a gzipped tar holding a CSV entry with the access points
 * and image entries with the floor plans.
 */
public class AirMagnetParser {

    /**
     * Images are read first so the lookup exists before any floor is built. An empty stream
     * returns an empty list without opening the archive. findEntry copies the whole CSV entry into
     * memory before parsing starts.
     */
    public static List<WcsAccessPoint> parse(InputStreamFactory factory) throws ImageLoaderException, IOException {
        Map<String, ImageResource> images = readImages(factory);
        InputStream stream = factory.create();
        if ( EmptyInputStream.isEmpty(stream)) {
            return Collections.emptyList();
        }
        return parseCsv(findEntry(byCsvExtension(), stream).inputStream(), createImageLookup(images));
    }

    public static RecordImageResourceLookup createImageLookup(Map<String, ImageResource> images) {
        return new DefaultRecordImageResourceLookup(images);
    }

    /**
     * The map key is the entry name exactly as stored in the tar, including any directory part.
     * This matters because findImageResource compares against bare file names.
     */
    private static Map<String, ImageResource> readImages(InputStreamFactory factory) throws ImageLoaderException, IOException {
        Map<String, ImageResource> result = new HashMap<>(); 
        InputStream stream = factory.create();
        if ( EmptyInputStream.isEmpty(stream)) {
            return Collections.emptyMap();
        }
        
        // The stream layers are buffering, then gunzip, then tar reading; the tar is closed in the
        // finally block even when an image fails.
        TarInputStream tar = new TarInputStream(new GZIPInputStream(new BufferedInputStream(stream)));
        TarEntry entry = null;
        try {
            while (  (entry = tar.getNextEntry()) != null) {
                if ( !entry.getName().endsWith(".csv") ) {
                    // The factory copies the current entry's bytes when it is constructed, so the
                    // image stays readable after getNextEntry moves the tar on. It must therefore
                    // be built before the loop advances.
                    DefaultBitmapImageResource bitmapImageResource = new DefaultBitmapImageResource(new TarImageStreamFactory(tar));
                    ImageMetadata metadata = new ImageMetadata( bitmapImageResource.getWidth(), bitmapImageResource.getHeight(), bitmapImageResource.getImageFormatSuffix());
                    // An image over the size limit aborts the whole read instead of being skipped,
                    // so one oversized floor plan fails the entire import.
                    if ( !metadata.isWithinSizeLimits()) {
                        int maxSize = 100000000;
                        throw new ImageLoaderException(new MaximumImageSizeExceededException(maxSize, metadata.getImageSize(), Messages.getString("DefaultImageManager.MapImageDimensionsWarning")));
                    }
                    result.put(entry.getName(), bitmapImageResource);
                    
                }
            }
        } finally {
            tar.close();
        }

        return result;
    }

    /**
     * Rows are grouped by AP id. The first row for an id supplies name, MAC, position, floor,
     * building and site; later rows add only their radio, so different floor or position values in
     * those rows are dropped. For example, two rows with id 7 yield one access point with two
     * radios. A non-numeric coordinate, floor dimension, building id, site id or level throws
     * NumberFormatException and ends the parse.
     */
    public static List<WcsAccessPoint> parseCsv(InputStream stream, RecordImageResourceLookup imageLookup) {
        Map<String, WcsAccessPoint> map  = new HashMap<String, WcsAccessPoint>();
        for (Record record : parseRecords(stream)) {
            WcsAccessPoint existing = map.get(record.getApId());
            if ( existing == null) {
                String id = record.getApId();
                // Coordinates and floor length, width and height are read as feet and stored in
                // meters; an x of 10 becomes about 3.048.
                map.put(id, new WcsAccessPoint(
                                               id, 
                                               record.getApName(), 
                                               MACAddress.parse(record.getMacAddress()), 
                                               new WcsPosition(LengthUnit.FEET.convertToMeters(Double.valueOf(record.getX())), LengthUnit.FEET.convertToMeters(Double.valueOf(record.getY())),
                                                                                           LengthUnit.FEET.convertToMeters(Double.valueOf(record.getZ()))), 
                                                                                           Arrays.asList(new WcsRadio(record.getRadioId(), record.getInterfaceType(), record.getAntennaName(), 
                                                                                                                                                 record.getAzimuthAngle(), record.getElevationAngle(), record.getTxPowerDbm())), 
                                                                                                                                                                           new WcsFloor(record.getFloorId(), record.getFloorName(), LengthUnit.FEET.convertToMeters(Double.valueOf(record.getFloorLength())), 
                                                                                                                                                                                        LengthUnit.FEET.convertToMeters(Double.valueOf(record.getFloorWidth())), LengthUnit.FEET.convertToMeters(Double.valueOf(record.getFloorHeight())), 
                                                                                                                                                                                        record.getFloorImageName(), imageLookup.lookup(record), 
                                                                                                                                                                                        new WcsBuilding(Long.parseLong(record.getBuildingId()),record.getBuildingName(), new WcsSite(Long.parseLong(record.getSiteId()), 
                                                                                                                                                                                                                                                                                                                record.getSiteName())), Integer.parseInt(record.getLevel()))));
            } else {
                existing.addRadio(new WcsRadio(record.getRadioId(), record.getInterfaceType(), record.getAntennaName(), 
                                               record.getAzimuthAngle(), record.getElevationAngle(), record.getTxPowerDbm()));
            }
        }
        // The list follows HashMap iteration order, not the row order of the CSV.
        return new ArrayList<WcsAccessPoint>(map.values());
    }

    /**
     * Everything up to the last slash is cut from the path, and the rest must equal a key exactly,
     * case included. A path without a slash is used whole because lastIndexOf gives -1. For
     * example, 'maps/floor1.png' matches only the key 'floor1.png'. If no key matches,
     * IllegalArgumentException is thrown.
     */
    static ImageResource findImageResource(Map<String, ImageResource> images, String path) {
        String fileName = path.substring(path.lastIndexOf("/")+1, path.length());
        for (Map.Entry<String, ImageResource> current : images.entrySet()) {
            if ( fileName.equals(current.getKey())) {
                return current.getValue();
            }
        }
        throw new IllegalArgumentException("image data for " + fileName + " not found");
    }

    /**
     * A line that starts with siteid, in any letter case, becomes the header and replaces any
     * earlier header. Lines before the first header are skipped, and each later line is parsed
     * against the current header. On IOException the records gathered so far are returned. The
     * reader decodes with the platform default charset.
     */
    private static List<Record> parseRecords(InputStream stream) {
        List<Record> result = new ArrayList<Record>();
        try {
            String line = null;
            Header header = null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            while ( (line = reader.readLine()) != null ) {
                if ( line.toLowerCase().startsWith("siteid") ) {
                    header = Header.parse(line);
                } else if ( header != null ) {
                    result.add(Record.parse(line, header));
                }
            }
        } catch (IOException e) {
            return result;
        }
        return result;
    }
    /**
     * Positions the input stream to point to the inner entry. Do not close the input stream
     * until the usage of the tar stream is over.
     */
    public static InputStream seekToEntry( Specification<TarEntry> spec, InputStream stream) throws IOException {
        // The returned stream is the tar itself, positioned at the start of the first matching
        // entry's data, so reading it yields only that entry. If no entry matches,
        // IllegalStateException is thrown with the spec's toString.
        TarInputStream tar = new TarInputStream(new GZIPInputStream(new BufferedInputStream(stream)));
        TarEntry entry = null;
        while (  (entry = tar.getNextEntry() ) != null) {
            if ( spec.matches(entry)) {
                return tar;
            }
        }
        throw new IllegalStateException("entry not found " + spec.toString());
    }
    /**
     * Locate the entry and return it always closing the input stream.
     */
    public static ByteData findEntry( Specification<TarEntry> spec, InputStream stream) throws IOException {
        // If seekToEntry throws, the finally block is never reached. On success the bytes are
        // fully copied into ByteData before the close, so the result outlives the archive.
        InputStream s = seekToEntry(spec, stream);
        try {
            return ByteData.read(s);
        } finally {
            s.close();
        }
    }
    
    /**
     * Uses the same .csv suffix test that readImages uses to skip entries, so every entry is
     * treated either as the CSV or as an image.
     */
    private static Specification<TarEntry> byCsvExtension() {
        return new CsvEntrySpecification();
    }
}
