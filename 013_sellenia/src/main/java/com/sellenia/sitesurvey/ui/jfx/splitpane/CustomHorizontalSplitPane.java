/*
 * A horizontal split pane whose first divider can be collapsed to the far left and restored,
 * either by clicking an arrow button added to the divider or through a HideListViewAction's hide
 * and reveal callbacks. Pixel settings are converted into the divider's 0–1 position scale from
 * the current width. The collapse paths share the saved position in dividerPositionWhenMinimized,
 * and a position listener flips the arrow style when the divider crosses the minimized threshold.
 */
package com.sellenia.sitesurvey.ui.jfx.splitpane;

import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.splitpane.HideListViewAction;
import com.sellenia.sitesurvey.ui.splitpane.HideListener;

import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.geometry.Orientation;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class CustomHorizontalSplitPane extends SplitPane {

    /**
     * Default divider offset in pixels, turned into a fraction of the width when applied.
     */
    private final double defaultPosition;
    private final HideListViewAction hideListViewAction;
    /**
     * Minimized threshold as a fraction of the width, recomputed on every resize. For example, 40
     * px at width 800 gives 0.05.
     */
    private double minimizedThresholdRelative = 0;
    /**
     * Position saved before collapsing and restored afterwards. It starts at 0, so restoring
     * before any collapse leaves the divider at 0.
     */
    private double dividerPositionWhenMinimized = 0;

    public CustomHorizontalSplitPane(double defaultPosition, final double minimizedThresholdAbsolute, HideListViewAction hideListViewAction) {
        this.hideListViewAction = hideListViewAction;
        this.defaultPosition = defaultPosition;
        init();

        widthProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.doubleValue() > 0 && !getDividers().isEmpty()) {
                // Width going from 0 to positive is the first time a pixel offset can be turned
                // into a fraction, so the default is applied here.
                if (oldValue.doubleValue() <= 0) {
                    setDefaultPosition();
                }
                minimizedThresholdRelative = minimizedThresholdAbsolute / newValue.doubleValue();
            }
        });

        configureAction();
    }

    private void configureAction() {
        hideListViewAction.setHideListener(new HideListener() {
            @Override
            public void hide() {
                // The current position is saved before collapsing to 0, so reveal can return to
                // it.
                dividerPositionWhenMinimized = CustomHorizontalSplitPane.this.getDividers().get(0).getPosition();
                CustomHorizontalSplitPane.this.getDividers().get(0).setPosition(0.0);
            }

            @Override
            public void reveal() {
                CustomHorizontalSplitPane.this.getDividers().get(0).setPosition(dividerPositionWhenMinimized);
            }
        });
    }

    private void init() {
        setOrientation(Orientation.HORIZONTAL);

        getChildrenUnmodifiable().addListener((ListChangeListener<Node>) c -> {
            while (c.next()) {
                if (c.wasAdded()) {
                    for (Node node : c.getAddedSubList()) {
                        // Each added node carrying the divider style class gets the arrow button.
                        if (node.getStyleClass().contains("split-pane-divider")) {
                            setStyleForDivider(node);
                        }
                    }
                }
            }
        });
    }

    public void setDefaultPosition() {
        if (getWidth() > 0 && !getDividers().isEmpty()) {
            Divider divider = getDividers().get(0);
            double width = getWidth();
            // Converts pixels to a fraction. For example, 300 px at width 1200 gives 0.25.
            divider.setPosition(defaultPosition / width);
        }
    }

    private void setStyleForDivider(Node node) {
        Divider divider = getDividers().get(0);
        setDefaultPosition();

        final StackPane stackPane;
        if (node != null && node instanceof StackPane) {
            stackPane = (StackPane) node;
        } else {
            return;
        }

        final AnchorPane anchorPane = new AnchorPane();
        final StackPane arrowStackPane = new StackPane();
        arrowStackPane.getStyleClass().add("split-pane-divider-arrow-pane");
        final Region background = new Region();
        background.getStyleClass().add("split-pane-divider-arrow-background");
        background.setCursor(Cursor.DEFAULT);

        // The event is consumed so the click toggles the divider instead of reaching the divider
        // handle beneath.
        background.setOnMousePressed(event -> {
            togglePosition(divider);
            event.consume();
        });
        background.setOnMouseDragged(event -> {
            // Consuming drags keeps a press on the button from also moving the divider.
            event.consume();
        });

        final Region arrow = new Region();
        // The arrow ignores the mouse so clicks fall through to the background region that handles
        // them.
        arrow.setMouseTransparent(true);
        arrow.getStyleClass().add("split-pane-divider-arrow");
        arrow.getStyleClass().add("split-pane-divider-arrow-left"); // initial

        arrowStackPane.getChildren().add(background);
        arrowStackPane.getChildren().add(arrow);
        anchorPane.getChildren().add(arrowStackPane);
        arrowStackPane.prefHeightProperty().bind(stackPane.heightProperty());
        stackPane.getChildren().add(anchorPane);

        divider.positionProperty().addListener((observable, oldValue, newValue) -> {
            if (arrow != null) {
                // The arrow style changes only when the position crosses the threshold, not on
                // every move.
                if (oldValue.doubleValue() > minimizedThresholdRelative && newValue.doubleValue() <= minimizedThresholdRelative) {
                    // change arrow to right direction
                    UIUtil.replaceStyleClass(arrow, "split-pane-divider-arrow-left", "split-pane-divider-arrow-right");
                } else if (oldValue.doubleValue() <= minimizedThresholdRelative && newValue.doubleValue() > minimizedThresholdRelative) {
                    // change arrow to left direction
                    UIUtil.replaceStyleClass(arrow, "split-pane-divider-arrow-right", "split-pane-divider-arrow-left");
                }
            }
        });
    }

    void togglePosition(Divider divider) {
        // Below the threshold counts as collapsed, so the saved position is restored. Otherwise
        // the current position is saved and the divider goes to 0.
        if (divider.getPosition() < minimizedThresholdRelative) {
            divider.setPosition(dividerPositionWhenMinimized);
        } else {
            dividerPositionWhenMinimized = divider.getPosition();
            divider.setPosition(0);
        }
    }

}
