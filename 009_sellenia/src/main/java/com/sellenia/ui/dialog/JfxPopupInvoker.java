/*
 * Publishes the scene-relative bounds of a JavaFX Region as a read-only property, so a popup can
 * be placed next to it. Once the region is in a scene and a parent window is found, listeners
 * watch that window's width and height, the region's own size and its local-to-parent transform.
 * Each change asks the JavaFX scheduler to run the bounds update under a name unique to this
 * instance, after 200 ms. When the scene changes, the listeners come off the last tracked window,
 * and for a non-null new scene they are attached again later on the JavaFX thread.
 */
package com.sellenia.ui.dialog;

import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.transform.Transform;

/**
 * Implementation of {@link PopupInvoker} for JavaFX.
 */
public class JfxPopupInvoker implements PopupInvoker {

    /**
     * Prefix for scheduler task names; the per-instance counter value is appended, giving names
     * like "JfxPopupInvoker.Reposition.0".
     */
    private static final String TASK_PREFIX = "JfxPopupInvoker.Reposition.";

    /**
     * Shared by all instances so that each invoker gets a distinct task name, counting up from 0.
     */
    private static final AtomicInteger uniqueIdCtr = new AtomicInteger(0);

    private final Region invoker;
    /**
     * Starts as a zero-size rectangle at the origin, so readers see a non-null value before the
     * first update.
     */
    private final ReadOnlyObjectWrapper<Rectangle2D> bounds = new ReadOnlyObjectWrapper<>(new Rectangle2D(0,0,0,0));
    private final Runnable repositionTask;
    private final ChangeListener<Number> sizeListener;
    private final ChangeListener<Transform> locationTransformListener;

    /**
     * Window that the size listeners are attached to; null when nothing is tracked, which is how
     * the scene listener decides whether stopTracking must run.
     */
    private WindowContext lastTrackedParent = null;

    public JfxPopupInvoker(Region invoker) {
        this.invoker = invoker;

        // Keep popup locations up to date when the size of the underlying window changes or the invoker location
        // changes. The listeners only schedule a task under a unique task name, so the position is updated
        // with a short delay.
        final String taskName = TASK_PREFIX + Integer.toString(uniqueIdCtr.getAndIncrement());
        // Kept in a field so both listeners hand the same Runnable to the scheduler.
        repositionTask = () -> updateBounds();
        sizeListener = (observable, oldValue, newValue) -> {
            DefaultUiScheduler.getJfxInstance().schedule(taskName, repositionTask, 200);
        };
        locationTransformListener = (observable, oldValue, newValue) -> {
            DefaultUiScheduler.getJfxInstance().schedule(taskName, repositionTask, 200);
        };

        // Runs last, after the listeners are built, because startTracking may attach them at once.
        trackComponentLocation();
    }

    @Override
    public WindowContext getParent() {
        return WindowContext.getWindowParentForNode(invoker);
    }

    @Override
    public ReadOnlyObjectProperty<Rectangle2D> boundsProperty() {
        return bounds.getReadOnlyProperty();
    }

    private void trackComponentLocation() {
        // Follow scene changes so the parent window is looked up again whenever the scene is set
        invoker.sceneProperty().addListener((ChangeListener<Scene>) (observable, oldScene, newScene) -> {
            // Detaches from the old window first, so a window the region has left no longer
            // triggers repositions.
            if (lastTrackedParent != null) {
                stopTracking();
                lastTrackedParent = null;
            }
            if (newScene != null) {
                // Start tracking later on the JavaFX thread
                Platform.runLater(() -> {
                    startTracking();
                });
            }
        });
        // Covers a region that already has a scene at construction, since the scene listener only
        // fires on later changes.
        if (invoker.getScene() != null) {
            startTracking();
        }
    }

    private void startTracking() {
        lastTrackedParent = WindowContext.getWindowParentForNode(invoker);
        // If no window parent is found, nothing is attached and lastTrackedParent stays null, so a
        // later scene change skips stopTracking.
        if (lastTrackedParent != null) {
            lastTrackedParent.widthProperty().addListener(sizeListener);
            lastTrackedParent.heightProperty().addListener(sizeListener);

            invoker.widthProperty().addListener(sizeListener);
            invoker.heightProperty().addListener(sizeListener);

            // Only this region's transform relative to its own parent is observed, so a move of an
            // ancestor alone does not schedule a reposition.
            invoker.localToParentTransformProperty().addListener(locationTransformListener);

            // Retrieve the location immediately
            JavaFXUtil.runLaterInJfxThread(() -> {
                updateBounds();
            });
        }
    }

    private void stopTracking() {
        // Removes exactly the listeners startTracking added, from the same window it added them
        // to.
        lastTrackedParent.widthProperty().removeListener(sizeListener);
        lastTrackedParent.heightProperty().removeListener(sizeListener);

        invoker.widthProperty().removeListener(sizeListener);
        invoker.heightProperty().removeListener(sizeListener);
        invoker.localToParentTransformProperty().removeListener(locationTransformListener);
    }

    private void updateBounds() {
        // Maps the region's local origin to scene coordinates; for example, a region at layout
        // (30,40) inside a pane at (100,0), with no other transforms, gives (130,40).
        final Point2D p = invoker.localToScene(new Point2D(0, 0));
        // Width and height are the region's current laid-out size, not a transformed size.
        bounds.set(new Rectangle2D(p.getX(), p.getY(), invoker.getWidth(), invoker.getHeight()));
    }
}
