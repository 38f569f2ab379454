/*
 * Keeps a scale transform's scale on an ascending ladder of zoom levels and in step with a
 * viewport. Zooming in or out moves to the next level above or below the current scale and can
 * keep the viewport's model-coordinate center fixed. Any explicit zoom turns zoom-to-fit off.
 * While zoom-to-fit is on, changes to the view size or the viewport size recompute the largest
 * scale that fits, clamped to the ends of the ladder. Zoom-to-fit listeners hear only when that
 * mode flips.
 */
package com.sellenia.ui.transform;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ZoomController {

    private static final double DEFAULT_ZOOM = 1.0;

    /**
     * Must be ascending: the step searches and the min/max lookups depend on that order. It
     * contains 1.0, the default zoom.
     */
    public static final List<Double> DEFAULT_ZOOM_LEVELS = Arrays.asList(0.1, 0.2, 0.35, 0.5, 0.75, 0.85, 0.95, 1.0, 1.3, 1.6, 2.0, 3.0, 4.0, 6.0, 8.0, 12.0, 20.0, 36.0, 68.0);

    /**
     * Must be non-empty and ascending, since the first and last entries serve as the minimum and
     * maximum scale. This is an unmodifiable view, so changes the caller makes to its own list
     * still show through.
     */
    private final List<Double> zoomLevels;
    private final ScaleTransform scaleTransform;

    /**
     * Unscaled view size from setViewSize. Both are zero until set, and a zero makes the fit scale
     * fall back to 1.0.
     */
    private int viewWidth, viewHeight;
    private boolean zoomToFitInViewActive;
    private final List<UpdateListener> zoomToFitUpdateListenerList = new ArrayList<>();

    private ViewPort viewPort;

    /**
     * One instance is kept so setViewPort can detach it from the old viewport before attaching it
     * to the new one.
     */
    private final UpdateListener listener;

    private final Logger logger = Logger.getLogger(getClass());

    public ZoomController(ScaleTransform scaleTransform) {
        this(scaleTransform, new SimpleViewPort(), DEFAULT_ZOOM_LEVELS);
    }

    public ZoomController(ScaleTransform scaleTransform, List<Double> zoomLevels) {
        this(scaleTransform, new SimpleViewPort(), zoomLevels);
    }

    public ZoomController(ScaleTransform scaleTransform, ViewPort viewPort) {
        this(scaleTransform, viewPort, DEFAULT_ZOOM_LEVELS);
    }

    public ZoomController(ScaleTransform scaleTransform, ViewPort viewPort, List<Double> zoomLevels) {
        this.zoomLevels = Collections.unmodifiableList(zoomLevels);
        this.scaleTransform = scaleTransform;

        listener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                viewPortSizeUpdated();
            }
        };
        setViewPort(viewPort);
    }

    /**
     * Moves the size listener to the new viewport without recomputing the scale; the viewport must
     * be non-null.
     */
    public void setViewPort(ViewPort viewPort) {
        if (this.viewPort != null) {
            this.viewPort.removeSizeUpdateListener(listener);
        }

        this.viewPort = viewPort;
        this.viewPort.addSizeUpdateListener(listener);

    }

    private void viewPortSizeUpdated() {
        if (isZoomToFitInViewActive()) {
            scaleTransform.setScale(calculateFitScale());
        }
    }

    public void zoomInAt(int x, int y) {
        // The given point becomes the viewport center first, and zoomIn then holds the model point
        // under that center fixed while scaling.
        viewPort.setCenter(new Point((double) x, (double) y));
        zoomIn();
    }

    public void zoomIn() {
        zoomInWhileCentering(true);
    }

    public void zoomInWhileCentering(boolean isViewPortToBeCentered) {
        zoomToScale(calculateScaleForNextZoomIn(), isViewPortToBeCentered);
    }

    public void zoomOutAt(int x, int y) {
        viewPort.setCenter(new Point((double) x, (double) y));
        zoomOut();
    }

    public void zoomOut() {
        zoomOutWhileCentering(true);
    }

    public void zoomOutWhileCentering(boolean isViewPortToBeCentered) {
        double scale = calculateScaleForNextZoomOut();
        // Zooming out below 1.0 is refused once the whole view already fits. Example: an 800x600
        // view in a 1000x800 viewport at scale 1.0 would step to 0.95, so the method returns and
        // the scale stays at 1.0.
        if (isViewTotallyVisibleWithinViewport() && scale < DEFAULT_ZOOM) {
            return;
        }
        zoomToScale(scale, isViewPortToBeCentered);
    }

    public boolean isViewTotallyVisibleWithinViewport() {
        return viewWidth <= viewPort.getWidth() && viewHeight <= viewPort.getHeight();
    }

    public void setViewPortCenterToModelCoordinates(Point<Double> center) {
        viewPort.setCenter(scaleTransform.transform(center));
    }

    public Point<Double> calculateViewPortCenterInModelCoordinates() {
        return viewPort.calculateCenterInModelCoordinates(scaleTransform);
    }

    public void resetZoom() {
        zoomToScale(DEFAULT_ZOOM, true);
    }

    private void zoomToScale(double scale, boolean isViewPortToBeCentered) {
        setZoomToFitActive(false);

        // The center must be captured before setScale, because converting to model coordinates
        // uses the current scale; afterwards the same model point is mapped back at the new scale.
        Point<Double> center = viewPort.calculateCenterInModelCoordinates(scaleTransform);

        scaleTransform.setScale(scale);

        if (isViewPortToBeCentered) {
            setViewPortCenterToModelCoordinates(center);
        }

        logger.debug(String.format("zoomToScale viewSize:%dx%d VS viewPort viewSize:%dx%d VS viewPort size:%dx%d", viewWidth, viewHeight, viewPort.getViewWidth(), viewPort.getViewHeight(), viewPort.getWidth(), viewPort.getHeight()));
        logger.debug(String.format("zoomToScale scale:%s center:%s transform(center):%s", scale, center, scaleTransform.transform(center)));
    }

    /**
     * Enabling applies the fit scale and scrolls to the origin, and disabling leaves the scale as
     * it is. Listeners fire only on a real change, so the repeated false calls from zoomToScale
     * notify only the first time after fit mode was on.
     */
    public void setZoomToFitActive(boolean active) {
        if (active) {
            scaleTransform.setScale(calculateFitScale());
            viewPort.setPosition(0, 0);
        }

        boolean updatedNeeded = zoomToFitInViewActive != active;
        zoomToFitInViewActive = active;
        if (updatedNeeded) {
            for (UpdateListener listener : zoomToFitUpdateListenerList) {
                listener.stateUpdated();
            }
        }
    }

    private double calculateFitScale() {

        // Guards against dividing by zero before the view or viewport has a size.
        if (viewPort.getWidth() == 0 || viewWidth == 0 || viewPort.getHeight() == 0 || viewHeight == 0) {
            return DEFAULT_ZOOM;
        }

        // Example: a 1000x500 viewport and a 2000x2000 view give 0.5 and 0.25. The smaller, 0.25,
        // fits both dimensions and lies within 0.1..68, so it is used.
        final double widthScale = (double) viewPort.getWidth() / viewWidth;
        final double heightScale = (double) viewPort.getHeight() / viewHeight;

        return restrict(Math.min(widthScale, heightScale));
    }

    private double restrict(double scale) {
        if (scale < getMinimumScale()) {
            scale = getMinimumScale();
        }
        else if (getMaximumScale() < scale) {
            scale = getMaximumScale();
        }
        return scale;
    }

    private double getMaximumScale() {
        return zoomLevels.get(zoomLevels.size() - 1);
    }

    private double getMinimumScale() {
        return zoomLevels.get(0);
    }

    private double calculateScaleForNextZoomIn() {
        // Picks the first level strictly above the current scale: 1.0 gives 1.3, a fit scale of
        // 1.1 gives 1.3, and 68 stays at 68.
        for (double zoomLevel : zoomLevels) {
            if (zoomLevel > scaleTransform.getScale()) {
                return zoomLevel;
            }
        }
        return scaleTransform.getScale();
    }

    private double calculateScaleForNextZoomOut() {
        // Scans downward for the first level strictly below the current scale: 0.25 gives 0.2, and
        // 0.1 stays at 0.1.
        for (int i = zoomLevels.size() - 1; i >= 0; i--) {
            double zoomLevel = zoomLevels.get(i);
            if (scaleTransform.getScale() > zoomLevel) {
                return zoomLevel;
            }
        }
        return scaleTransform.getScale();
    }

    /**
     * Stores the unscaled size and refits at once if zoom-to-fit is on.
     */
    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;

        if (isZoomToFitInViewActive()) {
            scaleTransform.setScale(calculateFitScale());
        }
    }

    public boolean isZoomToFitInViewActive() {
        return zoomToFitInViewActive;
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice per change.
     */
    public void addZoomToFitUpdatedListener(UpdateListener listener) {
        zoomToFitUpdateListenerList.add(listener);
    }

    public int getCenteredViewPortX() {
        // The scaled width is truncated to an int before centering.
        return center((int) getScaledViewWidth(), viewPort.getViewWidth());
    }

    private double getScaledViewWidth() {
        return viewWidth * scaleTransform.getScale();
    }

    public int getCenteredViewPortY() {
        return center((int) getScaledViewHeight(), viewPort.getViewHeight());
    }

    private double getScaledViewHeight() {
        return viewHeight * scaleTransform.getScale();
    }

    /**
     * Returns half of any excess of the scaled size over the visible extent, otherwise 0. Example:
     * 1200 against 1000 gives 100.
     */
    private static int center(int size, int extent) {
        if (size > extent) {
            return (size - extent) / 2;
        }
        return 0;
    }

    public int getViewPortX() {
        return viewPort.getX();
    }

    public int getViewPortY() {
        return viewPort.getY();
    }

}
