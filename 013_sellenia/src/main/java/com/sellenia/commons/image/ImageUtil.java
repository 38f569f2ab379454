/*
 * Image helpers built on ImageIO, AWT and JavaFX. Format detection from a stream or file funnels
 * into doReadImageFormatName, which throws IOException when no registered reader recognises the
 * input. Every suffix list starts from createBaseSuffixList, the lower-cased ImageIO reader names,
 * and the other list and filter builders add vector and drawing extensions to it. The rest makes,
 * copies, resizes or converts images, and createStripedPattern builds a JavaFX diagonal-stripe
 * paint.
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
import java.awt.Image;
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
    // -----------------------------------------------------------------------
    // Static methods
    // -----------------------------------------------------------------------

    public static GraphicsConfiguration getDefaultConfiguration() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getDefaultScreenDevice().getDefaultConfiguration();
    }

    public static boolean isCompatible(BufferedImage original, GraphicsConfiguration configuration) {
        // Only bits per pixel are compared, so two colour models of equal depth but different
        // channel layout count as compatible.
        return configuration.getColorModel().getPixelSize() == original.getColorModel().getPixelSize();
    }

    public static BufferedImage createCompatibleBufferedImage(int width, int height) {
        // Images made from the default screen's configuration share its colour model.
        return getDefaultConfiguration().createCompatibleImage(width, height);
    }

    public static BufferedImage createCompatibleBufferedImage(int width, int height, int transparency) {
        return getDefaultConfiguration().createCompatibleImage(width, height, transparency);
    }

    public static String readImageFormatName(InputStream inputStream) throws IOException {
        ImageInputStream imageInputStream = ImageIO.createImageInputStream(inputStream);
        try {
            return readImageFormatName(imageInputStream);
        } finally {
            // Closed in finally so the stream is released whether detection succeeds or throws
            // IOException.
            imageInputStream.close();
        }
    }

    public static BufferedImage scaleToFit(BufferedImage source, Dimension targetSize) {
        double sx = targetSize.getWidth() / source.getWidth();
        double sy = targetSize.getHeight() / source.getHeight();
        // The smaller ratio keeps the aspect ratio and fits both sides: a 400x200 source into
        // 100x100 gives sx 0.25 and sy 0.5, so scale 0.25 and a 100x50 result.
        double scale = Math.min(sx, sy);
        AffineTransformOp op = new AffineTransformOp(
            AffineTransform.getScaleInstance(scale, scale),
            AffineTransformOp.TYPE_BICUBIC);
        return op.filter(source, null);
    }

    public static BufferedImage createRGBCopy(BufferedImage pImage) {
        // TYPE_INT_RGB has no alpha, so transparent source pixels come out as the white
        // background.
        BufferedImage result = createRgbImageWithWhiteBackground(pImage.getWidth(), pImage.getHeight());
        Graphics2D g2 = result.createGraphics();
        try {
            g2.drawImage(pImage, GraphicsUtil.NO_OP, 0, 0);
        } finally {
            g2.dispose();
        }
        return result;
    }

    public static BufferedImage createRgbImageWithWhiteBackground(int width, int height) {
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2D = result.createGraphics();
        try {
            graphics2D.setColor(Color.WHITE);
            // A new image starts black, so this fill is what makes the background white.
            graphics2D.fillRect(0, 0, width, height);
        } finally {
            graphics2D.dispose();
        }
        return result;
    }

    public static String readImageFormatName(ImageInputStream imageInputStream) throws IOException {
        return doReadImageFormatName(imageInputStream);
    }

    private static String doReadImageFormatName(Object input) throws IOException {
        String formatName = null;
        // Only the first reader's format name is used, but every reader, used or not, is disposed.
        Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
        if (readers.hasNext()) {
            ImageReader reader = readers.next();
            formatName = reader.getFormatName();
            reader.dispose();
            while (readers.hasNext()) {
                readers.next().dispose();
            }
        }
        // This also covers a reader that reports no name, so callers get either a name or an
        // IOException, never null.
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
	 * Gives the same result as createSuffixList(false): the reader suffixes plus svg, dwg and dxf,
	 * with no pdf.
	 */
	public static List<String> createSuffixList() {
		List<String> suffixes = createBaseSuffixList();

        suffixes.add("svg");

        suffixes.add("dwg"); // DWG format
        suffixes.add("dxf"); // DXF format

		return suffixes;
	}
	
	public static String[] createSuffixArray(boolean includePDF) {
		List<String> suffixList = createSuffixList(includePDF);
		String[] suffixArr = new String[suffixList.size()];
		return suffixList.toArray(suffixArr);
	}
	
    public static String[] createBaseSuffixArray() {
        List<String> suffixList = createBaseSuffixList();
        String[] suffixArr = new String[suffixList.size()];
        return suffixList.toArray(suffixArr);
    }
	
	public static List<String> createSuffixList(boolean includePDF) {
		List<String> suffixes = createBaseSuffixList();
		
        suffixes.add("svg");

        suffixes.add("dwg"); // DWG format
        suffixes.add("dxf"); // DXF format

        // pdf goes last, and only when asked for.
        if (includePDF) {
			suffixes.add("pdf");
		}
		
		return suffixes;
	}
	
	public static List<String> createBaseSuffixList() {
        List<String> suffixes = new ArrayList<>();

        // Add supported image formats.
        String[] readerFormatNames = ImageIO.getReaderFormatNames();
        for (int i = 0; i < readerFormatNames.length; i++) {
            // Lower-casing before the contains check folds names that ImageIO lists in several
            // cases, such as JPG and jpg, into one entry, keeping first-seen order.
            String currentSuffix = readerFormatNames[i].toLowerCase();
            if (!suffixes.contains(currentSuffix)) {
                suffixes.add(currentSuffix);
            }
        }  

        return suffixes;
	}

    public static List<FileFilter> createFileFilters() {
		// The filters come from the full list, so svg, dwg and dxf are included but pdf never is.
		return FileUtils.createFileFilterList(createSuffixList());
	}
	
	public static FileFilter createAllFilesFileFilter() {
        return new DefaultFileFilter(createSuffixList());
	}
	
    /**
     * The without-Autocad variants use the base list alone, so svg, dwg and dxf are left out along
     * with pdf.
     */
    public static List<FileFilter> createFileFiltersWithoutAutocad() {
        return FileUtils.createFileFilterList(createBaseSuffixList());
    }

    public static FileFilter createAllFilesFileFilterWithoutAutocad() {
        return new DefaultFileFilter(createBaseSuffixList());
    }

    /**
     * Sizes are read with no observer, so the image must already be loaded: an unloaded image
     * reports -1, which the BufferedImage constructor rejects.
     */
    public static BufferedImage toBufferedImage(Image img) {
        if (img instanceof BufferedImage) {
            // An existing BufferedImage is returned as it is, not copied, so changes to the result
            // show in the input.
            return (BufferedImage) img;
        }

        // Create a buffered image with transparency
        BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

        // Draw the image on to the buffered image
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();

        // Return the buffered image
        return bimage;
    }

    /**
     * A square tile of diagonal stripes, repeated as a paint: lines of the given width in the stripe
     * colour, one a tile, on the fill colour or on nothing.
     */
    public static javafx.scene.paint.ImagePattern createStripedPattern(int size, double lineWidth,
            javafx.scene.paint.Color stripeColor, java.util.Optional<javafx.scene.paint.Color> fillColor) {
        javafx.scene.image.WritableImage tile = new javafx.scene.image.WritableImage(size, size);
        javafx.scene.image.PixelWriter writer = tile.getPixelWriter();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // distance of the pixel centre from the tile's rising diagonal, wrapped round the tile
                double offset = Math.floorMod(x - (size - 1 - y), size);
                // The perpendicular distance to a line x + y = c is the offset along x divided by
                // sqrt 2. The nearer of offset and size - offset measures to the closer copy of
                // the stripe, so stripes run on across tile edges.
                double distance = Math.min(offset, size - offset) / Math.sqrt(2);
                // For example, with size 10 and lineWidth 3 the limit is 1.5. Offsets 0, 1, 2, 8
                // and 9 (at most 1.41) take the stripe colour and offset 3 (2.12) takes the fill,
                // so each row has a 5-pixel band.
                if (distance <= lineWidth / 2) {
                    writer.setColor(x, y, stripeColor);
                } else {
                    writer.setColor(x, y, fillColor.orElse(javafx.scene.paint.Color.TRANSPARENT));
                }
            }
        }
        // With proportional set to false, the anchor and size are in user-space units, so the tile
        // repeats every size pixels from the origin, whatever the bounds of the filled shape.
        return new javafx.scene.paint.ImagePattern(tile, 0, 0, size, size, false);
    }
}
