/*
 * Builds a settings button that forwards primary-button clicks to a supplied consumer and ties its
 * enabled state to a SurveyRecorder. The button is disabled when recording starts and re-enabled
 * when it stops, so configuration cannot be invoked during a recording. Callers place the button
 * obtained from getButton().
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class DeviceConfigurationButtonController {
    private final Consumer<MouseEvent> configurationInvokerClickedConsumer;

    final Button button;

    /**
     * Resolved once when the class is initialized, so it reflects the locale active at that
     * moment.
     */
    public static final String SETTINGS_TEXT = Messages.getString("AccessPointEditView.Settings");

    public DeviceConfigurationButtonController(Consumer<MouseEvent> configurationInvokerClickedConsumer, SurveyRecorder recorder) {
        this.configurationInvokerClickedConsumer = configurationInvokerClickedConsumer;
        button = createButton();
        // Clicks reach configureClicked, which filters them before calling the consumer.
        button.setOnMouseClicked(this::configureClicked);
        Tooltip tooltip =
                ToolTipUtil.createHtmlTooltipJfx("<html>" + Messages.getString("ScannerSelectionViewController.TooltipFormat") + "</html>", Optional.empty());
        button.setTooltip(tooltip);
        // The listener captures button, so it must be registered after createButton; surveySaved
        // leaves the button state unchanged.
        recorder.addSurveyRecordingListener(new SurveyRecordingListener() {
            @Override
            public void recordingStopped() {
                button.setDisable(false);
            }

            @Override
            public void surveySaved() {

            }

            @Override
            public void recordingStarted() {
                button.setDisable(true);
            }
        });
    }

    public void configureClicked(MouseEvent event) {
        // The disabled check repeats the recording guard, and only the primary button counts; a
        // right or middle click on an enabled button does nothing.
        if (!button.isDisabled() && MouseButton.PRIMARY.equals(event.getButton())) {
            this.configurationInvokerClickedConsumer.accept(event);
        }
    }

    private Button createButton() {
        Button b = new Button();
        b.setText(SETTINGS_TEXT);
        // Insets are top, right, bottom, left: 5 px above and below and 10 px at the sides.
        b.setPadding(new Insets(5, 10, 5, 10));
        JavaFXStyle.replaceWithStyleClass(b.getStyleClass(), "link-default", "button");
        return b;
    }

    public Button getButton() {
        return button;
    }
}
