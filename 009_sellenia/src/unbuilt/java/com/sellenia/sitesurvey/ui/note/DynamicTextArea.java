/*
 * A text input that starts one line high, grows as lines are added, and reports Enter presses. An
 * invisible Label bound to the TextArea's text and width sits beneath it in a StackPane. JavaFX
 * lays that label out to the height of the text, and the TextArea's preferred and minimum heights
 * are then set from that measured height. Shift+Enter inserts a newline and grows the area. Plain
 * Enter signals the enter-pressed support, clears the text and shrinks the area back to the
 * starting height.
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

    private static final double STARTING_HEIGHT = 25;
    /**
     * Height added on top of the label's current height when a new line starts, before the label
     * has re-measured the text.
     */
    private static final double NEW_LINE_HEIGHT = 20;
    private static final int MAX_HEIGHT = 180;

    private static final char NEW_LINE_CHARACTER = '\n';

    private final Label label;
    private final TextArea textArea;
    private final UpdateSupport enterPressedSupport = new UpdateSupport();

    public DynamicTextArea() {
        // The TextArea must exist before initLabel runs, because the label binds to its width and
        // text properties.
        this.textArea = initTextArea();
        this.label = initLabel();

        StackPane labelContainer = initLabelContainer();

        this.setAlignment(Pos.TOP_LEFT);
        // The label container is added first, so it lies beneath the TextArea in the stack.
        this.getChildren().addAll(labelContainer, textArea);
    }

    private TextArea initTextArea() {
        TextArea textArea = new TextArea();
        textArea.getStyleClass().addAll("textfield-style", "textfield-color-default");
        textArea.setPrefHeight(STARTING_HEIGHT);
        textArea.setMinHeight(STARTING_HEIGHT);
        textArea.setWrapText(false);

        textArea.setOnKeyPressed(event -> {

            // Shift+Enter inserts the newline at the caret by hand and consumes the event. The
            // label height still reflects the old text, so adding NEW_LINE_HEIGHT anticipates the
            // new line: for example, a label 25 high gives 45.
            if (event.isShiftDown() && event.getCode().equals(KeyCode.ENTER)) {

                textArea.insertText(textArea.getCaretPosition(), String.valueOf(NEW_LINE_CHARACTER));
                event.consume();

                textArea.setPrefHeight(label.getHeight() + NEW_LINE_HEIGHT);
                textArea.setMinHeight(label.getHeight() + NEW_LINE_HEIGHT);

            } else if (event.getCode().equals(KeyCode.ENTER)) {
                int caretPosition = textArea.getCaretPosition();

                // The caretPosition > 0 guard prevents getText(-1, 0) when the caret is at the
                // very start. A newline just before the caret is dropped before the text is
                // reported.
                if (caretPosition > 0 && textArea.getText(caretPosition - 1, caretPosition).equals("\n")) {
                    textArea.deletePreviousChar();
                }

                // The support is signalled while the text is still present, so a listener that
                // calls getText sees the entered line. Clearing first would hand listeners an
                // empty string.
                enterPressedSupport.stateUpdated();
                clear();
                event.consume();

                textArea.setPrefHeight(STARTING_HEIGHT);
                textArea.setMinHeight(STARTING_HEIGHT);
            }
        });

        // Setting size of textarea according to the text
        textArea.textProperty().addListener(((observable, oldValue, newValue) -> {

            // When text grows or is replaced at equal length, the area grows only if the text now
            // ends in a newline. Any shorter text snaps the height to the label's measured height.
            if (newValue.length() >= oldValue.length()) {
                addHeightIfNeeded(textArea.getText());
            } else {
                textArea.setPrefHeight(label.getHeight());
                textArea.setMinHeight(label.getHeight());
            }
        }));

        textArea.setPromptText(Messages.getString("NoteInputController.TextFieldPromptText"));

        return textArea;
    }

    private Label initLabel() {
        Label label = new Label();
        label.setVisible(false);
        label.setMinHeight(STARTING_HEIGHT);
        // Because the label mirrors the TextArea's width and text, its laid-out height tracks the
        // number of lines in the input.
        label.prefWidthProperty().bind(textArea.widthProperty());
        label.textProperty().bind(textArea.textProperty());

        return label;
    }

    private StackPane initLabelContainer() {
        StackPane labelContainer = new StackPane(label);
        // Keeps the container holding the measuring label no taller than 180 pixels.
        labelContainer.setMaxHeight(MAX_HEIGHT);
        labelContainer.maxWidthProperty().bind(textArea.widthProperty());

        return labelContainer;
    }

    private void addHeightIfNeeded(String newValue) {
        // Null or empty text leaves the height unchanged, as does text whose last character is not
        // a newline.
        if (newValue != null && newValue.length() > 0 &&
                Character.valueOf(NEW_LINE_CHARACTER).equals(newValue.charAt(newValue.length() - 1))) {
            textArea.setPrefHeight(label.getHeight() + NEW_LINE_HEIGHT);
            textArea.setMinHeight(label.getHeight() + NEW_LINE_HEIGHT);
        }
    }

    public void addEnterPressedListener(UpdateListener enterPressedListener) {
        enterPressedSupport.addUpdateListener(enterPressedListener);
    }

    public void setText(String text) {
        this.textArea.setText(text);
    }

    public String getText() {
        return textArea.getText();
    }

    public void clear() {
        textArea.clear();
    }

    /**
     * Focus is forwarded to the inner TextArea, since the StackPane itself does not take text
     * input.
     */
    @Override
    public void requestFocus() {
        textArea.requestFocus();
    }

}
