/*
 * Builds a panel that swaps between a centred two-line hint, shown while not recording, and a stop
 * button, shown while recording. setRecording(boolean) replaces the single child to switch between
 * them, and the constructor starts in the hint state. The button shows an icon plus the stop and
 * Esc labels and calls the handler passed in.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

class SurveyStopButton extends StackPane {

    private final Pane info;
    private final Button button;

    SurveyStopButton(EventHandler<ActionEvent> onStop) {
        String text = wrap(Messages.getString("SurveyStopButton.info"));
        Text info = new Text(text);
        info.setTextAlignment(TextAlignment.CENTER);
        info.setFill(JavaFXStyle.getCurrentTheme().getTextColor());
        this.info = new StackPane(info);
        this.info.getStyleClass().setAll("survey-stop-info");

        final HBox content = new HBox(10);
        final ImageView stop = ThemeIcon.SURVEY_STOP.getImageView(20);
        content.setAlignment(Pos.CENTER);
        content.getChildren().add(stop);
        final Text stopText = new Text(Messages.getString("SurveyStopButton.stop"));
        stopText.setFill(Color.WHITE);
        content.getChildren().add(stopText);
        final Text escText = new Text(Messages.getString("SurveyStopButton.esc"));
        escText.setFill(Color.web("#c4c4c4"));
        content.getChildren().add(escText);

        button = new Button();
        button.setGraphic(content);
        button.setOnAction(onStop);
        button.getStyleClass().setAll("survey-stop-button");

        setRecording(false);
    }

    /**
     * Breaks the line at the first space at or after the midpoint. For example, "Press Escape to
     * stop" (length 20) is searched from index 10, the space at 12 is found, and the result is
     * "Press Escape" and "to stop" on two lines. Text with no space from the midpoint on comes
     * back unchanged.
     */
    private String wrap(String text) {
        // add a new line at the first space after the middle:
        int i = text.indexOf(' ', text.length() / 2);
        if (i != -1) {
            return text.substring(0, i) + "\n" + text.substring(i + 1);
        }
        return text;
    }

    void setRecording(boolean isRecording) {
        // Clearing first keeps exactly one child, so repeated calls with the same value don't
        // stack nodes.
        getChildren().clear();
        if(isRecording) {
            getChildren().add(button);
        } else {
            getChildren().add(info);
        }
    }
}
