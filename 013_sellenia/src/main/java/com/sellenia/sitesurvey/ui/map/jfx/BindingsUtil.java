/*
 * Keeps JavaFX Affine transforms in step with other values: each factory returns a new Affine that
 * listeners overwrite with a recomputed transform when a source changes. Plain observables notify
 * through invalidation listeners, and Transform sources through TRANSFORM_CHANGED event handlers.
 * The chain variant multiplies several transforms in order, and the inverse binding keeps two
 * affines inverse to each other through a shared flag.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.Observable;
import javafx.event.EventHandler;
import javafx.scene.transform.Affine;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Transform;
import javafx.scene.transform.TransformChangedEvent;

public abstract class BindingsUtil {

	/**
	 * Each source gets its own listener that reruns call and copies the result into affine; if
	 * call throws, affine keeps its previous value and the stack trace is printed.
	 */
	private static void bindAffine(final Affine affine, final Callable<Transform> call, final Observable... sources ) {
		for(Observable source : sources ) {
			source.addListener(callback -> {
				try {
					affine.setToTransform(call.call());
				} catch(Exception e) {
					e.printStackTrace();
				}
			});
		}

	}

	/**
	 * Call is not run here, so the affine stays identity until some source first invalidates.
	 */
	public static Affine createAffineBinding(final Callable<Transform> call, final Observable... sources)
	{
		final Affine affine = new Affine();
		bindAffine(affine, call, sources );
		return affine;
	}

	public static Affine createAffineBinding(final Callable<Transform> call, final Transform source, final Observable... sources)
	{
		final Affine affine = new Affine();
		source.addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, e -> {
		  try {
            affine.setToTransform(call.call());
          } catch (Exception e1) {
            e1.printStackTrace();
          }

			});
		bindAffine(affine, call, sources );
		return affine;
	}

	public static Affine createAffineBindingChain(final Transform ...sources)
	{
		final Affine affine = new Affine();
		// The product is rebuilt from scratch in the given order, because appending matrices does
		// not commute. The result is computed once here and again whenever some source changes.
		final EventHandler<TransformChangedEvent> fn = e -> {
			final Affine aff = new Affine();
			for(Transform t : sources) {
				aff.append(t);
			}
			affine.setToTransform(aff);
		};
		for(Transform t : sources) {
			t.addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, fn);
		}
		// The handler ignores its event argument, so null is enough to compute the first product.
		fn.handle(null);
		return affine;
	}

	public static void bindBidirectionalInversely(final Affine a, final Affine b)
	{
		// Writing b from a fires b's handler, which would write a back; the shared flag turns that
		// nested call into a no-op.
		final AtomicBoolean inProgress = new AtomicBoolean(false);
		a.addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, e -> inverse(a, b, inProgress));
		b.addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, e -> inverse(b, a, inProgress));
	}

	private static void inverse(Affine a, Affine b, final AtomicBoolean inProgress)
	{
		if(!inProgress.getAndSet(true)) {
			try {
				// If a is singular, b keeps whatever value it had.
				b.setToTransform(a.createInverse());
			} catch (NonInvertibleTransformException e) {
			} finally {
				inProgress.set(false);
			}
		}
	}
}
