/*
 * Identifies one rendered thumbnail: the same image resource, thumbnail size, crop bounds and
 * rotation angle map to one cached image, and any difference in these gives a distinct key.
 */
package com.sellenia.image;

import com.sellenia.survey.image.ImageResource;

public class CacheKey {

  private final ImageResource imageResource;
  private final ThumbnailSize thumbnailSize;

  private final double minX;
  private final double minY;
  private final double maxX;
  private final double maxY;
  private final double angle;

  public CacheKey(ImageResource imageResource, ThumbnailSize thumbnailSize, double minX, double minY, double maxX,
      double maxY, double angle) {
    this.imageResource = imageResource;
    this.thumbnailSize = thumbnailSize;
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
    this.angle = angle;
  }

  /**
   * Only the resource and size feed the hash, so keys differing just in bounds or angle share a
   * bucket and are told apart by equals; equal keys still always hash alike.
   */
  @Override
  public int hashCode() {
    return imageResource.hashCode() ^ thumbnailSize.hashCode();
  }

  @SuppressWarnings("restriction")
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }

    if (obj.getClass() != getClass()) {
      return false;
    }

    CacheKey cacheKey = (CacheKey) obj;

    // Doubles are compared with ==, so bounds and angle must match exactly, though 0.0 and -0.0
    // count as equal.
    return cacheKey.imageResource.equals(imageResource) && cacheKey.thumbnailSize.equals(thumbnailSize)
        && cacheKey.minX == minX && cacheKey.minY == minY && cacheKey.maxX == maxX && cacheKey.maxY == maxY
        && cacheKey.angle == angle;
  }

}
