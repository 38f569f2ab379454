/*
 * Blocks input to a StackPane during work by adding a half-transparent rectangle that catches
 * mouse events and, separately, a spinning progress indicator. block/unBlock and
 * show/hideProgressIndicator add or remove these nodes as children of the pane; a StackPane paints
 * later children on top, so they cover whatever is already there. Each add must be matched by its
 * remove before it is called again, because JavaFX rejects the same node twice in one child list.
 * makeVisible and makeInvisible only change the rectangle's style class, leaving its place among
 * the children untouched.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;

public class BlockingProgressIndicator {

    private static final double PROGRESS_INDICATOR_SIZE = 40.;
    public static final String BLOCKING_PROGRESS_INDICATOR_STYLECLASS = "blocking-progress-indicator-rect";
    public static final String BLOCKING_PROGRESS_INDICATOR_HIDDEN_STYLECLASS = "blocking-progress-indicator-rect-hidden";

    private final StackPane paneToBlock;
    private final Rectangle disableRect;
    private final ProgressIndicator progressIndicator;

    public BlockingProgressIndicator(StackPane paneToBlock) {
        this.paneToBlock = paneToBlock;
        this.disableRect = initDisableRect(paneToBlock);
        this.progressIndicator = initProgressIndicator();
    }

    private Rectangle initDisableRect(StackPane paneToBlock) {
        Rectangle rect = new Rectangle();
        // Mouse clicks land on the rectangle instead of on the controls below, which is what
        // actually blocks the pane.
        rect.setMouseTransparent(false);
        rect.setOpacity(0.5);
        rect.setX(0.0);
        rect.setY(0.0);
        // The bindings keep the rectangle covering the whole pane when the pane is resized.
        rect.widthProperty().bind(paneToBlock.widthProperty());
        rect.heightProperty().bind(paneToBlock.heightProperty());
        return rect;
    }

    private ProgressIndicator initProgressIndicator() {
        ProgressIndicator progressIndicator = new ProgressIndicator();
        // A progress of -1 is the indeterminate state, so the indicator spins without showing a
        // percentage.
        progressIndicator.setProgress(-1);
        // Without a max size, the StackPane would stretch the indicator to fill the whole pane.
        progressIndicator.setMaxSize(PROGRESS_INDICATOR_SIZE, PROGRESS_INDICATOR_SIZE);
        progressIndicator.getStyleClass().add("blocking-progress-indicator");
        return progressIndicator;
    }

    public void block() {
        paneToBlock.getChildren().add(disableRect);
    }

    public void unBlock() {
        paneToBlock.getChildren().remove(disableRect);
    }

    public void showProgressIndicator() {
        paneToBlock.getChildren().add(progressIndicator);
    }

    public void hideProgressIndicator() {
        paneToBlock.getChildren().remove(progressIndicator);
    }

    /**
     * Only the style classes change, so the rectangle keeps catching mouse events whether the
     * stylesheet draws it or hides it.
     */
    public void makeVisible() {
        JavaFXStyle.replaceWithStyleClass(disableRect.getStyleClass(), BLOCKING_PROGRESS_INDICATOR_STYLECLASS, BLOCKING_PROGRESS_INDICATOR_HIDDEN_STYLECLASS);
    }

    public void makeInvisible() {
        JavaFXStyle.replaceWithStyleClass(disableRect.getStyleClass(), BLOCKING_PROGRESS_INDICATOR_HIDDEN_STYLECLASS, BLOCKING_PROGRESS_INDICATOR_STYLECLASS);
    }

}
