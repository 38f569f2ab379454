/*
 * Describes a thumbnail's pixel width and height, also as an AWT Dimension.
 */
package com.sellenia.image;

import java.awt.Dimension;

public interface ThumbnailSize {
    int getWidth();
    int getHeight();
    Dimension asDimension();
}
