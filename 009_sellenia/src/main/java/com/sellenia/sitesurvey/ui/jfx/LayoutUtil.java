/*
 * Static helpers that size JavaFX regions by binding their preferred width and height to other
 * size expressions, and that switch a region's min and max between following its preferred size
 * and the computed default.
 */
package com.sellenia.sitesurvey.ui.jfx;

import javafx.beans.binding.DoubleExpression;
import javafx.scene.layout.Region;

public class LayoutUtil {

    /**
     * Only the preferred-size bindings are released; min and max keep whatever mode they had.
     */
    public static void unbindPaneSize(Region pane) {
        pane.prefWidthProperty().unbind();
        pane.prefHeightProperty().unbind();
    }

    /**
     * Binds the content's preferred size to the pane's actual width and height, so the content
     * follows the pane as it resizes.
     */
    public static void followPaneSize(Region targetPane, Region targetContent) {
        bindPaneSize(targetContent, targetPane.widthProperty(), targetPane.heightProperty());
    }

    public static void bindPaneSize(Region targetPane, DoubleExpression contentWidth, DoubleExpression contentHeight) {
        bindPaneWidth(targetPane, contentWidth);
        bindPaneHeight(targetPane, contentHeight);
    }

    /**
     * A null expression leaves the pane untouched; otherwise min and max are pinned to the
     * preferred width first, so the bound value becomes the actual width.
     */
    public static void bindPaneWidth(Region targetPane, DoubleExpression contentWidth) {
        if (contentWidth != null) {
            usePrefWidth(targetPane);
            targetPane.prefWidthProperty().bind(contentWidth);
        }
    }

    public static void bindPaneHeight(Region targetPane, DoubleExpression contentHeight) {
        if (contentHeight != null) {
            usePrefHeight(targetPane);
            targetPane.prefHeightProperty().bind(contentHeight);
        }
    }

    public static void usePrefSize(Region pane) {
        usePrefWidth(pane);
        usePrefHeight(pane);
    }

    /**
     * Double.NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so both limits follow the
     * preferred width.
     */
    public static void usePrefWidth(Region pane) {
        pane.setMinWidth(Double.NEGATIVE_INFINITY);
        pane.setMaxWidth(Double.NEGATIVE_INFINITY);
    }

    public static void usePrefHeight(Region pane) {
        pane.setMinHeight(Double.NEGATIVE_INFINITY);
        pane.setMaxHeight(Double.NEGATIVE_INFINITY);
    }

    public static void useCalculatedSize(Region pane) {
        useCalculatedWidth(pane);
        useCalculatedHeight(pane);
    }

    public static void useCalculatedWidth(Region pane) {
        pane.setMinWidth(Region.USE_COMPUTED_SIZE);
        pane.setMaxWidth(Region.USE_COMPUTED_SIZE);
    }

    public static void useCalculatedHeight(Region pane) {
        pane.setMinHeight(Region.USE_COMPUTED_SIZE);
        pane.setMaxHeight(Region.USE_COMPUTED_SIZE);
    }

}
