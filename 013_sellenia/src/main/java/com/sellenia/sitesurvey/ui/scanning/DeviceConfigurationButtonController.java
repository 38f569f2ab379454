/*
 * Supplies a toolbar button that starts device configuration on a primary mouse click and is
 * disabled while a survey recording runs. The constructor builds the button, attaches an HTML
 * tooltip and registers a recording listener. On start and stop the listener swaps the icon,
 * resizes it and toggles the disabled state, with start also dimming the icon to half opacity.
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.device.DeviceConfiguration;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class DeviceConfigurationButtonController {

    /**
     * Both icon fields load the same image; the disabled look comes only from the opacity set when
     * recording starts.
     */
    static final ImageView SETTINGS_ICON =
            IconManager.getIconAsImageView("topbar-icon-settings.png");

    static final ImageView SETTINGS_DISABLED_ICON =
            IconManager.getIconAsImageView("topbar-icon-settings.png");

    /**
     * Applied as both fit width and fit height, so the icon is drawn as a square.
     */
    private static final double TOOLBAR_ICON_SIZE = 16;

    private final DeviceConfiguration deviceConfiguration;

    final Button button;

    public DeviceConfigurationButtonController(DeviceConfiguration deviceConfiguration, SurveyRecorder surveyRecorder) {
        this.deviceConfiguration = deviceConfiguration;
        // Wire the button controller
        this.button = createButton();
        // Set tooltip
        String tooltipText = "<html>" + Messages.getString("ScannerSelectionViewController.TooltipFormat") + "</html>";
        Tooltip tooltip = ToolTipUtil.createHtmlTooltipJfx(tooltipText, Optional.empty());
        button.setTooltip(tooltip);
        // Start listening to the survey recorder state
        surveyRecorder.addSurveyRecordingListener(new SurveyRecordingListener() {
            @Override
            public void recordingStopped() {
                // UI changes are posted to the JavaFX thread, where JavaFX controls must be
                // modified.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    button.setGraphic(SETTINGS_ICON);
                    // The fit is reapplied because the graphic was just swapped for another
                    // ImageView whose size may not be set yet.
                    fitIconSize(button);
                    button.setDisable(false);
                });
            }
            @Override
            public void recordingStarted() {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    button.setGraphic(SETTINGS_DISABLED_ICON);
                    fitIconSize(button);
                    // Dims the disabled icon node itself; the normal icon restored on stop is a
                    // different node and keeps full opacity.
                    setOpacityTo50Percent(button);
                    button.setDisable(true);
                });
            }
        });
    }

    private Button createButton() {
        Button b = new Button();
        b.graphicProperty().unbind();
        b.setGraphic(SETTINGS_ICON);
        fitIconSize(b);
        b.getStyleClass().add("toolbar-button");
        b.setOnMouseClicked((MouseEvent e) -> {
            // Ignores clicks while disabled, and below only the primary mouse button starts
            // configuration.
            if (b.isDisabled()) {
                return;
            }
            if (MouseButton.PRIMARY.equals(e.getButton())) {
                deviceConfiguration.start();
            }
        });
        return b;
    }

    /**
     * Only ImageView graphics are resized; any other graphic is left unchanged.
     */
    void fitIconSize(Button b) {
        Node graphic = b.getGraphic();
        if (graphic instanceof ImageView) {
            ImageView iv = (ImageView) graphic;
            iv.setFitHeight(TOOLBAR_ICON_SIZE);
            iv.setFitWidth(TOOLBAR_ICON_SIZE);
        }
    }

    void setOpacityTo50Percent(Button b) {
        Node graphic = b.getGraphic();
        if (graphic instanceof ImageView) {
            ImageView iv = (ImageView) graphic;
            iv.setOpacity(0.5);
        }
    }

    public Button getButton() {
        return this.button;
    }
}
