/*
 * Builds the JavaFX controls that view, edit, add and remove the tags of one access point, with
 * each tag shown as "key : value" text. Typed text is split by getTagKeyString and
 * getTagValueString. The change is then queued on the AWT thread and passed through
 * runActionOnDomainAp to the service's current instance of the access point, inside an
 * AtomicOperationCommand recorded in the CommandHistory. After each change, control returns to the
 * JavaFX thread to rebuild tagEditViews from the accessPoint field and to fire tagUpdateSupport.
 * Callers place the returned nodes themselves. Recently used keys are stored in SystemSettings and
 * merged into the suggestions for the add field.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.TagContainer;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import javax.swing.SwingUtilities;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.CustomTextField;

public class AccessPointTagView {

    /**
     * TAG and VALUE are joined as "TAG : VALUE" to form the prompt of the add field, which matches
     * the format the parsers expect.
     */
    public static final String TAG = Messages.getString("AccessPointTagView.TagKeyPromptText");
    public static final String VALUE = Messages.getString("AccessPointTagView.TagValuePromptText");
    /**
     * Shown in an error alert when an edit renames a tag to a key the access point already has.
     */
    static final String TAG_EDIT_DUPLICATE_ERROR = Messages.getString("AccessPointTagView.TagEditDuplicateError");
    private static final String TAG_ADD_INSTRUCTION = Messages.getString("AccessPointTagView.TagAddInstruction");

    /**
     * One editable field per existing tag. The indication circle sits on the left and a remove
     * button sits on the right, visible only while the field is hovered. Edits are committed when
     * the field loses focus.
     */
    public static class TagEditView {
        private final TextField tagEditTextField;
        private final Button tagRemoveButton;
        private final Circle indicationCircle;
        /**
         * Back-reference used to reach the owning view's package-private state: the access point,
         * the service, the settings, the command history and the update support.
         */
        final AccessPointTagView tagView;

        /**
         * The button and the circle must exist before the text field is built.
         * createTagEditTextField reads both fields, and calling setVisible on a null button would
         * throw a NullPointerException.
         */
        public TagEditView(AccessPointTagView tagView, String key) {
            this.tagView = tagView;
            tagRemoveButton = createTagRemoveButton(key);
            indicationCircle = createIndicationCircle();
            tagEditTextField = createTagEditTextField(key);
        }

        private TextField createTagEditTextField(String key) {
            CustomTextField editTextField = new CustomTextField();
            editTextField.setLeft(indicationCircle);
            editTextField.setRight(tagRemoveButton);
            tagRemoveButton.setVisible(false);
            editTextField.getStyleClass().add("ap-box-text-field-ap-tag");
            AccessPoint accessPoint = tagView.accessPoint;
            String tagKeyValueString = accessPoint.getTagKeyValueString(key);

            editTextField.setText(tagKeyValueString);
            // Min and max width are set to the same estimate, so the field is pinned to the width
            // of its initial text and does not grow while being edited.
            double approximateNeededComponentWidth = AccessPointBox.approximateNeededComponentWidth(editTextField.getText(), ESSFont.REGULAR.getJFXFont(), Optional.of(35.));
            editTextField.setMinWidth(approximateNeededComponentWidth);
            editTextField.setMaxWidth(approximateNeededComponentWidth);

            // List styling uses the boxed style classes and a hand cursor. Otherwise the field has
            // a transparent background until focused, and the focus listener below toggles that.
            if (tagView.useAPListStyling) {
                editTextField.getStyleClass().addAll("ap-box-text-field", "ap-box-text-field-narrow-padding");
                editTextField.setCursor(Cursor.HAND);
            }
            else {
                editTextField.setStyle("-fx-background-color:transparent");
            }

            // Holds the text as it was when focus was gained, so focus loss can tell whether
            // anything changed and can restore it. It is a property so that the lambdas can update
            // it.
            SimpleStringProperty beforeEdit = new SimpleStringProperty(editTextField.getText());

            // The remove button is shown only while the pointer is over the field.
            editTextField.hoverProperty().addListener((ov, beforeHover, afterHover) -> {
                if (afterHover != null) {
                    tagRemoveButton.setVisible(afterHover);

                }
            });

            // Focus gain records the starting text and uses black decorations. Focus loss
            // recolours the decorations, then commits, rejects or deletes according to the parsed
            // key.
            editTextField.focusedProperty().addListener((ov, beforeFocus, afterFocus) -> {
                String afterEdit = editTextField.getText();

                if (!tagView.useAPListStyling) {
                    editTextField.setStyle((afterFocus) ? "" : "-fx-background-color:transparent");
                }
                if (afterFocus) {
                    beforeEdit.setValue(afterEdit);
                    tagRemoveButton.setStyle("-fx-text-fill:black;");
                    indicationCircle.setStroke(Color.BLACK);
                }
                else {
                    // Under list styling, the colour follows the style class: "ap-box-text-field"
                    // means unselected (black), and its absence means setSelectedStyle switched to
                    // the selected class (white).
                    if (tagView.useAPListStyling) {
                        if (tagEditTextField.getStyleClass().contains("ap-box-text-field")) {
                            tagRemoveButton.setStyle("-fx-text-fill:black;");
                            indicationCircle.setStroke(Color.BLACK);
                        }
                        else {
                            tagRemoveButton.setStyle("-fx-text-fill:white;");
                            indicationCircle.setStroke(Color.WHITE);
                        }
                    }

                    // Only the part before the first colon is the key. For example, "floor : 2"
                    // yields the sanitized form of "floor ", and an empty result means the tag is
                    // to be deleted.
                    Optional<String> newTagKeyString = getTagKeyString(afterEdit);

                    if (newTagKeyString.isPresent()) {
                        // A duplicate is a key the access point already has that differs from the
                        // key before the edit. Renaming "a : 1" to "b : 1" while "b" exists is
                        // rejected and the old text is restored. Changing "a : 1" to "a : 2"
                        // passes, because the key is unchanged.
                        if (tagView.accessPoint.getTagKeys().contains(newTagKeyString.get())
                            && !newTagKeyString.equals(getTagKeyString(beforeEdit.getValue()))) {
                            UIUtil.createAlert(AlertType.ERROR, Optional.empty(), TAG_EDIT_DUPLICATE_ERROR)
                                .show();
                            editTextField.setText(beforeEdit.getValue());
                        }
                        else if (!afterEdit.equals(beforeEdit.getValue())) {
                            tagView.settings.pushMostRecent(MOST_RECENT_AP_TAGS_SYSTEM_SETTINGS, newTagKeyString.get(), MOST_RECENT_AP_TAGS_AMOUNT_TO_STORE);

                            // The model change is queued on the AWT thread. From that same AWT
                            // task, the list refresh and listener notification are queued back
                            // onto the JavaFX thread.
                            SwingUtilities.invokeLater(() -> {
                                tagView.runActionOnDomainAp(ap -> {
                                    // Removing the old key and setting the new one run inside one
                                    // AtomicOperationCommand, so the history records a rename or
                                    // value change as a single command. Removal comes first, so an
                                    // edit that keeps the key still replaces its value.
                                    tagView.commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> {
                                        ap.removeTag(key);
                                        final TagKey newTagKey = tagView.accessPointService.getTagKeyRepository()
                                            .getTagKeyOrAddIfNeeded(newTagKeyString.get(), Optional.empty());
                                        String valueString = getTagValueString(afterEdit);
                                        ap.setTag(newTagKey, valueString);
                                    }));
                                });
                                Platform.runLater(() -> {
                                    tagView.updateTagList();
                                    tagView.tagUpdateSupport.stateUpdated();
                                });
                            });
                        }
                    }
                    else {
                        // Parsing gave no key, for example when the field was cleared, so the tag
                        // is removed.
                        removeTag(key);
                    }
                }
            });

            // Enter moves focus to requestFocusNodeAfterTagEdit. The resulting focus loss runs the
            // commit logic above.
            editTextField.setOnKeyPressed(ev -> {
                if (ev.getCode()
                    .equals(KeyCode.ENTER)) {
                    tagView.requestFocusNodeAfterTagEdit.requestFocus();
                }
            });
            return editTextField;
        }

        /**
         * Follows the same thread path as an edit: the removal goes to the AWT thread as a
         * recorded command, then the refresh and notification go back to the JavaFX thread.
         */
        private void removeTag(String key) {
            SwingUtilities.invokeLater(() -> {
                tagView.runActionOnDomainAp(ap -> {
                    tagView.commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> ap.removeTag(key)));
                });
                Platform.runLater(() -> {
                    tagView.updateTagList();
                    tagView.tagUpdateSupport.stateUpdated();
                });
            });
        }

        private Button createTagRemoveButton(String key) {
            Button removeTagButton = AccessPointTagView.createTagRemoveButton();

            // Removal fires on mouse press instead of on the button's action event.
            removeTagButton.setOnMousePressed(ev -> {
                removeTag(key);
            });

            return removeTagButton;
        }

        /**
         * Swaps between the unselected and selected style classes and recolours the decorations to
         * match. The focus listener reads these classes to choose colours after an edit.
         */
        public void setSelectedStyle(boolean on) {
            if (on) {
                tagRemoveButton.setStyle("-fx-text-fill:white;");
                UIUtil.replaceStyleClass(tagEditTextField, "ap-box-text-field", "ap-box-text-field-selected");
                indicationCircle.setStroke(Color.WHITE);
            }
            else {
                tagRemoveButton.setStyle("-fx-text-fill:black;");
                UIUtil.replaceStyleClass(tagEditTextField, "ap-box-text-field-selected", "ap-box-text-field");
                indicationCircle.setStroke(Color.BLACK);
            }
        }

        public TextField getTagEditTextField() {
            return tagEditTextField;
        }
    }

    /**
     * Settings key and size of the most-recent tag-key list. Up to 5 keys are stored and merged
     * into the suggestions.
     */
    public static final String MOST_RECENT_AP_TAGS_SYSTEM_SETTINGS = "AP-Tags";
    public static final int MOST_RECENT_AP_TAGS_AMOUNT_TO_STORE = 5;

    /**
     * Used as the radius of each indication circle.
     */
    private static final double INDICATION_CIRCLE_SIZE = 3;

    private final TextField tagAddTextField;
    /**
     * Local copy of the access point, replaced by updateFromModel. Tag changes go to the service's
     * instance, which is looked up by this object's id.
     */
    AccessPoint accessPoint;
    final AccessPointService accessPointService;
    final Node requestFocusNodeAfterTagEdit;
    private final List<TagEditView> tagEditViews;
    private Optional<String> tagKeySuggestion;
    private final VBox tagKeySuggestionContainer;
    private final PopOver addTagPopup;
    final CommandHistory commandExecutor;
    /**
     * Fired on the JavaFX thread after each tag add, edit or removal.
     */
    UpdateSupport tagUpdateSupport;
    final SystemSettings settings;
    private final WindowContext mainWindow;
    final boolean useAPListStyling;

    /**
     * The suggestion container and the popup are created before the add field, because
     * createTagAddTextField attaches a listener to addTagPopup straight away. updateTagList runs
     * last, once tagEditViews exists.
     */
    public AccessPointTagView(AccessPointService accessPointService, AccessPoint accessPoint, CommandHistory commandExecutor, boolean useAPListStyling,
                              Node requestFocusNodeAfterTagEdit, SystemSettings settings, WindowContext mainWindow) {
        this.useAPListStyling = useAPListStyling;
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
        this.settings = settings;
        this.accessPoint = accessPoint;
        this.tagUpdateSupport = new UpdateSupport();
        this.requestFocusNodeAfterTagEdit = requestFocusNodeAfterTagEdit;
        this.tagKeySuggestionContainer = new VBox(2);
        this.tagKeySuggestion = Optional.empty();
        this.tagEditViews = new ArrayList<>();
        this.addTagPopup = createAddTagPopup();
        this.tagAddTextField = createTagAddTextField();
        this.mainWindow = mainWindow;
        updateTagList();
    }

    private TextField createTagAddTextField() {
        TextField tagAddTextField = createTextFieldForTagAdd();

        // Enter on a non-blank entry without a colon appends " : " and moves the caret to the end,
        // so "floor" becomes "floor : " and the user can type the value. Enter on any other text
        // hides the popup, which commits through the showing listener.
        tagAddTextField.setOnKeyReleased(ev -> {
            String inputTagString = tagAddTextField.getText();
            if (ev.getCode()
                .equals(KeyCode.ENTER)) {
                if (tagKeySuggestion.isPresent()) {
                    tagAddTextField.setText(tagKeySuggestion.get() + " : ");
                    tagAddTextField.positionCaret(tagAddTextField.getText()
                        .length());
                    tagKeySuggestion = Optional.empty();
                }
                else if (!inputTagString.contains(":") && !inputTagString.trim()
                    .isEmpty()) {
                    tagAddTextField.setText(inputTagString + " : ");
                    tagAddTextField.positionCaret(tagAddTextField.getText()
                        .length());
                }
                else {
                    addTagPopup.hide();
                }
            }
        });

        // Runs on both show and hide. Keyboard shortcuts are blocked while the popup is visible.
        // Showing it takes the clear branch, so the field always opens empty. Hiding it with a
        // non-empty key adds the tag, and otherwise the text is discarded.
        addTagPopup.showingProperty()
            .addListener((v, o, n) -> {
                Boolean isVisible = n;
                mainWindow.setKeyboardShortcutsBlocked(isVisible);
                String inputTagString = tagAddTextField.getText();
                Optional<String> tagKeyString = getTagKeyString(inputTagString);

                if (!isVisible && !inputTagString.isEmpty() && tagKeyString.isPresent() && !tagKeyString.get()
                    .isEmpty()) {
                    accessPointService.replaceTagKey(AnalyticsToolUsage.AP_TAG.getTypeAsString(), ActionType.ADD.getTypeAsString(), inputTagString);

                    SwingUtilities.invokeLater(() -> {
                        runActionOnDomainAp(ap -> {
                            // Runs only if the service still has the access point. The key is
                            // looked up or registered and pushed to the recent list there, before
                            // the recorded command sets the value parsed from the same text.
                            TagKey tagKey = accessPointService.getTagKeyRepository().getTagKeyOrAddIfNeeded(tagKeyString.get(), Optional.empty());
                            settings.pushMostRecent(MOST_RECENT_AP_TAGS_SYSTEM_SETTINGS, tagKey.getKey(), MOST_RECENT_AP_TAGS_AMOUNT_TO_STORE);
                            commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> {
                                ap.setTag(tagKey, getTagValueString(inputTagString));
                            }));
                        });
                        // The field is cleared only after the model update has been queued, so the
                        // input is not lost before it is applied.
                        Platform.runLater(() -> {
                            updateTagList();
                            tagAddTextField.clear();
                            tagUpdateSupport.stateUpdated();
                        });
                    });
                }
                else {
                    tagAddTextField.clear();
                }
            });
        // Every text change rebuilds the suggestion labels.
        tagAddTextField.textProperty()
            .addListener((v, o, n) -> {
                String currentInput = n;
                if (currentInput != null) {
                    updateAndShowTagKeySuggestionsForTagAddTextField(currentInput);
                }
            });
        // Gaining focus shows suggestions for the current text. Losing focus removes them.
        tagAddTextField.focusedProperty()
            .addListener((v, o, n) -> {
                Boolean hasFocus = n;
                String currentInput = tagAddTextField.getText();
                if (hasFocus) {
                    updateAndShowTagKeySuggestionsForTagAddTextField(currentInput);
                }
                else {
                    tagKeySuggestionContainer.getChildren()
                        .clear();
                }
            });
        return tagAddTextField;
    }

    /**
     * The repository's key strings are read on the AWT thread, and the labels are built on the
     * JavaFX thread. Empty input skips the repository, but recent keys are still listed, because
     * every name contains the empty string.
     */
    private void updateAndShowTagKeySuggestionsForTagAddTextField(String currentInput) {
        SwingUtilities.invokeLater(() -> {
            Optional<Set<String>> tagKeyStrings = currentInput.isEmpty() ? Optional.empty() : Optional.of(accessPointService.getTagKeyRepository()
                .getTagKeyStrings());
            Platform.runLater(() -> {
                tagKeySuggestionContainer.getChildren()
                    .setAll(createTagKeySuggestionLabels(tagKeyStrings, currentInput));
            });
        });
    }

    /**
     * The TreeSet merges repository keys with recent keys, drops duplicates and sorts the result.
     * Names are kept by case-insensitive substring match, so the input "Flo" keeps "floor".
     */
    private List<Label> createTagKeySuggestionLabels(Optional<Set<String>> tagKeyStrings, String currentInput) {
        SortedSet<String> names = new TreeSet<String>();
        tagKeyStrings.ifPresent(keys -> names.addAll(keys));
        names.addAll(settings.getMostRecent(MOST_RECENT_AP_TAGS_SYSTEM_SETTINGS, MOST_RECENT_AP_TAGS_AMOUNT_TO_STORE));
        List<Label> suggestionLabels = new ArrayList<>();
        names.forEach(name -> {
            if (name.toLowerCase()
                .contains(currentInput.toLowerCase())) {
                Label suggestionLabel = createTagSuggestionLabel(name);
                // Clicking a suggestion fills in "name : " with the caret at the end. The press is
                // consumed so that it goes no further.
                suggestionLabel.setOnMousePressed(ev -> {
                    tagAddTextField.setText(suggestionLabel.getText() + " : ");
                    tagAddTextField.positionCaret(tagAddTextField.getText()
                        .length());
                    tagKeySuggestion = Optional.empty();
                    ev.consume();
                });
                suggestionLabels.add(suggestionLabel);
            }
        });
        return suggestionLabels;
    }

    /**
     * Discards the old views and builds one per key of the local accessPoint, in sorted key order.
     * Each new view reads its text from that access point.
     */
    void updateTagList() {
        tagEditViews.clear();
        accessPoint.getTagKeys()
            .stream()
            .sorted()
            .forEach(key -> tagEditViews.add(new TagEditView(this, key)));
    }

    public PopOver getAddTagPopup() {
        return addTagPopup;
    }

    public TextField getTagAddTextField() {
        return tagAddTextField;
    }

    public VBox getTagSuggestionContainer() {
        return tagKeySuggestionContainer;
    }

    public List<TagEditView> getTagEditViews() {
        return tagEditViews;
    }

    /**
     * Returns a new list holding each view's text field, in the same sorted key order.
     */
    public List<Node> getTagEditNodes() {
        return tagEditViews.stream()
            .map(tagEditView -> tagEditView.getTagEditTextField())
            .collect(Collectors.toList());
    }

    /**
     * Swaps in a new access point snapshot and rebuilds the tag views from it.
     */
    public void updateFromModel(AccessPoint ap) {
        this.accessPoint = ap;
        updateTagList();
    }

    // Runs the action on the AWT thread against the service's current instance of this access point, if it still exists.
    void runActionOnDomainAp(Consumer<AccessPoint> ap) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            // If the service returns null for this id, the action is skipped without error.
            Optional<AccessPoint> domainAP = Optional
                .ofNullable(accessPointService.getAccessPoint(accessPoint.getId()));
            domainAP.ifPresent(a -> {
                ap.accept(a);
            });
        });
    }

    public void addTagUpdateListener(UpdateListener updateListener) {
        tagUpdateSupport.addUpdateListener(updateListener);
    }

    /**
     * Splits at the first colon and sanitizes the part before it. With no colon, the whole input
     * is the key. For "a:b:c", the key comes from "a". A result that is empty after sanitizing
     * yields Optional.empty().
     */
    public static Optional<String> getTagKeyString(String input) {
        int colonIndex = input.indexOf(':');

        String tagKeyString;

        if (colonIndex >= 0) {
            tagKeyString = TagContainer.sanitize(input.substring(0, colonIndex));
        }
        else {
            tagKeyString = TagContainer.sanitize(input);
        }

        if (!tagKeyString.isEmpty()) {
            return Optional.of(tagKeyString);
        }

        return Optional.empty();
    }

    /**
     * Takes everything after the first colon and sanitizes it, so "a:b:c" gives the sanitized
     * "b:c". Input with no colon gives "", so "floor" alone becomes a tag with an empty value.
     */
    public static String getTagValueString(String input) {
        int colonIndex = input.indexOf(':');

        if (colonIndex >= 0) {
            return TagContainer.sanitize(input.substring(colonIndex + 1));
        }
        return "";
    }

    /**
     * A non-draggable popover with animation turned off.
     */
    public static PopOver createAddTagPopup() {
        PopOver addTagPopup = UIUtil.createNonDraggablePopOver();
        addTagPopup.setAnimated(false);
        return addTagPopup;
    }

    /**
     * The "+" button toggles the popup, showing it anchored to the button or hiding it. Hiding
     * triggers the add logic in the showing listener.
     */
    public static Button createAddTagButton(PopOver addTagPopup) {
        Button button = new Button("+");

        HBox.setMargin(button, new Insets(0, 5, 0, 0));

        button.setOnAction(ev -> {
            if (addTagPopup.isShowing()) {
                addTagPopup.hide();
            }
            else {
                addTagPopup.show(button);
            }
        });

        return button;
    }

    /**
     * Stacks the instruction label, the add field and the suggestion list with 5 px spacing and 10
     * px padding.
     */
    public static VBox createAddTagPopupContentPane(TextField tagAddTextField, VBox tagSuggestionContainer) {
        VBox contentPane = new VBox(5);

        contentPane.setPadding(new Insets(10));

        Label addTagLabel = new Label(TAG_ADD_INSTRUCTION);

        contentPane.getChildren()
            .setAll(addTagLabel, tagAddTextField, tagSuggestionContainer);

        return contentPane;
    }

    /**
     * Removing the default "button" style class and painting a transparent background makes the
     * "×" look like a bare glyph inside the tag field.
     */
    public static Button createTagRemoveButton() {
        Button removeTagButton = new Button("×");
        removeTagButton.setPadding(new Insets(0, 2, 0, 0));
        removeTagButton.getStyleClass()
            .remove("button");
        removeTagButton.setBackground(new Background(new BackgroundFill(Color.TRANSPARENT, null, null)));
        removeTagButton.setCursor(Cursor.HAND);
        return removeTagButton;
    }

    /**
     * The field is capped at 300 px wide and prompts with the "TAG : VALUE" format.
     */
    public static TextField createTextFieldForTagAdd() {
        TextField tagAddTextField = new TextField();
        tagAddTextField.setMaxWidth(300);

        tagAddTextField.setPromptText(TAG + " : " + VALUE);
        return tagAddTextField;
    }

    /**
     * A hollow circle with a black outline by default, shifted down 1 px. The tag views recolour
     * its stroke to show selection.
     */
    public static Circle createIndicationCircle() {
        Circle indicationCircle = new Circle(INDICATION_CIRCLE_SIZE);
        indicationCircle.setStroke(Color.BLACK);
        indicationCircle.setFill(Color.TRANSPARENT);
        indicationCircle.setTranslateY(1);
        return indicationCircle;
    }

    /**
     * Suggestion labels use the same circle as a graphic and a hand cursor to show they are
     * clickable.
     */
    public static Label createTagSuggestionLabel(String name) {
        Label label = new Label(name);
        label.setCursor(Cursor.HAND);
        label.setGraphic(createIndicationCircle());
        return label;
    }

}
