/*
 * Presents the mxx entry of a JavaFX Affine as a read-only ScaleTransform, and notifies listeners
 * through scaleChanged whenever that entry changes.
 */
package com.sellenia.sitesurvey.ui.map.coordinatemodel;

import com.sellenia.commons.geometry.transform.ScaleTransform;

import javafx.scene.transform.Affine;

class AffineBackedScaleTransform extends ScaleTransform {

    private final Affine affine;

    AffineBackedScaleTransform(final Affine affine) {
        this.affine = affine;
        this.affine.mxxProperty().addListener((observable, oldValue, newValue) -> scaleChanged());
    }

    public void setScale(final double scale) {
        // The scale is derived from the affine, so it can only change through the affine.
        throw new Error("Scale of AffineBackedScaleTransform cannot be changed directly");
    }

    @Override
    public double getScale() {
        return affine.getMxx();
    }

}
