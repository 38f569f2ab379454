/*
 * Note input field that grows with its text. A label bound to the area's text and width sits under
 * the TextArea in a StackPane, and the label's laid-out height sets the area's preferred and
 * minimum heights. Shift+Enter adds a line break. Plain Enter notifies the send listeners and then
 * empties the field. Listeners read the text through getText while they are notified, before it is
 * cleared.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.StackPane;

public class DynamicTextArea extends StackPane {

    /**
     * Extra height, in pixels, added above the label's height when a new line begins.
     */
    private static final double NEW_LINE_HEIGHT = 20;
    private static final double STARTING_HEIGHT = 25;
    /**
     * Cap on the label container's height, which in turn limits the height the label can report.
     */
    private static final int MAX_HEIGHT = 180;
    private static final char NEW_LINE_CHARACTER = '\n';

    private final UpdateSupport sendSupport;

    private final Label label;
    private final StackPane labelContainer;
    private final TextArea textArea;

    public DynamicTextArea() {
        sendSupport = new UpdateSupport();
        textArea = initTextArea();
        label = initLabel();
        labelContainer = initLabelContainer();
        setAlignment(Pos.TOP_LEFT);
        // The label container is added first, so it lies behind the text area.
        getChildren().addAll(labelContainer, textArea);
    }

    private TextArea initTextArea() {
        final TextArea area = new TextArea();
        area.setPrefHeight(STARTING_HEIGHT);
        area.setMinHeight(STARTING_HEIGHT);
        area.setWrapText(false);
        area.setOnKeyPressed(event -> {
            if (event.isShiftDown() && event.getCode().equals(KeyCode.ENTER)) {
                final int caretPosition = area.getCaretPosition();
                // The break is inserted by hand at the caret and the event is consumed, so
                // Shift+Enter never reaches the plain Enter branch.
                area.insertText(caretPosition, String.valueOf(NEW_LINE_CHARACTER));
                event.consume();
                area.setPrefHeight(label.getHeight() + NEW_LINE_HEIGHT);
                area.setMinHeight(label.getHeight() + NEW_LINE_HEIGHT);
            } else if (event.getCode().equals(KeyCode.ENTER)) {
                int caretPosition = area.getCaretPosition();
                // A line break directly before the caret is removed before the listeners read the
                // text.
                if(caretPosition > 0 && area.getText(caretPosition - 1, caretPosition).equals("\n")) {
                    area.deletePreviousChar();
                }
                // Notifying before clear() is required, because the text is gone once clear()
                // runs.
                sendSupport.stateUpdated();
                clear();
                event.consume();
                area.setPrefHeight(STARTING_HEIGHT);
                area.setMinHeight(STARTING_HEIGHT);
            }
        });
        area.textProperty().addListener((observable, oldValue, newValue) -> {
            // Growing text only adds height when it ends in a line break. Shrinking text resets
            // the height to the label's current height.
            if (newValue.length() >= oldValue.length()) {
                addHeightIfNeeded(area.getText());
            } else if(newValue.length() <= oldValue.length()) {
                area.setPrefHeight(label.getHeight());
                area.setMinHeight(label.getHeight());

            }
        });
        area.setPromptText(Messages.getString("NoteInputController.TextFieldPromptText"));
        return area;
    }

    private Label initLabel() {
        final Label label = new Label();
        label.setMinHeight(STARTING_HEIGHT);
        // Binding the width and text makes the label wrap and measure exactly what the area holds.
        label.prefWidthProperty().bind(textArea.widthProperty());
        label.textProperty().bind(textArea.textProperty());
        return label;
    }

    private StackPane initLabelContainer() {
        final StackPane pane = new StackPane(label);
        pane.setMaxHeight(MAX_HEIGHT);
        pane.maxWidthProperty().bind(textArea.widthProperty());
        return pane;
    }

    private void addHeightIfNeeded(String text) {
        // Example: once the text becomes "ab\n", the area's height is set to the label's height
        // plus 20.
        if (text != null && text.length() > 0 && Character.valueOf(NEW_LINE_CHARACTER).equals(text.charAt(text.length() - 1))) {
            textArea.setPrefHeight(label.getHeight() + NEW_LINE_HEIGHT);
            textArea.setMinHeight(label.getHeight() + NEW_LINE_HEIGHT);
        }
    }

    public void addSendListener(UpdateListener listener) {
        sendSupport.addUpdateListener(listener);
    }

    public void setText(String currentNoteText) {
        textArea.setText(currentNoteText);
    }

    public String getText() {
        return textArea.getText();
    }

    public void clear() {
        textArea.clear();
    }

    @Override
    public void requestFocus() {
        // Forwards focus to the inner text area, so focusing this component puts the caret in the
        // field.
        textArea.requestFocus();
    }
}
