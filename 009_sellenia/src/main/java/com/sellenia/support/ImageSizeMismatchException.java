/*
 * Checked exception that records the pixel sizes of two ImageResources when it is built;
 * getDimension exposes the first image's size.
 */
package com.sellenia.support;

import com.sellenia.survey.image.ImageResource;

import java.awt.Dimension;

public class ImageSizeMismatchException extends Exception {

	private final Dimension firstDimension;
	private final Dimension secondDimension;

	public ImageSizeMismatchException(ImageResource image1, ImageResource image22) {
		// Widths and heights are read into new Dimension objects here, so later changes to the
		// images do not alter the stored sizes.
		firstDimension = new Dimension(image1.getWidth(), image1.getHeight());
		secondDimension = new Dimension(image22.getWidth(), image22.getHeight());
	}

	public Dimension getDimension() {
		return firstDimension;
	}

}
