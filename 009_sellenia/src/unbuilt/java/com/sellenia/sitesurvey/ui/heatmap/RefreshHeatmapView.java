/*
 * Fills the given pane with an auto-refresh switch and a refresh-needed label, replacing what it
 * held. The switch starts from the saved display setting. Each change is applied to the
 * visualization state, triggers a refresh and is saved back. A listener on the visualization state
 * shows the label only while a manual refresh is needed.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ToolTipUtil;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class RefreshHeatmapView {

    private static final String REFRESH_SWITCH_TOOLTIP =
            Messages.getString("RefreshHeatmapView.RefreshTooltip"); //$NON-NLS-1$

    private static final String REFRESH_NEEDED_TEXT =
            Messages.getString("VisualizationRefreshAction.shortDescription"); //$NON-NLS-1$

    private final HeatmapSystem heatmapSystem;
    private final SwitchButton refreshSwitchButton;
    private final Label refreshNeededLabel;

    public RefreshHeatmapView(HBox refreshPane, HeatmapSystem heatmapSystem, CurrentDisplaySettings currentDisplaySettings) {
        this.heatmapSystem = heatmapSystem;

        refreshSwitchButton = new SwitchButton();
        refreshSwitchButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(REFRESH_SWITCH_TOOLTIP, ToolTipUtil.TOOLTIP_WIDTH_300));

        refreshNeededLabel = new Label();

        refreshPane.getChildren().clear();
        refreshPane.getChildren().addAll(refreshSwitchButton, refreshNeededLabel);

        boolean autoRefreshEnabled = currentDisplaySettings.isVisualizationAutoRefresh();
        refreshSwitchButton.setSelected(autoRefreshEnabled);
        // Opacity 0 hides the label's text while the label keeps its place in the layout.
        refreshNeededLabel.setOpacity(autoRefreshEnabled ? 0 : 1);
        heatmapSystem.getVisualizationState().setAlwaysAutoRefresh(autoRefreshEnabled);

        // Computes the state on the calling thread and posts only the opacity change to the JavaFX
        // thread.
        UpdateListener visualRefreshStateListener = () -> {
            final boolean visImageRefreshRequired = isRefreshRequired();

            JavaFXUtil.runLaterInJfxThread(() -> refreshNeededLabel.setOpacity(visImageRefreshRequired ? 1 : 0));
        };
        heatmapSystem.getVisualizationState().addRefreshNeededListener(visualRefreshStateListener);

        ChangeListener<Boolean> listener = (e, o, n) -> {
            Boolean autoRefreshFlag = n;
            // The label is recomputed from the switch's new state before the flag is applied.
            // Turning auto-refresh on queues a refresh, while turning it off refreshes at once so
            // the current view is brought up to date. The flag is saved last.
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                visualRefreshStateListener.stateUpdated();
                heatmapSystem.getVisualizationState().setAlwaysAutoRefresh(autoRefreshFlag);
                if (autoRefreshFlag) {
                    heatmapSystem.refreshLater();
                } else {
                    heatmapSystem.refresh();
                }
                currentDisplaySettings.setVisualizationAutoRefresh(autoRefreshFlag);
            });
        };
        refreshSwitchButton.selectedProperty().addListener(listener);
    }

    /**
     * A refresh is flagged only when auto-refresh is off, a non-empty heatmap type is selected and
     * an active map exists. If any of these fails, the label is hidden.
     */
    private boolean isRefreshRequired() {
        return !refreshSwitchButton.isSelected() && 
                !heatmapSystem.getTypeSelection().getSelectedObject().isEmpty() && 
                !heatmapSystem.getActiveMap().isNull();
    }

    public SwitchButton getSwitch() {
        return refreshSwitchButton;
    }
}
