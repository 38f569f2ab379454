/*
 * Image helpers built on AWT and ImageIO: creating images that match the default screen's graphics
 * configuration, scaling and converting to opaque RGB, detecting an image's format from a stream
 * or file, and building lists of supported file suffixes and the Swing file filters made from
 * them. Format detection from every input type ends in one private method that asks ImageIO for
 * readers of the input. The suffix lists start from ImageIO's reader format names, and the fuller
 * variants add svg, dwg and dxf.
 */
package com.sellenia.commons.image;

import com.sellenia.commons.graphics.GraphicsUtil;
import com.sellenia.commons.io.DefaultFileFilter;
import com.sellenia.commons.io.FileUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.filechooser.FileFilter;

public class ImageUtil {

    /**
     * Goes through the local screen device, so in a headless JVM this throws HeadlessException
     * rather than returning a configuration.
     */
    public static GraphicsConfiguration getDefaultConfiguration() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }
    
    /**
     * Compares only bits per pixel, so two different color models of equal depth count as
     * compatible.
     */
    public static boolean isCompatible(BufferedImage original, GraphicsConfiguration configuration) {
        return configuration.getColorModel().getPixelSize() == original.getColorModel().getPixelSize();
    }
    
    public static BufferedImage createCompatibleBufferedImage(int width, int height) {
        return getDefaultConfiguration().createCompatibleImage(width, height);
    }
    
    public static BufferedImage createCompatibleBufferedImage(int width, int height, int transparency) {
        return getDefaultConfiguration().createCompatibleImage(width, height, transparency);
    }
    
    /**
     * The ImageInputStream is closed in finally whether detection succeeds or throws.
     */
    public static String readImageFormatName(InputStream inputStream) throws IOException {
        ImageInputStream imageInputStream = ImageIO.createImageInputStream(inputStream);
        try {
            return readImageFormatName(imageInputStream);
        } finally {
            imageInputStream.close();
        }
    }

    /**
     * Uses one factor for both axes to keep the aspect ratio: a 400x200 source fitted into 100x100
     * gives sx 0.25 and sy 0.5, so a scale of 0.25 and a 100x50 result. Passing null as the
     * destination makes the filter create a new image.
     */
    public static BufferedImage scaleToFit(BufferedImage source, Dimension targetSize) {
        double sx = targetSize.getWidth() / source.getWidth();
        double sy = targetSize.getHeight() / source.getHeight();
        double scale = Math.min(sx, sy);
        AffineTransformOp op = new AffineTransformOp
            (AffineTransform.getScaleInstance(scale, scale), AffineTransformOp.TYPE_BICUBIC);
        return op.filter(source, null);
    }

    /**
     * The target has no alpha channel, so transparent source pixels end up showing the white fill.
     */
    public static BufferedImage createRGBCopy(BufferedImage pImage) {
        final BufferedImage result = createRgbImageWithWhiteBackground(pImage.getWidth(), pImage.getHeight());
        final Graphics2D g2 = result.createGraphics();
        try {
            g2.drawImage(pImage, GraphicsUtil.NO_OP , 0, 0);
        } finally {
            g2.dispose();
        }
        return result;
    }

    public static BufferedImage createRgbImageWithWhiteBackground(int width, int height) {
        final BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics2D = result.createGraphics();
        // The graphics object is disposed in finally so its native resources are released even if
        // painting fails.
        try {
            graphics2D.setColor(Color.WHITE);
            graphics2D.fillRect(0, 0, width, height);
        } finally {
            graphics2D.dispose();
        }
        return result;
    }

    public static String readImageFormatName(ImageInputStream imageInputStream) throws IOException {
        return doReadImageFormatName(imageInputStream);
    }

    /**
     * Only the first reader's format name is kept, but every reader returned is disposed,
     * including the unused ones. A null name, whether because no reader was found or because the
     * reader gave none, becomes an IOException.
     */
    private static String doReadImageFormatName(Object input) throws IOException {
        String formatName = null;
        Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
        if (readers.hasNext()) {
            ImageReader reader = (ImageReader) readers.next();
            formatName = reader.getFormatName();
            reader.dispose();
            while (readers.hasNext()) {
                reader = (ImageReader) readers.next();
                reader.dispose();
            }
        }
        if (formatName == null) {
            throw new IOException("Unknown image format");
        }
        return formatName;
    }

    public static String readImageFormatName(File source) throws IOException {
        // No stream is made for a file that cannot be opened.
        ImageInputStream imageInputStream = ImageIO.createImageInputStream(source);
        if (imageInputStream == null) {
            throw new IOException("Cannot read " + source);
        }
        try {
            return readImageFormatName(imageInputStream);
        } finally {
            imageInputStream.close();
        }
    }

    /**
     * Builds a new mutable list on every call, so callers may change it without affecting later
     * calls.
     */
    public static List<String> createSuffixList() {
        List<String> suffixes = createBaseSuffixList();
        suffixes.add("svg");
        suffixes.add("dwg");
        suffixes.add("dxf");
        return suffixes;
    }

    /**
     * Names are lowercased and deduplicated with a linear contains check, so "JPG" and "jpg" give
     * one entry, kept in first-seen order.
     */
    private static List<String> createBaseSuffixList() {
        List<String> suffixes = new ArrayList<String>();
        String[] readerFormatNames = ImageIO.getReaderFormatNames();
        for (int i = 0; i < readerFormatNames.length; i ++) {
            String currentSuffix = readerFormatNames[i].toLowerCase();
            if (!suffixes.contains(currentSuffix)) {
                suffixes.add(currentSuffix);
            }
        }
        return suffixes;
    }
    
    public static List<FileFilter> createFileFilters() {
        return FileUtils.createFileFilterList(createSuffixList());
    }

    public static FileFilter createAllFilesFileFilter() {
        return new DefaultFileFilter(createSuffixList());
    }

    /**
     * Uses the base list, so unlike the two methods above it leaves out svg, dwg and dxf.
     */
    public static List<FileFilter> createFileFiltersWithoutAutocad() {
        return FileUtils.createFileFilterList(createBaseSuffixList());
    }

    public static FileFilter createAllFilesFileFilterWithoutAutocad() {
        return new DefaultFileFilter(createBaseSuffixList());
    }

}
