/*
 * Holds paired world-to-view and view-to-world affine matrices, kept as inverses, plus the view
 * size, map rotation and a viewport-confirmed flag. Every change passes through
 * validateAndSetWorldToView, which runs the registered validators in order and then writes both
 * matrices together on the UI thread, waiting until that is done. View-to-world edits are inverted
 * first, so validators always see a world-to-view matrix.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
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

/**
 * Maintains model for one way transforms based affine transform with validation.
 *
 * One way means requirement that either local to screen or screen to local must be
 * yielded by matrix invert from other transform.
 *
 * Validation is performed with list of function where application of the
 * matrix results is accepted as validated new matrix.
 *
 * Validator functions are saved and they are executed again when there is change to model
 * leading to new calculations of transforms.
 *
 * Transform changes are applied in the UI thread.
 *
 */
public class MapTransformModel {

	/**
	 * Factor per zoom step; zooming in multiplies the world-to-view scale by it, so 2.0 becomes
	 * 2.66.
	 */
	private static final double ZOOM_STEP = 1.33;

	private final Affine       viewToWorldTransform   = new Affine();
	private final Affine       worldToViewTransform   = new Affine();
	private final Rotate       mapRotate              = new Rotate();
	
	private final ReadOnlyBooleanWrapper           isViewportConfirmed = new ReadOnlyBooleanWrapper();

	private final ReadOnlyObjectWrapper<Dimension2D>                   viewSize = new ReadOnlyObjectWrapper<>(new Dimension2D(0, 0));
	private final List<Function<Affine, Affine>>              validators             = new ArrayList<>();

	public Transform getViewToWorldTransform() {

		return this.viewToWorldTransform;
	}

	public Transform getWorldToViewTransform() {

		return this.worldToViewTransform;
	}

	public void appendViewToWorld(Transform transform) {

		// Works on a clone so the live matrix changes only through the UI-thread write; the
		// appended result is inverted into world-to-view form for validation.
		Affine appendedAffine = this.viewToWorldTransform.clone();
		appendedAffine.append(transform);

		try {
			appendedAffine.invert();
		} catch (NonInvertibleTransformException e) {
			// Ignore
		}

		validateAndSetWorldToView(appendedAffine);
	}

	public void setViewToWorld(Transform transform) {

		Affine affine = new Affine(transform);
		try {
			affine.invert();
		} catch (NonInvertibleTransformException e) {
			// Ignore
		}
		validateAndSetWorldToView(affine);
	}

	/**
	 * Appends in world-to-view space directly, so no inversion is needed.
	 */
	public void appendWorldToView(Transform transform) {

		Affine appendedAffine = this.worldToViewTransform.clone();
		appendedAffine.append(transform);

		validateAndSetWorldToView(appendedAffine);
	}

	public void setWorldToView(Transform transform) {

		validateAndSetWorldToView(new Affine(transform));
	}

	public void addWorldToViewValidator(Function<Affine, Affine> validator) {

		this.validators.add(validator);
		// Re-runs all validators, the new one included, on a copy of the current matrix so that it
		// takes effect at once.
		validateAndSetWorldToView(
				this.worldToViewTransform.clone());
	}

	public void removeWorldToViewValidator(Function<Affine, Affine> validator) {

		this.validators.remove(validator);
		validateAndSetWorldToView(
				this.worldToViewTransform.clone());
	}

	private void validateAndSetWorldToView(Affine finalAffine) {

		// Validators run in insertion order and each receives the previous output, so a later
		// validator can override an earlier one.
		for (Function<Affine, Affine> validator : this.validators) {
			finalAffine = validator.apply(finalAffine);
		}

		// Copied again so the deferred UI-thread task has its own matrix, which it inverts in
		// place after writing it to worldToViewTransform.
		Affine finalClone = finalAffine.clone();
		JavaFXUtil.runLaterAndWait(
				() -> {
					this.worldToViewTransform.setToTransform(finalClone);
					try {
						finalClone.invert();
					} catch (NonInvertibleTransformException e) {
						// Ignore
					}
					this.viewToWorldTransform.setToTransform(finalClone);

				}, Optional.of(60));
	}

	public ReadOnlyObjectProperty<Dimension2D> getViewSize() {

		return this.viewSize.getReadOnlyProperty();
	}

	public void setViewSize(Dimension2D size) {

		this.viewSize.set(size);
		// Re-runs the validators on the current matrix after the size change.
		validateAndSetWorldToView(this.worldToViewTransform.clone());
	}
	
	public void zoomInOnCenter() {
		
		// Scaling view-to-world by 1/1.33 about the view centre enlarges world-to-view by 1.33 and
		// keeps the centre point fixed.
		appendViewToWorld(new Scale(1/ZOOM_STEP, 1/ZOOM_STEP, 
				this.viewSize.get().getWidth()/2.0, 
				this.viewSize.get().getHeight()/2.0));
	}
	
	public void zoomOutFromCenter() {
		
		appendViewToWorld(new Scale(ZOOM_STEP, ZOOM_STEP, 
				this.viewSize.get().getWidth()/2.0, 
				this.viewSize.get().getHeight()/2.0));
	}
	
	public Rotate getMapRotate() {
		
		return this.mapRotate;
	}

	public void ensureWorldRectVisible(Rectangle2D worldRect) {
	}

	public void setMapRotate(Rotate rotate)
	{
		// Copies the values into the held Rotate instead of replacing it, so holders of the
		// instance from getMapRotate see the change.
		this.mapRotate.setAngle(rotate.getAngle());
		this.mapRotate.setPivotX(rotate.getPivotX());
		this.mapRotate.setPivotY(rotate.getPivotY());
	}
	
	public void setViewportConfirmed(boolean isConfirmed) {
		
		this.isViewportConfirmed.set(isConfirmed);
	}
	
	public BooleanProperty isViewportConfirmedProperty() {
		
		return this.isViewportConfirmed;
	}

}
