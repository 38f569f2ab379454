/*
 * Holds the pan and zoom mapping between view pixels and world coordinates as two Affines linked
 * in the constructor. Every change is made to worldToViewTransform only after passing through a
 * chain of validators; edits made in view-to-world space are inverted first. It also holds the
 * view size, which centred zoom uses and whose change re-runs the validators, plus a rotate whose
 * values are copied in by callers.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.geometry.Dimension2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.transform.Affine;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;

public class MapTransformModel {
    /**
     * One zoom-in step magnifies the view by 1.33 times; one zoom-out step undoes it.
     */
    private static final double ZOOM_STEP = 1.33;

    private final Affine viewToWorldTransform;
    private final Affine worldToViewTransform;
    private final Rotate mapRotate;
    private final ReadOnlyBooleanWrapper isViewportConfirmed =  new ReadOnlyBooleanWrapper();

    private final ReadOnlyObjectWrapper<Dimension2D> viewSize;
    private final List<Function<Affine, Affine>> validators;

    public MapTransformModel() {
        viewToWorldTransform = new Affine();
        worldToViewTransform = new Affine();
        mapRotate = new Rotate();
        viewSize = new ReadOnlyObjectWrapper<>(new Dimension2D(0, 0));
        validators = new ArrayList<>();

        // Only worldToViewTransform is written directly in this class, so viewToWorldTransform
        // changes only through this link.
        BindingsUtil.bindBidirectionalInversely(worldToViewTransform, viewToWorldTransform);
    }

    public Transform getViewToWorldTransform() {
        return viewToWorldTransform;
    }

    public Transform getWorldToViewTransform() {
        return worldToViewTransform;
    }

    /**
     * Appends in view-to-world space, then inverts to world-to-view before validating. If the
     * product cannot be inverted, the product itself is validated and set as it is.
     */
    public void appendViewToWorld(Transform transform) {
        Affine updated = viewToWorldTransform.clone();
        updated.append(transform);
        try {
            updated.invert();
        } catch (NonInvertibleTransformException e) {
            // a non-invertible transform is passed on as it is
        }

        validateAndSetWorldToView(updated);
    }

    public void setViewToWorld(Transform transform) {
        Affine updated = new Affine(transform);
        try {
            updated.invert();
        } catch (NonInvertibleTransformException e) {
            // a non-invertible transform is passed on as it is
        }

        validateAndSetWorldToView(updated);
    }

    public void appendWorldToView(Transform transform) {
        Affine updated = worldToViewTransform.clone();
        updated.append(transform);
        validateAndSetWorldToView(updated);
    }

    public void setWorldToView(Transform transform) {
        validateAndSetWorldToView(new Affine(transform));
    }

    /**
     * Adding or removing a validator re-runs the whole chain on the current transform, so the
     * change takes effect at once.
     */
    public void addWorldToViewValidator(Function<Affine, Affine> validator) {
        validators.add(validator);
        validateAndSetWorldToView(worldToViewTransform.clone());
    }

    public void removeWorldToViewValidator(Function<Affine, Affine> validator) {
        validators.remove(validator);
        validateAndSetWorldToView(worldToViewTransform.clone());
    }

    /**
     * Validators run in the order they were added, each one receiving the previous one's output;
     * with none, the update is set unchanged.
     */
    private void validateAndSetWorldToView(Affine updated) {
        for (Function<Affine, Affine> validator : validators) {
            updated = validator.apply(updated);
        }

        worldToViewTransform.setToTransform(updated);
    }

    public ReadOnlyObjectProperty<Dimension2D> getViewSize() {
        return viewSize.getReadOnlyProperty();
    }

    /**
     * After the size changes, the validators are re-run on the current transform.
     */
    public void setViewSize(Dimension2D viewSize) {
        this.viewSize.set(viewSize);

        validateAndSetWorldToView(worldToViewTransform.clone());
    }

    /**
     * Scaling view-to-world by 1/1.33 about the view centre magnifies the map while keeping the
     * centre pixel fixed.
     */
    public void zoomInOnCenter() {
        appendViewToWorld(new Scale(
            1.0 / ZOOM_STEP,
            1.0 / ZOOM_STEP,
            viewSize.get().getWidth() / 2,
            viewSize.get().getHeight() / 2));
    }

    public void zoomOutFromCenter() {
        appendViewToWorld(new Scale(
            ZOOM_STEP,
            ZOOM_STEP,
            viewSize.get().getWidth() / 2,
            viewSize.get().getHeight() / 2));
    }

    public Rotate getMapRotate() {
        return mapRotate;
    }

    public void ensureWorldRectVisible(Rectangle2D rect) {
    }

    /**
     * Copies the values so the model's own Rotate stays the instance that listeners, such as
     * MapModel's angle listener, are attached to.
     */
    public void setMapRotate(Rotate mapRotate) {
        this.mapRotate.setAngle(mapRotate.getAngle());
        this.mapRotate.setPivotX(mapRotate.getPivotX());
        this.mapRotate.setPivotY(mapRotate.getPivotY());
    }

    public void setViewportConfirmed(boolean confirmed) {
        this.isViewportConfirmed.set(confirmed);
    }

    public BooleanProperty isViewportConfirmedProperty() {
        return this.isViewportConfirmed;
    }
}
