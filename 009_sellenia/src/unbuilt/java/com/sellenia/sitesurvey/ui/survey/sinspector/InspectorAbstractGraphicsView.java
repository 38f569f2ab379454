/*
 * Base for views that paint on a Canvas held in a Pane. Pane size changes resize the canvas.
 * Canvas size, visibility, scene attachment, re-enabling and workspace changes all call update.
 * update checks every precondition for drawing and then hands doUpdate to
 * InspectorUtils.runWhenSuspendCtrIsZero under a per-instance key with a 200 ms interval.
 * Instances are identified by their name plus a global counter.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import java.util.concurrent.atomic.AtomicLong;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.layout.Pane;

public abstract class InspectorAbstractGraphicsView {
    private static final long UPDATE_INTERVAL_MS = 200;
    /**
     * Shared across all views, so every instance gets a different suffix, such as "X-0" and then
     * "X-1" for two views named "X".
     */
    private final static AtomicLong instanceIdCtr = new AtomicLong(0);

    private final Pane pane = new Pane();
    private final Canvas canvas = new Canvas();
    private final InspectorModel model;
    private final String identifier;

    protected final SimpleBooleanProperty enabledProperty = new SimpleBooleanProperty(true);
    private final SimpleBooleanProperty isInSceneProperty = new SimpleBooleanProperty(false);

    /**
     * Defaults to false, so a view redraws only for a non-live model until
     * setIsLiveComponent(true) is called.
     */
    private final SimpleBooleanProperty isLiveComponent = new SimpleBooleanProperty(false);

    public InspectorAbstractGraphicsView(InspectorModel model, String name) {
        this.model = model;
        this.identifier = name + "-" + instanceIdCtr.getAndIncrement();

        // Redraws only on a transition to enabled; disabling just stops later updates from
        // running.
        enabledProperty.addListener((ChangeListener<Boolean>) (bo, oldValue, newValue) -> {
            if (oldValue != newValue && newValue) {
                update();
            }
        });
        this.model.addWorkSpaceChangeListener(() -> {
            if (isCorrectModel()) {
                update();
            }
        });
        getCanvas().widthProperty().addListener((ChangeListener<Number>) (bo, oldValue, newValue) -> update());
        getCanvas().heightProperty().addListener((ChangeListener<Number>) (bo, oldValue, newValue) -> update());
        pane.getChildren().add(canvas);
        // Rounds to whole pixels. A pane width of 300.6 gives a 301-wide canvas, which in turn
        // fires the canvas width listener and an update.
        pane.widthProperty().addListener((ChangeListener<Number>) (bo, oldValue, newValue) -> canvas.setWidth(Math.round(newValue.doubleValue())));
        pane.heightProperty().addListener((ChangeListener<Number>) (bo, oldValue, newValue) -> canvas.setHeight(Math.round(newValue.doubleValue())));
        pane.visibleProperty().addListener((ChangeListener<Boolean>) (bo, oldValue, newValue) -> update());

        isInSceneProperty.addListener((ChangeListener<Boolean>) (bo, oldValue, newValue) -> {
            if (newValue != null) {
                update();
            }
        });

        // Any scene attach or detach triggers an update, but only the attach passes the
        // isInSceneGraph check in update.
        pane.sceneProperty().addListener((ChangeListener<Scene>) (bo, oldValue, newValue) -> isInSceneProperty.set(newValue != null));
    }

    protected abstract void doUpdate();

    public InspectorModel getModel() {
        return model;
    }

    public Pane getPane() {
        return pane;
    }

    protected Canvas getCanvas() {
        return canvas;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Drawing is requested only when the view is enabled, matches the model's live state, has a
     * positive width and height, is visible and is in a scene. For example, a canvas of width 0
     * before layout requests nothing.
     */
    protected final void update() {
        if (enabledProperty.get() && isCorrectModel()) {
            double w = getCanvas().getWidth();
            double h = getCanvas().getHeight();
            if (w > 0 && h > 0 && pane.isVisible() && isInSceneGraph()) {
                InspectorUtils.
                        runWhenSuspendCtrIsZero(
                                getModel(),
                                identifier + ".doUpdate",
                                this::doUpdate,
                                UPDATE_INTERVAL_MS);
            }
        }
    }

    protected boolean isInSceneGraph() {
        return isInSceneProperty.get();
    }

    /**
     * A live view pairs only with a live model and a non-live view only with a non-live model.
     */
    protected boolean isCorrectModel() {
        return model.isLiveModel() == isLiveComponent.get();
    }

    protected void clearCanvas() {
        Canvas cvs = canvas;
        cvs.getGraphicsContext2D().clearRect(0.0D, 0.0D, cvs.getWidth(), cvs.getHeight());
    }

    /**
     * Hash and equality use only the identifier. Because of the counter, two distinct instances
     * never compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        InspectorAbstractGraphicsView other = (InspectorAbstractGraphicsView) obj;
        if (identifier == null) {
            return other.identifier == null;
        } else {
            return identifier.equals(other.identifier);
        }
    }

    public SimpleBooleanProperty enabledProperty() {
        return enabledProperty;
    }

    public void setIsLiveComponent(boolean isLive) {
        isLiveComponent.set(isLive);
    }

    public boolean isLiveComponent() {
        return isLiveComponent.get();
    }

}
