/*
 * Keeps an Affine equal to a transform recomputed by a callback each time any of the given
 * observables is invalidated, and starts from the callback's first result.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap;

import java.util.concurrent.Callable;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.WeakInvalidationListener;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;

class BoundAffine extends Affine
{
    /**
     * Held strongly so that the weak wrappers registered on the observables stay live as long as
     * this affine is reachable.
     */
    private final InvalidationListener listener;

    BoundAffine(Callable<Transform> update, Observable ... changingProps)
    {
        listener = new InvalidationListener()
        {
            @Override
            public void invalidated(Observable observable)
            {
                try
                {
                    setToTransform(update.call());
                }
                catch (Exception x)
                {
                    // If the callback fails, the affine keeps its previous matrix.
                    x.printStackTrace();
                }
            }
        };
        for (Observable invalidates : changingProps)
        {
            invalidates.addListener(new WeakInvalidationListener(listener));
        }
        // Bootstrap.
        listener.invalidated(null);
    }
}
