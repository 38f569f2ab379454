/*
 * Maps a point from map coordinates into a thumbnail's pixel space. It shifts the point so the
 * crop corner becomes the origin, then rotates it by the map angle about the viewport center. It
 * then scales the point to fit the thumbnail and, for quarter turns, adds a shift for the swapped
 * viewport sides. The map-based overload only reads crop, viewport, size and angle from the map
 * and passes them on, and the second overload does all the math without any shared state.
 */
package com.sellenia.image;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.survey.model.map.Map;

import javafx.geometry.Point2D;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

public class ThumbnailMapObjectPositioner {
    /**
     * The angle is cast to int, so a fractional angle is truncated toward zero before it is
     * matched against the quarter-turn cases.
     */
    public static Point<Double> calculatePositionInUntransformedCoordinates(final Map map,
                                                                            final Point2D position,
                                                                            final int thumbnailWidth,
                                                                            final int thumbnailHeight) {
        return calculatePositionInUntransformedCoordinates(map.getCropMinX(),
                map.getCropMinY(),
                map.getViewportWidth(),
                map.getViewportHeight(),
                map.getWidth(),
                map.getHeight(),
                (int)map.getAngle(),
                position,
                thumbnailWidth,
                thumbnailHeight);
    }

    /**
     * Transforms {@code position} by the map crop, the map rotation and the thumbnail scale.
     *
     * @param position position to transform
     * @return position in thumbnail coordinates
     */
    public static Point<Double> calculatePositionInUntransformedCoordinates(
            final double cropMinX,
            final double cropMinY,
            final double viewportWidth,
            final double viewportHeight,
            final double width,
            final double height,
            final int originRotation,
            final Point2D position,
            final int thumbnailWidth,
            final int thumbnailHeight) {

        // Use translation such that the crop origin is top left
        Translate translate = new Translate(-cropMinX, -cropMinY);

        // Remember viewport dimensions
        double w = viewportWidth;
        double h = viewportHeight;

        // Thumbnail world scale
        double thumbnailScale = Math.min(thumbnailWidth / viewportWidth, thumbnailHeight / viewportHeight);
        // A uniform scale that fits the whole viewport inside the thumbnail: a 280x112 viewport in
        // a 140x112 thumbnail gives min(0.5, 1.0) = 0.5, so the height fills only 56 of the 112
        // pixels.
        ScaleTransform thumbnailWorldScale = new ScaleTransform(thumbnailScale);

        // Undo map rotation and translate
        switch (originRotation) {
            case -270:
                translate = new Translate(cropMinY, -cropMinX);
                w = viewportHeight;
                h = viewportWidth;
                break;
            case -180:
                translate = new Translate(cropMinX, cropMinY);
                break;
            case -90:
                translate = new Translate(-cropMinY, cropMinX);
                w = viewportHeight;
                h = viewportWidth;
                break;
            // Any other angle, including 0, keeps the plain crop translation and the unswapped
            // viewport, yet the rotation below still uses that angle.
            default:
                break;
        }

        // Center of viewport
        double tcx = translate.getX() + w / 2;
        double tcy = translate.getY() + h / 2;

        // The pivot is the translate offset plus half the (possibly swapped) viewport. With no
        // rotation, a crop at (10, 20) and a 200x100 viewport, it is (90, 30).
        Point2D translatedPosition = translate.transform(position);
        // apply rotation of view around view center
        Point2D rotatedPosition = new Rotate(originRotation, tcx, tcy).transform(translatedPosition);

        // apply scale
        Point<Double> thumbnailWorldScaledPoint = thumbnailWorldScale
                .transform(new Point<>(rotatedPosition.getX(), rotatedPosition.getY()));

        // quarter turns swap the viewport sides, so shift by half their difference
        double offset = 0;
        if (originRotation == -90 || originRotation == -270) {
            // With the 280x112 example, (280 - 112) / 2 * 0.5 = 42 is added to both x and y for
            // -90, and -42 is added for -270.
            offset = (viewportWidth - viewportHeight) / 2 * thumbnailScale;
            if (originRotation == -270) {
                offset *= -1;
            }
        }
        return new Point<>(thumbnailWorldScaledPoint.getX() + offset,
                thumbnailWorldScaledPoint.getY() + offset);
    }
}
