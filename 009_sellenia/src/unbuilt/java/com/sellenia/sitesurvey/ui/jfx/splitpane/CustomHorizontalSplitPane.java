/*
 * A horizontal SplitPane whose divider gets an arrow button that collapses the left side to
 * position 0 and restores it. Positions are given in pixels and stored as fractions of the width.
 * The default position is applied when the width first turns positive, and the minimized threshold
 * is recomputed on every width change. Hide and reveal requests from the HideListViewAction both
 * toggle the first divider. The arrow's style switches between left and right whenever the
 * position crosses the threshold.
 */
package com.sellenia.sitesurvey.ui.jfx.splitpane;

import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.splitpane.HideListViewAction;
import com.sellenia.sitesurvey.ui.splitpane.HideListener;

import javafx.collections.ListChangeListener;
import javafx.event.Event;
import javafx.geometry.Orientation;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.control.SplitPane.Divider;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class CustomHorizontalSplitPane extends SplitPane {

    /**
     * Measured in pixels; setDefaultPosition divides it by the current width.
     */
    private final double defaultPosition;
    private final HideListViewAction hideListViewAction;
    /**
     * Threshold as a fraction of the width; it stays 0.0 until the width is positive.
     */
    private double minimizedThresholdRelative = 0.0;
    /**
     * Fraction saved just before a collapse, restored by the next toggle; 0.0 until the first
     * collapse.
     */
    private double dividerPositionWhenMinimized = 0.0;

    public CustomHorizontalSplitPane(double defaultPosition, double minimizedThreshold, HideListViewAction hideListViewAction) {
        super();
        this.hideListViewAction = hideListViewAction;
        this.defaultPosition = defaultPosition;
        init();
        // Example: a 50 px threshold at width 500 gives 0.1. The default position is applied only
        // when the width rises from zero or less.
        widthProperty().addListener((observable, oldWidth, newWidth) -> {
            if (newWidth.doubleValue() > 0 && !getDividers().isEmpty()) {
                if (oldWidth.doubleValue() <= 0) {
                    setDefaultPosition();
                }
                minimizedThresholdRelative = minimizedThreshold / newWidth.doubleValue();
            }
        });

        configureAction();

    }

    /**
     * Both callbacks toggle, so the current position decides the outcome rather than which
     * callback ran; they read the first divider, so a divider must exist by then.
     */
    private void configureAction() {
        hideListViewAction.setHideListener(new HideListener() {
            @Override
            public void hide() {
                togglePosition(getDividers().get(0));
            }

            @Override
            public void reveal() {
                togglePosition(getDividers().get(0));
            }
        });
    }

    private void init() {
        setOrientation(Orientation.HORIZONTAL);
        // Each added child with the split-pane-divider style class gets the arrow decoration.
        getChildrenUnmodifiable().addListener((ListChangeListener<Node>) c -> {
            while (c.next()) {
                if (c.wasAdded()) {
                    for (Node node : c.getAddedSubList()) {
                        if (node.getStyleClass().contains("split-pane-divider")) {
                            setStyleForDivider(node);
                        }
                    }
                }
            }
        });
    }

    /**
     * Example: a defaultPosition of 200 at width 800 sets the divider to 0.25.
     */
    public void setDefaultPosition() {
        if (getWidth() > 0 && !getDividers().isEmpty()) {
            Divider divider = getDividers().get(0);
            double width = getWidth();
            double position = defaultPosition;
            divider.setPosition(position / width);
        }
    }

    /**
     * This always works on the first divider, whichever divider node was added.
     */
    private void setStyleForDivider(Node node) {
        Divider divider = getDividers().get(0);
        setDefaultPosition();
        if (node != null && node instanceof StackPane) {
            StackPane dividerPane = (StackPane) node;

            AnchorPane anchorPane = new AnchorPane();
            StackPane arrowPane = new StackPane();
            arrowPane.getStyleClass().add("split-pane-divider-arrow-pane");

            Region arrowBackground = new Region();
            arrowBackground.getStyleClass().add("split-pane-divider-arrow-background");
            arrowBackground.setCursor(Cursor.DEFAULT);
            // Consuming the press and the drag keeps the split pane from treating a click on the
            // arrow as a divider drag.
            arrowBackground.setOnMousePressed(event -> {
                togglePosition(divider);
                event.consume();
            });

            arrowBackground.setOnMouseDragged(Event::consume);
            Region arrow = new Region();
            arrow.setMouseTransparent(true);
            arrow.getStyleClass().add("split-pane-divider-arrow");
            arrow.getStyleClass().add("split-pane-divider-arrow-left");

            arrowPane.getChildren().add(arrowBackground);
            arrowPane.getChildren().add(arrow);
            anchorPane.getChildren().add(arrowPane);

            arrowPane.prefHeightProperty().bind(dividerPane.heightProperty());

            dividerPane.getChildren().add(anchorPane);

            // The style changes only when the position crosses the threshold. Example: with a
            // threshold of 0.1, moving from 0.3 to 0.0 switches the arrow to right, and moving
            // back above 0.1 switches it to left.
            divider.positionProperty().addListener((observable, oldValue, newValue) -> {
                if (arrow != null) {
                    if (oldValue.doubleValue() > minimizedThresholdRelative && newValue.doubleValue() <= minimizedThresholdRelative) {
                        UIUtil.replaceStyleClass(arrow, "split-pane-divider-arrow-left", "split-pane-divider-arrow-right");
                    }
                    else if (oldValue.doubleValue() <= minimizedThresholdRelative && newValue.doubleValue() > minimizedThresholdRelative) {
                        UIUtil.replaceStyleClass(arrow, "split-pane-divider-arrow-right", "split-pane-divider-arrow-left");
                    }
                }
            });
        }
    }

    /**
     * Example: with a threshold of 0.1, a toggle at 0.3 saves 0.3 and sets 0.0, and the next
     * toggle (0.0 < 0.1) restores 0.3. Before any collapse, a toggle below the threshold sets 0.0.
     */
    void togglePosition(Divider divider) {
        if (divider.getPosition() < minimizedThresholdRelative) {
            divider.setPosition(dividerPositionWhenMinimized);
        }
        else {
            dividerPositionWhenMinimized = divider.getPosition();
            divider.setPosition(0.0);
        }
    }

}
