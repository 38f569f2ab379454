/*
 * Builds the heatmap refresh toggle; selected means automatic refresh is on, and that state is
 * kept in step with the heatmap system's visualization state and the stored display settings. Two
 * toggle buttons are stacked. When a refresh is needed while auto-refresh is off, the top button
 * fades to low opacity and the refresh-needed button beneath shows through. The fade transition is
 * built later on the JavaFX thread and is shared by the refresh-needed listener, the mouse
 * handlers and the selection listener.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ToolTipUtil;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class RefreshHeatmapView {

    private static final Image REFRESH_ICON = IconManager.getIconAsJfxImage("refresh-48x48.png");
    private static final Image REFRESH_ICON_WHITE = IconManager.getIconAsJfxImage("refresh-48x48-white.png");
    /**
     * Icons are scaled down to 15 by 15.
     */
    private static final double FIT_WIDTH = 15.0d;
    private static final double FIT_HEIGHT = 15.0d;
    /**
     * The top button fades from full opacity to 0.2 over 1.5 seconds and plays once.
     */
    private static final double FADE_DURATION_MS = 1500d;

    private final HeatmapSystem heatmapSystem;
    private final ToggleButton refreshButton;
    private final HBox component;
    /**
     * Not final because it is created inside a runLater block on the JavaFX thread.
     */
    private FadeTransition refreshFadeTransition;

    public RefreshHeatmapView(final HeatmapSystem heatmapSystem, final CurrentDisplaySettings settings) {
        this.heatmapSystem = heatmapSystem;
        final ImageView refreshIconView = new ImageView(REFRESH_ICON);
        setupRefreshIconView(refreshIconView);

        // Each use gets its own ImageView because a JavaFX node can have only one parent, and
        // these icons are shown in different buttons at the same time.
        final ImageView refreshNeededIconView = new ImageView(REFRESH_ICON);
        setupRefreshIconView(refreshNeededIconView);

        final ImageView whiteRefreshIconView = new ImageView(REFRESH_ICON_WHITE);
        setupRefreshIconView(whiteRefreshIconView);

        refreshButton = new ToggleButton("", refreshIconView);
        refreshButton.getStyleClass().add("heatmap-toggle-button");
        refreshButton.setStyle("-fx-background-radius: 3 3 3 3");
        refreshButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("RefreshHeatmapView.RefreshTooltip"),
                ToolTipUtil.TOOLTIP_WIDTH_300));

        final ToggleButton refreshFadeButton = new ToggleButton("", refreshNeededIconView);
        refreshFadeButton.getStyleClass().add("heatmap-refresh-needed");
        refreshFadeButton.setStyle("-fx-background-radius: 3 3 3 3");
        final Pane stack = new StackPane();
        // Stack order puts refreshFadeButton beneath refreshButton, so it shows only as the top
        // button fades.
        stack.getChildren().addAll(refreshFadeButton, refreshButton);

        component = new HBox();
        component.getChildren().add(stack);

        // The initial selection is set before the selection listener is attached, so it neither
        // triggers a refresh nor rewrites the setting.
        refreshButton.setSelected(settings.isVisualizationAutoRefresh());

        if (refreshButton.isSelected()) {
            refreshButton.setGraphic(whiteRefreshIconView);
        }

        // Aligns the heatmap system with the stored setting at start-up, because the selection
        // listener that normally does this is not yet attached.
        heatmapSystem.getVisualizationState().setAlwaysAutoRefresh(settings.isVisualizationAutoRefresh());

        JavaFXUtil.runLaterInJfxThread(() -> {
            refreshFadeTransition = new FadeTransition();
            refreshFadeTransition.setNode(refreshButton);
            refreshFadeTransition.setDuration(new Duration(FADE_DURATION_MS));
            refreshFadeTransition.setFromValue(1.0d);
            refreshFadeTransition.setToValue(0.2d);
            refreshFadeTransition.setCycleCount(1);
        });
        // Entering or leaving the button reapplies the faded opacity once the fade has run.
        refreshButton.setOnMouseExited(event -> ensureRefreshFades());
        refreshButton.setOnMouseEntered(event -> ensureRefreshFades());
        final UpdateListener refreshNeededChangedListener = () -> {
            // The check runs on the thread that fires the listener; only play is deferred to the
            // JavaFX thread.
            if (isRefreshFadeNeeded()) {
                JavaFXUtil.runLaterInJfxThread(() -> refreshFadeTransition.play());
            }
        };
        heatmapSystem.getVisualizationState().addRefreshNeededListener(refreshNeededChangedListener);

        final ChangeListener<Boolean> selectionListener = (observable, oldValue, newValue) -> {
            final Boolean selected = newValue;

            if (selected) {
                // Stopping and rewinding to zero lets isRefreshFadeNeeded start the fade again
                // later. The inline opacity of 1 replaces any 0.2 set by ensureRefreshFades.
                refreshFadeTransition.stop();
                refreshFadeTransition.jumpTo(Duration.ZERO);
                refreshButton.setStyle("-fx-opacity: 1");
                refreshButton.setGraphic(whiteRefreshIconView);
            } else {
                refreshButton.setGraphic(refreshIconView);
            }
            // Heatmap and settings updates run on the AWT thread. Turning auto-refresh on also
            // triggers an immediate refresh.
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                heatmapSystem.getVisualizationState().setAlwaysAutoRefresh(selected);
                if (selected) {
                    heatmapSystem.refresh(selected);
                }
                settings.setVisualizationAutoRefresh(selected);
            });
        };
        refreshButton.selectedProperty().addListener(selectionListener);

    }

    /**
     * A fade starts only when auto-refresh is off, the fade sits at time zero, a heatmap type is
     * selected and a real map is active.
     */
    private boolean isRefreshFadeNeeded() {
        return !refreshButton.isSelected() && Duration.ZERO.equals(refreshFadeTransition.getCurrentTime())
                && !heatmapSystem.getTypeSelection().getSelectedObject().isEmpty()
                && !heatmapSystem.getActiveMap().isNull();
    }

    /**
     * While auto-refresh is off, pins opacity at 0.2 with an inline style once the fade has moved
     * past time zero.
     */
    private void ensureRefreshFades() {
        if (!refreshButton.isSelected()) {
            final Duration currentTime = refreshFadeTransition.getCurrentTime();
            if (!Duration.ZERO.equals(currentTime)) {
                refreshButton.setStyle("-fx-opacity: 0.2");
            }
        }
    }

    public HBox getComponent() {
        return component;
    }

    private void setupRefreshIconView(ImageView view) {
        view.setFitWidth(FIT_WIDTH);
        view.setFitHeight(FIT_HEIGHT);
        view.setSmooth(true);
    }

}
