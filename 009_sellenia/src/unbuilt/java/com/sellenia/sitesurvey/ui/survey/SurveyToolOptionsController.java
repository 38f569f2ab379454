/*
 * Provides a record toggle button for the survey tool options. Clicking the button switches its
 * label between the on and off texts to match its selected state. A recorder listener registered
 * in the constructor sets the button back to unselected, off and enabled whenever recording stops.
 * getNode wraps the button in a centred row for layout.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

public class SurveyToolOptionsController {

    /**
     * Package-private, so other classes in this package can reach the toggle directly.
     */
    final ToggleButton recordButton;
    private final SurveyRecorder surveyRecorder;

    public SurveyToolOptionsController(SurveyRecorder surveyRecorder) {
        this.surveyRecorder = surveyRecorder;
        recordButton = new ToggleButton(Messages.getString("SurveyToolOptionsController.GpsRecordButtonTitleOff"));
        recordButton.setOnAction(createRecordEventHandler());
        recordButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SurveyToolOptionsController.GpsRecordButtonTooltip"), Optional.empty()));
        this.surveyRecorder.addSurveyRecordingListener(new SurveyRecordingListener() {
            @Override
            public void recordingStarted() {
            }

            @Override
            public void recordingStopped() {
                // Moves the button changes onto the JavaFX thread, where JavaFX controls must be
                // changed, whatever thread the recorder calls back on.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    recordButton.setSelected(false);
                    recordButton.setText(Messages.getString("SurveyToolOptionsController.GpsRecordButtonTitleOff"));
                    recordButton.setDisable(false);
                });
            }

            @Override
            public void surveySaved() {
            }
        });
        this.surveyRecorder.addRecordingBuilderListener(new BaseRecordingBuilderListener() {
            public void recordingStopped() {
            }
        });
    }

    private EventHandler<ActionEvent> createRecordEventHandler() {
        return new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if(recordButton.isSelected()) {
                    recordButton.setText(Messages.getString("SurveyToolOptionsController.GpsRecordButtonTitleOn"));
                } else {
                    recordButton.setText(Messages.getString("SurveyToolOptionsController.GpsRecordButtonTitleOff"));
                }
            }
        };
    }

    /**
     * Builds a new HBox around the same button on every call. A JavaFX node has one parent, so a
     * second call moves the button out of the earlier box.
     */
    public Node getNode() {
        final HBox node = new HBox(10);
        node.setAlignment(Pos.CENTER);
        node.getChildren().add(recordButton);
        return node;
    }
}
