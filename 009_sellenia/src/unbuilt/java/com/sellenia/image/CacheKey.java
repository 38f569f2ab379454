/*
 * Identifies one rendered thumbnail by image resource, thumbnail size, crop bounds and angle, so
 * that equal requests can share a cached or pending image.
 */
package com.sellenia.image;

import com.sellenia.survey.image.ImageResource;

public class CacheKey {
    private final ImageResource imageResource;
    private final ThumbnailSize thumbnailSize;
    private final double minX, minY, maxX, maxY, angle;

    public CacheKey(final ImageResource imageResource, final ThumbnailSize thumbnailSize,
            final double minX, final double minY, final double maxX, final double maxY,
            final double angle) {
        this.imageResource = imageResource;
        this.thumbnailSize = thumbnailSize;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.angle = angle;
    }

    @Override
    public int hashCode() {
        // Only the resource and the size feed the hash. Keys that differ just in bounds or angle
        // collide, but equals still tells them apart, which keeps the hash consistent with equals.
        return this.imageResource.hashCode() ^ this.thumbnailSize.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so a subclass instance never equals a CacheKey.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final CacheKey other = (CacheKey)obj;
        // Bounds and angle must match exactly as doubles, with no tolerance.
        return other.imageResource.equals(this.imageResource) &&
                other.thumbnailSize.equals(thumbnailSize) &&
                other.minX == minX && other.minY == minY && other.maxX == maxX && other.maxY == maxY &&
                other.angle == angle;
    }
}
