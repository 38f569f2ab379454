/*
 * Keeps two pairs of JavaFX affines in step: the world-to-view and view-to-world transforms held
 * by an AwtMapTransform, and those held by a MapTransformModel. A change to any of the four is
 * cloned into lastWorldToView or lastViewToWorld under this object's lock, and the opposite
 * direction is rebuilt as its inverse. A copy of the pair is then queued to both the JavaFX thread
 * and the AWT thread. The pending flags merge a burst of changes into one queued copy per thread,
 * and each copy writes whatever pair is latest when it runs. Writing the copy fires the same
 * change handlers again, and the equality check turns those echoes into no-ops, so they do not
 * loop.
 */
package com.sellenia.sitesurvey.ui.map.coordinatemodel;

import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import javafx.scene.transform.Affine;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.TransformChangedEvent;

/*
    This is a wrapper that links the awtMapTransform with its JfxMapTransform counterpart
    It listens for any changes in transforms in one object and relays that to the other
 */
public class DuplicateTransforms {

    private AwtMapTransform awtMapTransform;
    private MapTransformModel mapTransformModel;
    /**
     * Latest agreed pair, guarded by this object's monitor. Null only until the constructor seeds
     * it.
     */
    Affine lastWorldToView = null;
    Affine lastViewToWorld = null;
    /**
     * True while an update task for that thread is queued but has not yet taken its snapshot.
     */
    boolean jfxPending = false;
    boolean awtPending = false;

    public DuplicateTransforms(AwtMapTransform awtMapTransform, MapTransformModel mapTransformModel) {
        this.awtMapTransform = awtMapTransform;
        this.mapTransformModel = mapTransformModel;

        // Seeds the shared state from the JavaFX side. Because the state starts as null, this
        // always queues an initial copy to both sides.
        setWorldToView((Affine) mapTransformModel.getWorldToViewTransform());
        // Handlers on all four affines funnel into the two setters. Whichever side changes, and in
        // whichever direction, the result lands in the same shared pair.
        mapTransformModel.getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> setWorldToView((Affine) mapTransformModel.getWorldToViewTransform()));
        mapTransformModel.getViewToWorldTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> setViewToWorld((Affine) mapTransformModel.getViewToWorldTransform()));
        awtMapTransform.getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> setWorldToView((Affine) awtMapTransform.getWorldToViewTransform()));
        awtMapTransform.getViewToWorldTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> setViewToWorld((Affine) awtMapTransform.getViewToWorldTransform()));
    }

    private void setWorldToView(Affine newVal) {
        boolean jfxThread = false, awtThread = false;
        synchronized (this) {
            // Cloning stores a snapshot, so later changes to the source affine do not alter the
            // stored state before the comparison.
            Affine a = newVal.clone();
            // eq is false when the stored value is null, so the first call always stores. An echo
            // of a value just written out compares equal and stops here.
            if (!eq(lastWorldToView, a)) {
                lastWorldToView = a;
                try {
                    lastViewToWorld = lastWorldToView.createInverse();
                } catch (NonInvertibleTransformException exc) {
                    // A singular matrix has no inverse, so both directions fall back to the
                    // identity instead of keeping a mismatched pair.
                    lastViewToWorld = lastWorldToView = new Affine();
                }
                // only schedule an update if none is already queued for that thread
                jfxThread = !jfxPending;
                awtThread = !awtPending;
                jfxPending = true;
                awtPending = true;
            }
        }
        // Scheduling happens outside the lock, so the queued tasks never run while this monitor is
        // held by the scheduling thread.
        if (jfxThread) {
            JavaFXUtil.runLaterInJfxThread(() -> updateMapTransformModel());
        }
        if (awtThread) {
            SwingUtilitiesSellenia.runInAwtThread(() -> updateAwtMapTransform());
        }
    }
    private void setViewToWorld(Affine newVal) {
        boolean jfxThread = false, awtThread = false;
        synchronized (this) {
            Affine a = newVal.clone();
            if (!eq(lastViewToWorld, a)) {
                lastViewToWorld = a;
                try {
                    lastWorldToView = lastViewToWorld.createInverse();
                } catch (NonInvertibleTransformException exc) {
                    lastWorldToView = lastViewToWorld = new Affine();
                }
                jfxThread = !jfxPending;
                awtThread = !awtPending;
                jfxPending = true;
                awtPending = true;
            }
        }
        if (jfxThread) {
            JavaFXUtil.runLaterInJfxThread(() -> updateMapTransformModel());
        }
        if (awtThread) {
            SwingUtilitiesSellenia.runInAwtThread(() -> updateAwtMapTransform());
        }
    }

    /**
     * Runs on the JavaFX thread and writes the latest pair into the model's affines.
     */
    private void updateMapTransformModel() {
        Affine a, b;
        synchronized (this) {
            // The flag is cleared before reading, so a change stored after this point queues a
            // fresh copy instead of being lost.
            jfxPending = false;
            a = lastWorldToView;
            b = lastViewToWorld;
        }
        ((Affine) mapTransformModel.getWorldToViewTransform()).setToTransform(a);
        ((Affine) mapTransformModel.getViewToWorldTransform()).setToTransform(b);
    }

    private void updateAwtMapTransform() {
        Affine a, b;
        synchronized (this) {
            awtPending = false;
            a = lastWorldToView;
            b = lastViewToWorld;
        }
        ((Affine) awtMapTransform.getWorldToViewTransform()).setToTransform(a);
        ((Affine) awtMapTransform.getViewToWorldTransform()).setToTransform(b);
    }

    /**
     * Exact double comparison of all twelve entries. A null on either side counts as unequal.
     */
    private static boolean eq(Affine a, Affine b) {
        return a != null && b != null &&
                a.getMxx() == b.getMxx() && a.getMxy() == b.getMxy() && a.getMxz() == b.getMxz() &&
                a.getMyx() == b.getMyx() && a.getMyy() == b.getMyy() && a.getMyz() == b.getMyz() &&
                a.getMzx() == b.getMzx() && a.getMzy() == b.getMzy() && a.getMzz() == b.getMzz() &&
                a.getTx() == b.getTx() && a.getTy() == b.getTy() && a.getTz() == b.getTz();
    }
}
