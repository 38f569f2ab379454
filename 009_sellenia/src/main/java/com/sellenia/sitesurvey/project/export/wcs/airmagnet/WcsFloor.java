/*
 * Holds one floor of a WCS export: identity, name, physical length, width and height, the floor
 * image and its name, the level and the owning building. Equality covers every field. For the
 * image it compares width, height and format suffix, then the full byte content read through
 * streamEquals. Pixel-to-metre ratios here and in DataPointMapper come from the image size and the
 * physical dimensions, so both must describe the same plan.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.Length;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class WcsFloor {

    private final String id;
    private final String name;
    private final Length length;
    private final Length width;
    private final Length height;
    private final String imageName;
    private final int level;
    private final ImageResource imageResource;
    private final WcsBuilding building;

    public WcsFloor(final String id, final String name, final Length length, final Length width, final Length height, final String imageName,
            final ImageResource imageResource, final WcsBuilding building, final int level) {
        this.id = id;
        this.name = name;
        this.length = length;
        this.width = width;
        this.height = height;
        this.imageName = imageName;
        this.imageResource = imageResource;
        this.building = building;
        this.level = level;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Length getLength() {
        return this.length;
    }

    public Length getWidth() {
        return this.width;
    }

    public Length getHeight() {
        return this.height;
    }

    public String getImageName() {
        return this.imageName;
    }

    public ImageResource getImageResource() {
        return this.imageResource;
    }

    public int getLevel() {
        return this.level;
    }

    public WcsBuilding getBuilding() {
        return this.building;
    }

    /**
     * imageResource is left out of the hash, which keeps hashing cheap and still consistent with
     * equals. Every field except level must be non-null or this throws.
     */
    @Override
    public int hashCode() {
        return this.id.hashCode() ^ this.name.hashCode() ^ this.length.hashCode() ^ this.width.hashCode() ^ this.height.hashCode() ^ this.imageName.hashCode()
                ^ this.building.hashCode() ^ this.level;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }

        // Exact class match, so a subclass instance never equals a WcsFloor.
        if (other.getClass() != this.getClass()) {
            return false;
        }

        final WcsFloor that = (WcsFloor) other;

        // The && operators short-circuit, so image bytes are read only when id, name, dimensions
        // and imageName already match.
        return that.id.equals(this.id) && that.name.equals(this.name) && that.length.equals(this.length) && that.width.equals(this.width)
                && that.height.equals(this.height) && that.imageName.equals(this.imageName) && imageResourcesEqual(that.imageResource, this.imageResource)
                && that.building.equals(this.building) && (that.level == this.level);
    }

    /**
     * Opens a fresh stream on each image for every call, and streamEquals closes both. An
     * IOException while reading the sizes or opening the streams counts as unequal. A read failure
     * during the byte comparison escapes as a RuntimeException from streamEquals.
     */
    private boolean imageResourcesEqual(final ImageResource one, final ImageResource another) {
        try {
            return one.getWidth() == another.getWidth() && one.getHeight() == another.getHeight()
                    && one.getImageFormatSuffix().equals(another.getImageFormatSuffix())
                    && streamEquals(one.openInputStream(), another.openInputStream());
        } catch (final IOException e) {
            return false;
        }
    }

    /**
     * Pixels per metre along the image width. For example, a 1000-pixel-wide image of a 20 m wide
     * floor gives 50 pixels per metre.
     */
    public Scale scaleFromWidth() {
        return Scale.pixelsPerMeter(this.imageResource.getWidth() / this.width.toMetres());
    }

    /**
     * Compares two streams byte for byte in 8192-byte blocks and closes both on every exit path.
     * It returns true only for equal length and content, so two empty streams are equal.
     */
    public static boolean streamEquals(final InputStream first, final InputStream second) {
        try {
            final byte[] bytesOfFirst = new byte[8192];
            final byte[] bytesOfSecond = new byte[8192];

            int countFirst, countSecond;
            int readFirst = -1;
            int readSecond = -1;

            do {
                Arrays.fill(bytesOfFirst, (byte) 0);
                Arrays.fill(bytesOfSecond, (byte) 0);

                countFirst = 0;
                // Keeps reading until the block is full, since one read may return fewer bytes.
                // After the loop, readFirst is -1 exactly when the end of the stream was reached
                // before the block filled.
                while ((countFirst < bytesOfFirst.length) && (readFirst = first.read(bytesOfFirst, countFirst, bytesOfFirst.length - countFirst)) >= 0) {
                    countFirst += readFirst;
                }

                countSecond = 0;
                while ((countSecond < bytesOfSecond.length) && (readSecond = second.read(bytesOfSecond, countSecond, bytesOfSecond.length - countSecond)) >= 0) {
                    countSecond += readSecond;
                }

                if (countFirst != countSecond) {
                    return false;
                }

                if (!arrayEquals(bytesOfFirst, bytesOfSecond, countFirst)) {
                    return false;
                }
            } while ((readFirst >= 0) && (readSecond >= 0));

            // The loop ends once either stream reports its end, and the result is true only if
            // both did.
            return (readFirst < 0) && (readSecond < 0);

        } catch (final IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeIgnoringException(first);
            IOUtils.closeIgnoringException(second);
        }
    }

    private static boolean arrayEquals(final byte[] first, final byte[] second, final int count) {
        for (int i = 0; i < count; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

}
