/*
 * A horizontal input row with a text field and a "+" button for entering a tag as "key : value"
 * text. Typing in the field or focusing it fills a popup with suggested tag keys, drawn from
 * recently used tags and from the editor's tag key repository. Pressing a suggestion puts its key
 * in the field. Enter either appends " : " when only a key has been typed, or hands the trimmed
 * text to the add callback. The popup stays under the field because it is shown again whenever the
 * suggestion list changes and, after a debounce, whenever the window moves or resizes.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.ui.event.DelayedChangeListener;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Window;

public class AccessPointAddTagField extends HBox {

    /**
     * Localized prompt strings; the constructor joins them as "TAG : VALUE" for the field's prompt
     * text, which matches the text format that Enter builds.
     */
    public static final String TAG = Messages.getString("AccessPointTagView.TagKeyPromptText");
    public static final String VALUE = Messages.getString("AccessPointTagView.TagValuePromptText");
    private static final int FIELD_WIDTH = 160;
    private static final int FIELD_BUTTON_SPACING = 4;
    private static final int SUGGESTION_DROPDOWN_PADDING = 10;

    private final AccessPointEditor accessPointService;
    private final SystemSettings settings;
    private final VBox tagKeySuggestionContainer = new VBox(2.0);
    private final TextField textField = new TextField();
    private final ObservableList<String> tagSuggestions = FXCollections.observableArrayList();
    private final Popup popup = new Popup();
    /**
     * Kept as a strong field because the window listeners only get a WeakChangeListener wrapper
     * around it; without this reference the delegate could be garbage collected and repositioning
     * would stop.
     */
    private final SceneMoveListener sceneMoveDelegate = new SceneMoveListener();

    public AccessPointAddTagField(AccessPointEditor accessPointService, SystemSettings settings, Consumer<String> addAction) {
        this.accessPointService = accessPointService;
        this.settings = settings;

        setSpacing(FIELD_BUTTON_SPACING);
        setMinWidth(FIELD_WIDTH);

        // Configure text field
        JavaFXStyle.styleTextField(textField);
        textField.setPromptText(TAG + " : " + VALUE);

        // Configure tag key suggestion area
        tagKeySuggestionContainer.setPadding(new Insets(SUGGESTION_DROPDOWN_PADDING));
        popup.getContent().add(tagKeySuggestionContainer);
        // With auto-hide off, the popup does not close on outside clicks, so every path that ends
        // input must call showPopup(false) itself: focus loss, Enter on a complete tag, and the
        // add button.
        popup.setAutoHide(false);

        // Each change rebuilds every label from the whole list, then repositions; repositionPopup
        // does nothing unless the popup is already showing.
        tagSuggestions.addListener((ListChangeListener<? super String>) c -> {
            final List<Label> tagSuggestionLabels = tagSuggestions.stream()
                    .map(this::createTagSuggestionLabel)
                    .toList();
            tagKeySuggestionContainer.getChildren().setAll(tagSuggestionLabels);
            repositionPopup();
        });

        setupWindowMoveListeners();
        setupTextFieldListeners(addAction);

        final Button addButton = createAddTagButton(addAction);

        getChildren().setAll(textField, addButton);
    }

    /**
     * Registers the debounced move listener on the scene's current window, if it has one, and on
     * any window the scene gets later, so popup placement follows the window.
     */
    private void setupWindowMoveListeners() {
        final ChangeListener<? super Number> sceneMoveListener = new WeakChangeListener<>(sceneMoveDelegate);
        sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene != null) {
                if (newScene.getWindow() != null) {
                    addWindowMoveListener(newScene.getWindow(), sceneMoveListener);
                }
                newScene.windowProperty().addListener((windowObservable, oldWindow, newWindow) -> {
                    if (newWindow != null) {
                        addWindowMoveListener(newWindow, sceneMoveListener);
                    }
                });
            }
        });
    }

    /**
     * Position and size changes all go to the same listener, because either one can shift where
     * the field sits on screen.
     */
    private static void addWindowMoveListener(Window window, ChangeListener<? super Number> listener) {
        window.xProperty().addListener(listener);
        window.yProperty().addListener(listener);
        window.widthProperty().addListener(listener);
        window.heightProperty().addListener(listener);
    }

    private void setupTextFieldListeners(Consumer<String> addAction) {
        // Listener for key releases
        textField.setOnKeyReleased(event -> {
            // Consume delete and backspace key releases.
            if (event.getCode().equals(KeyCode.DELETE) || event.getCode().equals(KeyCode.BACK_SPACE)) {
                // Consuming Delete and Backspace releases keeps them from reaching handlers above
                // this field. Suggestions still update through the text listener.
                event.consume();
            }
            final String inputKey = textField.getText().trim();
            // Example: "ssid" becomes "ssid : " with the caret at the end. "ssid : home", or an
            // empty field, goes to the else branch and is passed to addAction as it is, then the
            // field is cleared and the popup hidden.
            if (event.getCode().equals(KeyCode.ENTER)) {
                // The user has pressed Enter.
                if (!inputKey.contains(":") && !inputKey.isEmpty()) {
                    // TAG-Key is entered but the VALUE is empty
                    textField.setText(inputKey + " : ");
                    // Set the caret position at the end of the word instead of default.
                    textField.positionCaret(textField.getText().length());
                } else {
                    // Complete tag
                    addAction.accept(inputKey);
                    textField.clear();
                    showPopup(false);
                }
            }
        });

        // Listener for the word change in textField
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // Runs on every edit, so the filter always uses the whole current text, including
                // any " : value" part.
                setTagSuggestions(newValue);
            }
        });

        // Listener when the textfield gets the control or lose the control.
        textField.focusedProperty().addListener((observable, wasFocused, focused) -> {
            final String textFieldContent = textField.getText();
            // On focus the suggestions are recomputed for the existing text. On blur the labels
            // are cleared as well as the popup hidden, so stale entries cannot appear on the next
            // show.
            if (focused) {
                // Case focus gained: Display suggestions for the current text
                setTagSuggestions(textFieldContent);
            } else {
                // Case focus lost: Hide popup
                tagKeySuggestionContainer.getChildren().clear();
                showPopup(false);
            }
        });
    }

    private Button createAddTagButton(Consumer<String> addAction) {
        final Button addTagButton = new Button("+");
        JavaFXStyle.styleButton(addTagButton, "button-primary");

        HBox.setMargin(addTagButton, new Insets(0, 5, 0, 0));

        // Same completion path as Enter on a full tag, but without the key-only check, so the text
        // is passed on even without a colon.
        addTagButton.setOnMouseClicked(mouseEvent -> {
            addAction.accept(textField.getText().trim());
            textField.clear();
            showPopup(false);
        });

        return addTagButton;
    }

    private void setTagSuggestions(String lastTab) {
        // A TreeSet sorts the keys and drops duplicates between the recent list, which is
        // requested with a limit of 5, and the repository keys.
        final List<String> mostRecentTags = settings.getMostRecent("AP-Tags", 5);
        final SortedSet<String> tagKeys = new TreeSet<>(mostRecentTags);

        // With an empty field, only the recent keys are offered, and the popup is shown even if
        // that list is empty.
        if (lastTab.isEmpty()) {
            tagSuggestions.setAll(tagKeys);
            showPopup(true);
        } else {
            tagKeys.addAll(accessPointService.getTagKeyRepository().getTagKeyStrings());
            // Case-insensitive substring match: "fl" keeps both "Floor" and "Building-Floor". If
            // nothing matches, the popup is hidden.
            List<String> suggestedTags = tagKeys.stream()
                    .filter(tag -> tag.toLowerCase().contains(lastTab.toLowerCase()))
                    .toList();
            tagSuggestions.setAll(suggestedTags);
            showPopup(!suggestedTags.isEmpty());
        }
    }

    private void showPopup(boolean show) {
        // Does nothing while the popup is already showing, which is why repositionPopup hides it
        // first. It needs the node to be in a scene that has a window.
        if (show && !popup.isShowing()) {
            // get the scene the textfield is on
            Window window = getScene().getWindow();
            // Screen position is the window origin plus the scene's offset inside the window plus
            // this row's scene position; y also adds the row's height, so the popup opens just
            // below the field.
            double x = window.getX() + this.localToScene(0.0, 0.0).getX() + getScene().getX();
            double y = window.getY() + this.localToScene(0.0, 0.0).getY() + getScene().getY() + getBoundsInParent().getHeight();

            popup.show(this, x, y);
        } else if (!show) {
            popup.hide();
        }
    }

    public Label createTagSuggestionLabel(String tagText) {
        final Label label = new Label(tagText);
        label.setCursor(Cursor.HAND);
        label.setGraphic(createTagIndicationLabel());
        label.getStyleClass().add("font-color-default");
        // Replaces the whole field text with "key : " and consumes the press, so the user can type
        // the value right away.
        label.setOnMousePressed(event -> {
            textField.setText(tagText + " : ");
            // Set the caret position at the end of the word instead of default.
            textField.positionCaret(textField.getText().length());
            event.consume();
        });
        return label;
    }

    public static Label createTagIndicationLabel() {
        final Label tagIndicationLabel = new Label("#");
        tagIndicationLabel.setPadding(new Insets(0));
        return tagIndicationLabel;
    }

    /**
     * Built with a delay of 200, so a burst of window move or resize events triggers one
     * reposition instead of many.
     */
    class SceneMoveListener extends DelayedChangeListener<Number> {
        private static final int SCENE_MOVE_DEBOUNCE_DELAY = 200;

        SceneMoveListener() {
            super(SCENE_MOVE_DEBOUNCE_DELAY);
        }

        @Override
        public void delayedChanged(ObservableValue<? extends Number> sourceProperty, Number oldValue, Number newValue) {
            repositionPopup();
        }
    }

    /**
     * Hiding and then showing forces the popup position to be computed again; showPopup(true)
     * alone would be ignored while the popup is showing.
     */
    void repositionPopup() {
        if (popup.isShowing()) {
            showPopup(false);
            showPopup(true);
        }
    }
}
