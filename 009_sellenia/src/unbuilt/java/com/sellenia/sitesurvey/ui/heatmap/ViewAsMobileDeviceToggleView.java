/*
 * Puts a single on/off switch into a host row and keeps it in two-way sync with a shared view
 * offset manager, which holds the mobile-device offset flag. Flipping the switch writes the flag
 * to the manager, and changes to the manager's flag are copied back to the switch. The switch is
 * enabled only when the selected adapter and the surveys permit an offset. Each flip is also
 * reported to the analytics hooks.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.support.ReportingHooks;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;

import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

public class ViewAsMobileDeviceToggleView {
    private static final String TOGGLE_TOOLTIP_TEXT = Messages.getString("ViewAsMobileDeviceToggleView.TooltipText");

    private final SwitchButton switchButton;
    private final ViewOffsetManager offsetManager;

    /**
     * Key passed with every analytics call made by this view.
     */
    private final String tool = AnalyticsToolUsage.VIEW_AS_MOBILE.getTypeAsString();

    public ViewAsMobileDeviceToggleView(HBox parent, ReportingHooks analyticsTool, ViewOffsetManager inOffsetManager) {
        offsetManager = inOffsetManager;
        switchButton = new SwitchButton();
        // Any existing children of the host row are removed, so the switch is its only content.
        parent.getChildren().clear();
        parent.getChildren().add(switchButton);
        setupButtonTooltip();
        addListeners();
        // Report the chosen view mode to analytics whenever the switch changes
        switchButton.selectedProperty().addListener((obs, oldVal,newValue) -> {
            String action = newValue ? ActionType.MOBILE.getTypeAsString() : ActionType.MEASURED.getTypeAsString();
            analyticsTool.onWarning(tool);
            analyticsTool.onPair(tool, action);
            analyticsTool.onInfo(tool);
        });
    }

    private void addListeners() {
        switchButton.selectedProperty().addListener((obs, oldVal, newVal) -> offsetToggled(newVal));
        offsetManager.getMobileDeviceOffsetProperty().addListener((obs, oldVal, newVal) -> updateFromOffsetManagerState());
        offsetManager.getSelectedAdapterProperty().addListener((obs, oldVal, newVal) -> JavaFXUtil.runLaterInJfxThread(this::refreshToggleDisabling));
        offsetManager.getSurveysAllowOffsetProperty().addListener((obs, oldVal, newVal) -> JavaFXUtil.runLaterInJfxThread(this::refreshToggleDisabling));
        // The first sync is deferred to the JavaFX thread, like every later change to the switch.
        JavaFXUtil.runLaterInJfxThread(() -> {
            refreshToggleDisabling();
            updateFromOffsetManagerState();
        });
    }

    private void offsetToggled(boolean offset) {
        offsetManager.setMobileDeviceOffset(offset);
    }

    private void refreshToggleDisabling() {
        WlanAdapter selectedAdapter = offsetManager.getSelectedAdapterProperty().get();
        boolean surveysAllowOffset = offsetManager.getSurveysAllowOffsetProperty().get();
        // For example, a raw adapter with surveys allowing offset leaves the switch enabled, while
        // an adapter that is neither keeps it disabled but does not clear its selection.
        boolean useMobileOffsetOrRaw = selectedAdapter.isMobileDeviceOffset() || selectedAdapter.isRaw();
        boolean disabled = !useMobileOffsetOrRaw || !surveysAllowOffset;
        // Forcing the switch off also fires its listeners, so the manager flag is cleared and the
        // change is reported.
        if (!surveysAllowOffset) switchButton.setSelected(false);
        switchButton.setDisable(disabled);
    }

    private void updateFromOffsetManagerState() {
        // Read now, applied later on the JavaFX thread.
        boolean offset = offsetManager.getMobileDeviceOffsetProperty().get();
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The equality check ends the feedback loop between the switch listener and the
            // manager's property listener.
            if (offset != switchButton.isSelected()) switchButton.setSelected(offset);
        });
    }

    private void setupButtonTooltip() {
        Tooltip btnTooltip = ToolTipUtil.createHtmlTooltipJfx(TOGGLE_TOOLTIP_TEXT, ToolTipUtil.TOOLTIP_WIDTH_500);
        switchButton.setTooltip(btnTooltip);
    }

    public SwitchButton getSwitch() {
        return switchButton;
    }

}
