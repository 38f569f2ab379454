package com.sellenia.sitesurvey.ui.jfx;

import com.sellenia.commons.os.OS;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.MenuBar;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Builds the survey window layout: a border pane whose bottom holds a padded column with a
 * fixed-height top strip above an anchor pane stacking the live grid and the component pane.
 */
public class SiteSurveyLayout {

    public static final double BORDER_PADDING = 10.0;

    /**
     * Fixed height kept free for the menu bar in setMenuBar.
     */
    private static final int MENUBAR_HEIGHT = 25;

    private final BorderPane rootPane;
    private final VBox rootContentBox;
    private final StackPane contentTopPane;
    private final AnchorPane layoutParentPane;
    private final LiveGrid liveGrid;
    private final InspectGrids inspectGrids;
    private final AnchorPane componentParentPane;

    public SiteSurveyLayout() {
        rootPane = new BorderPane();
        JavaFXStyle.applyThemesTo(rootPane);

        // Called before any parent exists, so the listener is in place when the pane is first
        // attached.
        bindRootPaneSizeToParentBounds();

        rootContentBox = new VBox(BORDER_PADDING);
        rootContentBox.setPadding(new Insets(BORDER_PADDING, BORDER_PADDING, BORDER_PADDING, BORDER_PADDING));
        rootPane.setBottom(rootContentBox);

        contentTopPane = new StackPane();
        contentTopPane.setPadding(new Insets(0.0, BORDER_PADDING, 0.0, 0.0));
        rootContentBox.getChildren().add(contentTopPane);

        // Holds the live grid and the component pane on top of each other.
        layoutParentPane = new AnchorPane();
        rootContentBox.getChildren().add(layoutParentPane);

        // Created here but not added to the layout.
        inspectGrids = new InspectGrids();

        // The live grid starts fully transparent.
        liveGrid = new LiveGrid();
        liveGrid.setOpacity(0.0);
        layoutParentPane.getChildren().add(liveGrid);

        // Added last so it lies above the live grid; it only picks events on its children.
        componentParentPane = new AnchorPane();
        componentParentPane.setPickOnBounds(false);
        layoutParentPane.getChildren().add(componentParentPane);

        setupPaneSizeBindings();
    }

    /**
     * Min and max follow the pref size, so the parent's layout bounds alone set the root size. On
     * reparenting, the listener moves from the old parent to the new one, so only one parent
     * drives the size. The size is written at attach time and whenever the parent's bounds
     * change.
     */
    public void bindRootPaneSizeToParentBounds() {
        LayoutUtil.usePrefSize(rootPane);
        ChangeListener<Bounds> listener = (value, oldBounds, newBounds) -> setRootPaneSize(newBounds);
        rootPane.parentProperty().addListener((ChangeListener<Parent>) (observable, oldParent, newParent) -> {
            if (oldParent != null) {
                oldParent.layoutBoundsProperty().removeListener(listener);
            }
            if (newParent != null) {
                newParent.layoutBoundsProperty().addListener(listener);
                setRootPaneSize(newParent.getLayoutBounds());
            }
        });
    }

    private void setRootPaneSize(Bounds bounds) {
        rootPane.setPrefSize(bounds.getWidth(), bounds.getHeight());
    }

    private void setupPaneSizeBindings() {
        LayoutUtil.bindPaneSize(rootContentBox, rootPane.widthProperty(),
                                rootPane.heightProperty());

        // The 20 removed from the width is the 10 left and 10 right padding of the content box.
        contentTopPane.setPrefHeight(40.0);
        LayoutUtil.bindPaneSize(contentTopPane,
                                rootContentBox.widthProperty().subtract(20),
                                null);

        // 70 is the top and bottom padding (10 each), the 40-high top strip and the 10 spacing
        // between the two children. For example, a 700-high content box gives 630.
        LayoutUtil.bindPaneSize(layoutParentPane,
                                rootContentBox.widthProperty().subtract(20),
                                rootContentBox.heightProperty().subtract(70));

        // The grid is 80 shorter than its parent, matching the bottom anchor, so a strip below it
        // holds only the component pane.
        LayoutUtil.bindPaneSize(liveGrid, layoutParentPane.widthProperty(),
                                layoutParentPane.heightProperty().subtract(80));
        AnchorPane.setTopAnchor(liveGrid, 0.0);
        AnchorPane.setRightAnchor(liveGrid, 0.0);
        AnchorPane.setBottomAnchor(liveGrid, 80.0);
        AnchorPane.setLeftAnchor(liveGrid, 0.0);

        LayoutUtil.bindPaneSize(componentParentPane, layoutParentPane.widthProperty(),
                                layoutParentPane.heightProperty());
        AnchorPane.setTopAnchor(componentParentPane, 0.0);
        AnchorPane.setRightAnchor(componentParentPane, 0.0);
        AnchorPane.setBottomAnchor(componentParentPane, 0.0);
        AnchorPane.setLeftAnchor(componentParentPane, 0.0);
    }

    public void setMenuBar(MenuBar menuBar) {
        rootPane.setTop(menuBar);

        // Only on Windows and Linux; elsewhere the content box keeps the full root height.
        if (OS.isWindows() || OS.isLinux()) {
            // The menu bar takes its height from the content box here.
            rootContentBox.prefHeightProperty().unbind();
            rootContentBox.prefHeightProperty().bind(rootPane.heightProperty().subtract(MENUBAR_HEIGHT));
        }
    }

    public BorderPane getRootPane() {
        return rootPane;
    }

    public StackPane getContentTopPane() {
        return contentTopPane;
    }

    public AnchorPane getLayoutParentPane() {
        return layoutParentPane;
    }

    public LiveGrid getLiveGrid() {
        return liveGrid;
    }

    public InspectGrids getInspectGrids() {
        return inspectGrids;
    }

    public AnchorPane getComponentParentPane() {
        return componentParentPane;
    }

}
