/*
 * Wraps one ImageIO reader chosen for a stream and gives the first image's size, format name,
 * bytes per pixel and read-parameter abilities without decoding any pixels. Calls must come in
 * order: initialize, then any read methods, then dispose. The in-use flag rejects a second
 * initialize until dispose clears it. readImageSizeFrom bundles that sequence for a one-off size
 * query.
 */
package com.sellenia.survey.image;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

public class ImageMetadataReader {

    private ImageReader imageReader;
    private ImageInputStream imageInputStream;
    private boolean imageReaderInUse = false;

    public void initialize(InputStream inputStream) throws IOException, UnknownImageFormatException {
        // A reader still bound to an earlier stream must be disposed before it can take a new one.
        if (imageReaderInUse) {
            throw new IOException();
        }
        imageInputStream = ImageIO.createImageInputStream(inputStream);
        // ImageIO returns the readers that claim the format, found by sniffing the stream header.
        Iterator<ImageReader> imageReaders = ImageIO.getImageReaders(imageInputStream);
        if (imageReaders.hasNext()) {
            // The first candidate is kept and bound to the stream, and the rest are disposed at
            // once so they hold no resources.
            imageReader = imageReaders.next();
            imageReader.setInput(imageInputStream);
            while (imageReaders.hasNext()) {
                ImageReader reader = imageReaders.next();
                reader.dispose();
            }
            imageReaderInUse = true;
        } else {
            // No registered reader recognized the header, so nothing is marked in use and dispose
            // only has the created stream to close.
            throw new UnknownImageFormatException("ImageIO did not recognize stream format");
        }
    }

    public Dimension readImageSize() throws IOException {
        // Index 0 is the first image in the stream, so multi-image formats report only that one.
        int width = imageReader.getWidth(0);
        int height = imageReader.getHeight(0);
        return new Dimension(width, height);
    }

    public String readFormatName() throws IOException {
        return imageReader.getFormatName();
    }

    public void dispose() {
        // initialize may have failed before a reader or stream was created
        if (imageReader != null) {
            imageReader.dispose();
        }
        try {
            if (imageInputStream != null) {
                imageInputStream.close();
            }
        } catch (IOException e) {
            // can ignore it.
        }
        // Clearing the flag lets this instance be initialized again.
        imageReaderInUse = false;
    }

    public int readBytesPerPixel() throws IOException {
        Iterator imageTypes = imageReader.getImageTypes(0);
        ImageTypeSpecifier imageTypeSpecifier = (javax.imageio.ImageTypeSpecifier) imageTypes.next();
        int totalBits = 0;
        // Sums the bit depths of all bands of the first image type the reader offers, then
        // truncates to whole bytes. For example, three 8-bit bands give 24 bits and return 3,
        // while a single 1-bit band returns 0.
        for (int i = 0; i < imageTypeSpecifier.getNumBands(); i++) {
            totalBits += imageTypeSpecifier.getBitsPerBand(i);
        }
        return totalBits / 8;
    }

    public boolean canSetSourceRenderSize() {
        ImageReadParam param = imageReader.getDefaultReadParam();
        return param.canSetSourceRenderSize();
    }

    public static Dimension readImageSizeFrom(InputStream in) throws IOException, UnknownImageFormatException {
        ImageMetadataReader metadataReader = new ImageMetadataReader();
        try {
            // initialize sits inside the try so that dispose also runs when format detection
            // fails.
            metadataReader.initialize(in);
            return metadataReader.readImageSize();
        } finally {
            metadataReader.dispose();
        }
    }
}
