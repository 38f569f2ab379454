/*
 * Builds the record toggle for the GPS tool's options and keeps it in sync. Pressing it starts or
 * stops the GPS survey and switches the label between its on and off titles. Two listeners
 * unselect it when recording ends: one on the GPS survey controller, and one on the survey
 * recorder, which also restores the off label and re-enables the button on the JavaFX thread.
 * getNode lays out the button next to any GPS status nodes.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.survey.application.ui.gps.GpsStatusView;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

public class SurveyToolOptionsController {

    /**
     * A single button instance is shared by every node getNode returns. A JavaFX node has only one
     * parent, so only the most recently built HBox actually shows it.
     */
    final ToggleButton recordButton;
    private final GpsSurveyController gpsSurveyController;
    private final SurveyRecorder surveyRecorder;
    private final Optional<GpsStatusView> gpsStatusView;

    public SurveyToolOptionsController(GpsSurveyController gpsSurveyController, SurveyRecorder surveyRecorder,
            ActiveSurveyRouteMode activeSurveyRouteMode, Optional<GpsStatusView> gpsStatusView) {
        this.gpsSurveyController = gpsSurveyController;
        this.surveyRecorder = surveyRecorder;
        this.gpsStatusView = gpsStatusView;
        recordButton = new ToggleButton(Messages.getString("SurveyToolOptionsController.GpsRecordButtonTitleOff"));
        recordButton.setOnAction(createRecordEventHandler());
        recordButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(
                Messages.getString("SurveyToolOptionsController.GpsRecordButtonTooltip"), Optional.empty()));

        // This listener only unselects the button and leaves its label unchanged. The recorder
        // listener below also resets the text.
        this.gpsSurveyController.addRecordingStoppedListener(() -> {
            recordButton.setSelected(false);
        });

        this.surveyRecorder.addSurveyRecordingListener(new SurveyRecordingListener() {

            @Override
            public void recordingStopped() {
                // The button changes are posted to the JavaFX application thread, where JavaFX
                // controls must be updated.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    recordButton.setSelected(false);
                    recordButton.setText(Messages.getString("SurveyToolOptionsController.GpsRecordButtonTitleOff"));
                    recordButton.setDisable(false);
                });
            }

            @Override
            public void recordingStarted() {

            }
        });

        this.surveyRecorder.addRecordingBuilderListener(new BaseRecordingBuilderListener() {

            public void recordingStopped() {
            }
        });
    }

    private EventHandler<ActionEvent> createRecordEventHandler() {
        return (ActionEvent event) -> {
            // The handler runs after the toggle has flipped, so isSelected gives the new state:
            // selected means start and unselected means stop.
            if (recordButton.isSelected()) {
                recordButton.setText(Messages.getString("SurveyToolOptionsController.GpsRecordButtonTitleOn"));
                gpsSurveyController.startGpsSurvey();
            } else {
                recordButton.setText(Messages.getString("SurveyToolOptionsController.GpsRecordButtonTitleOff"));
                gpsSurveyController.stopGpsSurvey();
            }
        };
    }

    public Node getNode() {
        // Without a GPS status view, only the record button is shown.
        List<Node> gpsNodes = gpsStatusView.isPresent() ? gpsStatusView.get().getNodes() : Collections.emptyList();
        // Children are spaced 10 apart, and the record button always comes first.
        HBox hbox = new HBox(10.0);
        hbox.setAlignment(Pos.CENTER);
        hbox.getChildren().add(recordButton);
        hbox.getChildren().addAll(gpsNodes);
        return hbox;
    }

    public Optional<GpsStatusView> getGpsStatusView() {
        // Returns the same Optional given to the constructor. The GPS tool checks it on activate
        // to decide whether to start GPS.
        return gpsStatusView;
    }

}
