/*
 * Builds the tag editing UI shared by several access points edited together, and keeps it in step
 * with the edit model. The UI has a button that opens a popup with an add field, plus a flow pane
 * holding one text field per tag. Every edit writes straight into the map from
 * getTagsSuggestedValue and then calls updateTagEditViews, which rebuilds all tag views from that
 * map. Key suggestions are read from the tag key repository on the Swing event thread and then
 * installed on the JavaFX thread. A tag whose value is an empty Optional is shown read-only with a
 * placeholder.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.sitesurvey.ui.radio.MultipleSimulatedRadiosEditView;
import com.sellenia.accesspoint.AccessPointService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;

import javax.swing.SwingUtilities;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.CustomTextField;

public class MultipleAccessPointsTagView {

    final MultipleAccessPointsEditModel multiAPEditModel;
    private final MultipleAccessPointsEditView multiAPEditView;
    private final AccessPointService accessPointService;
    private final TextField tagAddTextField;
    private final List<MultipleTagsEditView> tagEditViews;
    private final PopOver addTagPopup;
    /**
     * Node that receives focus when ENTER is pressed in a tag field. Moving focus there makes the
     * field lose focus, and that loss is what commits the edit.
     */
    final Node requestFocusNodeAfterTagEdit;
    private final HBox tagEditMainPane;
    private final VBox tagKeySuggestionContainer;
    private final Pane tagEditNodesPane;
    private final Label tagsLabel;
    /**
     * Suggestion consumed by ENTER in the add field. When present, it replaces the field text with
     * the key and the separator.
     */
    private Optional<String> tagKeySuggestion;

    public MultipleAccessPointsTagView(
            final MultipleAccessPointsEditModel multiAPEditModel,
            final AccessPointService accessPointService,
            final Node requestFocusNodeAfterTagEdit,
            final MultipleAccessPointsEditView multiAPEditView) {
        this.multiAPEditModel = multiAPEditModel;
        this.multiAPEditView = multiAPEditView;
        this.accessPointService = accessPointService;
        this.requestFocusNodeAfterTagEdit = requestFocusNodeAfterTagEdit;
        this.tagEditMainPane = AccessPointEditView.createTagEditMainPane();
        this.tagEditNodesPane = AccessPointEditView.createTagsFlowPane();
        this.tagKeySuggestion = Optional.empty();
        this.tagEditViews = new ArrayList<>();
        this.addTagPopup = AccessPointTagView.createAddTagPopup();
        this.tagEditMainPane.getChildren().setAll(
                AccessPointTagView.createAddTagButton(this.addTagPopup),
                this.tagEditNodesPane);

        this.tagAddTextField = createTagAddTextField();
        this.tagsLabel = SimulatedRadioHelper.createTagsLabel();
        this.tagKeySuggestionContainer = new VBox(2);

        VBox contentPane = AccessPointTagView
                .createAddTagPopupContentPane(this.tagAddTextField, this.tagKeySuggestionContainer);
        addTagPopup.setContentNode(contentPane);

        // Building the views here lets tags already in the model show as soon as the view exists.
        updateTagEditViews();
    }

    public Pane getTagEditMainPane() {
        return this.tagEditMainPane;
    }

    /**
     * Rebuilds from scratch on every call: the list is cleared, so views and listeners from the
     * previous call are dropped. Callers holding the list from getTagEditViews see it change in
     * place.
     */
    public void updateTagEditViews() {
        this.tagEditViews.clear();
        multiAPEditModel.getTagsSuggestedValue().forEach( (tagKey, tagValueOptional) -> {
            MultipleTagsEditView tagEditView = new MultipleTagsEditView(tagKey.getKey(), tagValueOptional);
            tagEditViews.add(tagEditView);
        } );
        // The order comes from compareTo, which ignores case, so "floor" sorts before "Room".
        Collections.sort(tagEditViews);

        this.tagEditNodesPane.getChildren().setAll(this.tagEditViews.stream()
                .map(e -> e.getTagEditTextField()).collect(Collectors.toList()));

        // Every edit path ends here, so the notifications text and the changed marker on the tags
        // label always reflect the latest map.
        multiAPEditView.updateNotificationsLabelText();
        MultipleSimulatedRadiosEditView.updateValueChangedTextIndication(this.tagsLabel,
                this.multiAPEditModel.isTagsChanged());
    }

    private TextField createTagAddTextField() {
        final TextField tagTextField = AccessPointTagView.createTextFieldForTagAdd();
        // On ENTER, text without a colon gets the separator appended so the value can be typed
        // next. Text that has a colon, or empty text, closes the popup, and closing commits the
        // tag. Example: "room" + ENTER becomes "room : "; then "room : 12" + ENTER hides the popup
        // and adds room = 12.
        tagTextField.setOnKeyReleased((ke) -> {
            String tagText = tagTextField.getText();
            if (ke.getCode().equals(KeyCode.ENTER)) {
                if (tagKeySuggestion.isPresent()) {
                    tagTextField.setText(tagKeySuggestion.get() + " : ");
                    tagTextField.positionCaret(tagText.length());
                    tagKeySuggestion = Optional.empty();
                } else {
                    boolean hasColon = tagText.contains(":");
                    boolean hasText = !tagText.isEmpty();
                    if (!hasColon && hasText) {
                        tagTextField.setText(tagText + " : ");
                        tagTextField.positionCaret(tagTextField.getText().length());
                    } else {
                        addTagPopup.hide();
                    }
                }
            }
        });
        // A tag is committed only when the popup closes with non-empty text. If the repository
        // knows the key, its TagKey is reused; otherwise a new one is created. Map.put replaces
        // the value of a key that is already present. Text from which no key can be parsed is
        // still cleared, and nothing is added.
        addTagPopup.showingProperty()
        .addListener( (ChangeListener<Boolean>) (o, oldValue, newValue) -> {
            final String tagAsString = tagTextField.getText();
            if (!newValue && !tagAsString.isEmpty()) {
                // Clearing fires the text listener, so the suggestions are refreshed for empty
                // text.
                tagTextField.clear();
                Optional<String> tagKeyStringOpt = AccessPointTagView.getTagKeyString(tagAsString);
                if (tagKeyStringOpt.isPresent()) {
                    Optional<TagKey> tagKeyOpt = accessPointService.getTagKeyRepository()
                            .findTagKey(tagKeyStringOpt.get());
                    TagKey tagKey = tagKeyOpt.orElse(new TagKey(tagKeyStringOpt.get(),""));
                    multiAPEditModel.getTagsSuggestedValue()
                            .put(tagKey, Optional.of(AccessPointTagView.getTagValueString(tagAsString)));
                    updateTagEditViews();
                }
            }
        });
        // Each text change refreshes the suggestion list; the null check guards the listener.
        tagTextField.textProperty().addListener( (ChangeListener<String>) (o, oldValue, newValue) -> {
            String tagText = newValue;
            if (tagText != null) {
                updateAndShowTagKeySuggestionsForTagAddTextField(tagText);
            }
        });
        // Gaining focus shows suggestions for the current text, and losing it empties the
        // suggestion list.
        tagTextField.focusedProperty().addListener( (ChangeListener<Boolean>) (o, oldValue, newValue) -> {
            final String tagText = tagTextField.getText();
            if (newValue) {
                updateAndShowTagKeySuggestionsForTagAddTextField(tagText);
            } else {
                this.tagKeySuggestionContainer.getChildren().clear();
            }
        });
        return tagTextField;
    }

    /**
     * The repository is read on the Swing event thread, and the labels are installed through
     * Platform.runLater, because the JavaFX scene graph must change on its own thread. Empty text
     * skips the repository read.
     */
    private void updateAndShowTagKeySuggestionsForTagAddTextField(String tagText) {
        SwingUtilities.invokeLater(() -> {
            Optional<Set<String>> tagKeys = tagText.isEmpty()
                    ? Optional.empty()
                    : Optional.of(accessPointService.getTagKeyRepository().getTagKeyStrings());
            Platform.runLater(() -> this.tagKeySuggestionContainer.getChildren().setAll(
                            createTagKeySuggestionLabels(tagKeys, tagText)));
        });
    }

    /**
     * The TreeSet merges repository keys with the recent keys from system settings, sorting them
     * and dropping duplicates, then keeps those that contain the typed text, ignoring case.
     * Example: text "fl" with {"Floor", "room"} keeps only "Floor". Every string contains empty
     * text, so empty text keeps every merged key.
     */
    private List<Label> createTagKeySuggestionLabels(Optional<Set<String>> tagKeys, String tagText) {
        SortedSet<String> tagKeysSorted = new TreeSet<>();
        tagKeys.ifPresent(tagKeysSorted::addAll);
        tagKeysSorted.addAll(multiAPEditModel.getSystemSettings().getMostRecent("AP-Tags", 5));
        List<Label> tagKeyContainers = new ArrayList<>();
        tagKeysSorted.forEach( (tagKey) -> {
            if (tagKey.toLowerCase().contains(tagText.toLowerCase())) {
                final Label tagKeySuggestionLabel = AccessPointTagView.createTagSuggestionLabel(tagKey);
                // Clicking a suggestion fills the field with the key and the separator and puts
                // the caret at the end. The event is consumed so the press is not handled further.
                tagKeySuggestionLabel.setOnMousePressed( (me) -> {
                    tagAddTextField.setText(tagKeySuggestionLabel.getText() + " : ");
                    tagAddTextField.positionCaret(tagAddTextField.getText().length());
                    tagKeySuggestion = Optional.empty();
                    me.consume();
                });
                tagKeyContainers.add(tagKeySuggestionLabel);
            }
        });
        return tagKeyContainers;
    }

    public PopOver getTagAddPopup() {
        return this.addTagPopup;
    }

    public TextField getTagAddTextField() {
        return this.tagAddTextField;
    }

    public Label getTagsLabel() {
        return this.tagsLabel;
    }

    /**
     * Returns the live list, which each updateTagEditViews refills.
     */
    public List<MultipleTagsEditView> getTagEditViews() {
        return this.tagEditViews;
    }

    /**
     * A JavaFX node can have only one parent, so adding these fields to the new box takes them out
     * of the flow pane until the next rebuild.
     */
    public Node getTagEditNode() {
        VBox tagMainPane = new VBox(5);
        this.tagEditViews.forEach( (e) -> {
            tagMainPane.getChildren().add(e.getTagEditTextField());
        });
        return tagMainPane;
    }

    /**
     * One tag shown as a text field, with an indication circle on the left and a remove button on
     * the right that appears on hover. The field is editable only when the value is present, and
     * views are ordered by key ignoring case.
     */
    public class MultipleTagsEditView implements Comparable<MultipleTagsEditView> {

        private final boolean editable;
        private final TextField tagEditTextField;
        private final Button tagRemoveButton;
        private final Circle indicationCircle;
        /**
         * The key string used to find the model entry to remove and to sort views.
         */
        private String tagKey;

        /**
         * Examples: key "room" with value "12" gives "room : 12", an empty value gives "room", and
         * an absent value gives "room : [ ? ]".
         */
        private String createTagEditTextFieldText(String tagKey, Optional<String> tagValue) {
            StringBuilder sb = new StringBuilder();
            sb.append(tagKey);
            if (tagValue.isPresent()) {
                if (!tagValue.get().isEmpty()) {
                    sb.append(" : " + tagValue.get());
                }
            } else {
                sb.append(" : [ ? ]");
            }
            return sb.toString();
        }

        public MultipleTagsEditView(final String key,
                                    final Optional<String> tagValue) {
            this.tagKey = key;
            this.editable = tagValue.isPresent();
            this.tagRemoveButton = createTagRemoveButton();
            this.indicationCircle = AccessPointTagView.createIndicationCircle();
            this.tagEditTextField = createTagEditTextField(key, tagValue);
        }

        private TextField createTagEditTextField(final String key, final Optional<String> tagValue) {
            final CustomTextField tagTextField = new CustomTextField();
            tagTextField.setLeft(this.indicationCircle);
            tagTextField.setRight(this.tagRemoveButton);
            // Kept hidden until the hover listener shows it.
            this.tagRemoveButton.setVisible(false);
            tagTextField.setEditable(editable);
            if (!editable) {
                // Read-only fields get no cursor, so they don't look editable.
                tagTextField.setCursor(null);
            }
            tagTextField.setStyle("-fx-background-color:transparent");
            tagTextField.getStyleClass().add("ap-box-text-field-ap-tag");
            tagTextField.setText(createTagEditTextFieldText(key, tagValue));
            // The preferred width is sized from the initial text in the regular font.
            tagTextField.setPrefWidth(AccessPointBox.approximateNeededComponentWidth(tagTextField.getText(),
                    ESSFont.REGULAR.getJFXFont(), Optional.of(35.0)));

            // Holds the text as it was when focus was gained, so a real edit can be detected when
            // focus is lost.
            final SimpleStringProperty prevTagText = new SimpleStringProperty(tagTextField.getText());
            tagTextField.hoverProperty().addListener(
                    (ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                        Boolean isHover = newValue;
                        if (isHover != null) {
                            this.tagRemoveButton.setVisible(isHover);
                        }
            });
            // When focus is lost on an editable field whose text changed, the text is parsed
            // again. If a key is found, the entry for the original key is removed and the new key
            // and value are put, then the views are rebuilt. Example: "room : 12" edited to "zone
            // : 3" removes room and adds zone = 3. If no key is found, for example after the text
            // is cleared, the tag is removed.
            tagTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
                final Boolean isFocused = newValue;
                final String text = tagTextField.getText();
                if (isFocused) {
                    prevTagText.set(text);
                    if (tagTextField.isEditable()) {
                        tagTextField.setStyle("");
                    }
                } else {
                    tagTextField.setStyle("-fx-background-color:transparent");
                }
                if (editable && !isFocused && !text.equals(prevTagText.getValue())) {
                    Optional<String> tagKeyStringOpt = AccessPointTagView.getTagKeyString(text);
                    if (tagKeyStringOpt.isPresent()) {
                        String theTagValue = AccessPointTagView.getTagValueString(text);
                        // The target key is looked up before the old entry is removed. If the key
                        // is kept unchanged, the same TagKey object is removed and put back with
                        // the new value.
                        TagKey theTagKey = multiAPEditModel.findTagKeyFromTagsSuggestedValue(tagKeyStringOpt.get())
                                .orElse(new TagKey(tagKeyStringOpt.get(), ""));
                        multiAPEditModel.findTagKeyFromTagsSuggestedValue(key)
                                .ifPresent( (k) -> multiAPEditModel.getTagsSuggestedValue().remove(k) );
                        multiAPEditModel.getTagsSuggestedValue().put(theTagKey, Optional.of(theTagValue));
                        updateTagEditViews();
                    } else {
                        // Runs the remove button's handler directly; that handler never reads its
                        // event, so null is passed.
                        tagRemoveButton.getOnMousePressed().handle(null);
                    }
                }
            });

            tagTextField.setOnKeyPressed( ke -> {
                if (ke.getCode().equals(KeyCode.ENTER)) {
                    // Taking focus away here triggers the commit in the focus listener.
                    requestFocusNodeAfterTagEdit.requestFocus();
                }
            } );
            return tagTextField;
        }

        /**
         * Pressing the button scans every key and picks the one whose key string equals this
         * view's key; if several match, the last one seen wins. Only that entry is removed. With
         * no match, the views are still rebuilt.
         */
        private Button createTagRemoveButton() {
            final Button tagRemoveBtn = AccessPointTagView.createTagRemoveButton();
            tagRemoveBtn.setOnMousePressed( me -> {
                Map<TagKey, Optional<String>> multiTagsSuggestedValue
                        = multiAPEditModel.getTagsSuggestedValue();
                Iterator<TagKey> tagKeyIt = multiTagsSuggestedValue.keySet().iterator();
                Optional<TagKey> tagKeyRemoveOpt = Optional.empty();
                while (tagKeyIt.hasNext()) {
                    TagKey theTagKey = tagKeyIt.next();
                    if (theTagKey.getKey().equals(tagKey)) {
                        tagKeyRemoveOpt = Optional.of(theTagKey);
                    }
                }
                tagKeyRemoveOpt.ifPresent( tagKeyRemove -> multiTagsSuggestedValue.remove(tagKeyRemove) );
                updateTagEditViews();
            } );
            return tagRemoveBtn;
        }

        public TextField getTagEditTextField() {
            return this.tagEditTextField;
        }

        public Button getTagRemoveButton() {
            return this.tagRemoveButton;
        }

        @Override
        public int compareTo(MultipleTagsEditView o) {
            return this.tagKey.compareToIgnoreCase(o.tagKey);
        }
    }
}
