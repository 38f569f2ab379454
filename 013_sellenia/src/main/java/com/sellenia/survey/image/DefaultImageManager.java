/*
 * Turns raw image bytes from a stream or file into an ImageResource, trying bitmap metadata first
 * and falling back to SVG. Input is read into a ByteData once, so each parser in turn can get the
 * same bytes. Both paths measure the image, test ImageMetadata size limits and reject oversized
 * images with an ImageLoaderException that wraps MaximumImageSizeExceededException. CAD SVG files
 * skip the bitmap attempt and go straight to SVG parsing.
 */
package com.sellenia.survey.image;

import com.sellenia.commons.data.ByteData;
import com.sellenia.locale.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of image manager.
 */
public class DefaultImageManager implements ImageManager {
    
    @Override
    public ImageResource newImageFromStream(InputStream stream) 
            throws ImageManagerException, IOException, ImageLoaderException {
        // Buffering the stream lets the SVG fallback reread bytes that the bitmap probe has
        // already consumed.
        ByteData byteData = ByteData.read(stream);
        try {
            return parseBitmapImageResource(byteData);
        } catch (UnknownImageFormatException e) {
            // Only an unrecognised bitmap format triggers the fallback; I/O and size-limit errors
            // from the bitmap path propagate unchanged.
            return parseSvgImageResource(byteData);
        }
    }
    
    @Override
    public ImageResource parseSvgImageResource(InputStream stream) throws IOException, ImageLoaderException {
        return parseSvgImageResource(ByteData.read(stream));
    }

    private ImageResource parseSvgImageResource(ByteData byteData) throws ImageLoaderException {
        try {
            // The constructor parses and measures, so width and height are known before the limit
            // check; the metadata is built here only to reuse its size test.
            DefaultSvgImageResource result = new DefaultSvgImageResource(byteData); 
            ImageMetadata metadata = new ImageMetadata(result.getWidth(), result.getHeight(), result.getImageFormatSuffix());
            if (!metadata.isWithinSizeLimits())
                throw new ImageLoaderException(new MaximumImageSizeExceededException(100000000, metadata.getImageSize(),
                        Messages.getString("DefaultImageManager.MapImageDimensionsWarning")));
            return result;
        } catch (RuntimeException ex) {
            throw new UnknownImageFormatException(ex);
        }
    }
    
    private BitmapImageResource parseBitmapImageResource(ByteData byteData) 
            throws UnknownImageFormatException, IOException, ImageLoaderException {
        // Only the metadata is read here; the bitmap resource then reuses this metadata and the
        // same bytes without decoding any pixels.
        ImageMetadata metadata = ImageMetadata.createFromStream(byteData.inputStream());
        if (!metadata.isWithinSizeLimits())
            throw new ImageLoaderException(new MaximumImageSizeExceededException(100000000, metadata.getImageSize(), 
                    Messages.getString("DefaultImageManager.MapImageDimensionsWarning")));
        return new DefaultBitmapImageResource(metadata, byteData);
    }

    @Override
    public ImageResource newImageFromFile(File file) throws ImageManagerException,
            IOException, ImageLoaderException {
        // The file stream is closed in the finally block even when loading fails.
        FileInputStream in = new FileInputStream(file);
        try {
            return newImageFromStream(in);
        } finally {
            in.close();
        }
    }

    @Override
    public ImageResource newImageFromCADSVGFile(File file) throws IOException,
            ImageManagerException, ImageLoaderException {
        FileInputStream in = new FileInputStream(file);
        try {
            return newImageFromCADSVGStream(in);
        } finally {
            in.close();
        }
    }

    private ImageResource newImageFromCADSVGStream(InputStream inputStream) throws ImageManagerException, IOException, ImageLoaderException {
        return parseSvgImageResourceFromCADSVG(ByteData.read(inputStream));
    }
    
    /**
     * Runs the same SVG parse and size check as parseSvgImageResource, reached only from CAD SVG
     * files.
     */
    private ImageResource parseSvgImageResourceFromCADSVG(ByteData byteData) throws ImageLoaderException {
        try {
            SvgImageResource result = new DefaultSvgImageResource(byteData); 
            ImageMetadata metadata = new ImageMetadata(result.getWidth(), result.getHeight(), result.getImageFormatSuffix());
            if (!metadata.isWithinSizeLimits())
                throw new ImageLoaderException(new MaximumImageSizeExceededException(100000000, metadata.getImageSize(),
                        Messages.getString("DefaultImageManager.MapImageDimensionsWarning")));
            return result;
        } catch (RuntimeException ex) {
            throw new UnknownImageFormatException(ex);
        }
    }
}
