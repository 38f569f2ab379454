/*
 * Entry points that load an image resource from a stream or a file, including CAD SVG files and
 * explicit SVG parsing. Read failures, manager errors and unloadable images are reported as
 * checked exceptions.
 */
package com.sellenia.survey.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface ImageManager {

    ImageResource newImageFromStream(InputStream stream) throws IOException, ImageManagerException, ImageLoaderException;

    ImageResource newImageFromFile(File file) throws IOException, ImageManagerException, ImageLoaderException;

    ImageResource newImageFromCADSVGFile(File file) throws IOException, ImageManagerException, ImageLoaderException;

    ImageResource parseSvgImageResource(InputStream stream) throws ImageLoaderException, IOException ;

}
