/*
 * Shows one tag of a multi access point edit as a text field reading "key : value", with an
 * indication label on the left and a remove button on the right. A tag with no value is shown as
 * unknown and cannot be edited. When an edited field loses focus with changed text, the old tag is
 * removed from the owning view's model, the parsed tag is added, and the owning view rebuilds
 * every field. Clearing the key acts like pressing remove, and instances sort by key ignoring
 * case.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

import org.controlsfx.control.textfield.CustomTextField;

public class MultipleTagsEditView implements Comparable<MultipleTagsEditView> {

    private final boolean editable;

    private final TextField tagEditTextField;

    private final Button tagRemoveButton;

    private final Label tagIndicationLabel;

    private final String tagKey;

    final MultipleAccessPointsTagView tagView;

    public MultipleTagsEditView(MultipleAccessPointsTagView tagView, String tagKey, Optional<String> tagValue) {

        this.tagView = tagView;
        this.tagKey = tagKey;
        editable = tagValue.isPresent();
        tagRemoveButton = createTagRemoveButton();
        tagIndicationLabel = AccessPointTagView.createTagIndicationLabel();
        tagEditTextField = createTagEditTextField(tagKey, tagValue);
    }

    /**
     * For key "floor", Optional.of("2") gives "floor : 2", Optional.of("") gives just "floor", and
     * an empty Optional gives "floor : [ ? ]".
     */
    private String createTagEditTextFieldText(String tagKey, Optional<String> tagValue) {

        StringBuilder sb = new StringBuilder();
        sb.append(tagKey);

        if (tagValue.isPresent()) {
            if (!tagValue.get().isEmpty()) {
                sb.append(" : ").append(tagValue.get());
            }
        } else { // No value: shown as unknown.
            sb.append(" : [ ? ]");
        }

        return sb.toString();
    }

    private TextField createTagEditTextField(String tagKey, Optional<String> tagValue) {
        CustomTextField textField = new CustomTextField();
        textField.setLeft(tagIndicationLabel);
        textField.setRight(tagRemoveButton);
        textField.setPadding(new Insets(4, 0, 4, 0));
        textField.setEditable(editable);

        if (!editable) {
            textField.setCursor(null);
        }

        JavaFXStyle.styleTextField(textField, "tag-edit-field", "font-weight-normal");
        textField.setText(createTagEditTextFieldText(tagKey, tagValue));
        // The width is set once from the initial text and the regular font.
        textField.setPrefWidth(AccessPointTagView.approximateNeededComponentWidth(textField.getText(), ESSFont.REGULAR.getJFXFont(),
                Optional.of(38.0)));
        // Holds the text at the moment focus was gained, so the change check below compares
        // against that rather than against the first text.
        SimpleStringProperty tagInitialValueProperty = new SimpleStringProperty(textField.getText());

        textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            String tag = textField.getText();
            if (newValue) {
                tagInitialValueProperty.set(tag);
            } else if (editable && !tag.equals(tagInitialValueProperty.getValue())) {

                Optional<String> tagKeyString = AccessPointTagView.getTagKeyString(tag);
                if (tagKeyString.isPresent()) {

                    String tagValueString = AccessPointTagView.getTagValueString(tag);
                    // The target key is looked up before the old one is removed, so editing only
                    // the value of "floor" finds the existing TagKey and puts it back with the new
                    // value.
                    TagKey tagKeyToModify = tagView.multiAPEditModel.findTagKeyFromTags(tagKeyString.get())
                            .orElse(new TagKey(tagKeyString.get(), ""));

                    // Remove existing tag.
                    tagView.multiAPEditModel.findTagKeyFromTags(tagKey)
                            .ifPresent(existingKey -> tagView.multiAPEditModel.getTagsValue().remove(existingKey));

                    // Set new tag
                    tagView.multiAPEditModel.addTag(tagKeyToModify, Optional.of(tagValueString));

                    // The rebuild replaces this view and its text field with new ones.
                    tagView.updateTagEditViews();

                } else {
                    // The remove handler never reads its event, so passing null just removes this
                    // tag and rebuilds.
                    tagRemoveButton.getOnMousePressed().handle(null);
                }
            }
        });

        textField.setOnKeyPressed(keyEvent -> {
            // Enter does not commit directly; moving focus away fires the focus listener above,
            // which does.
            if (keyEvent.getCode().equals(KeyCode.ENTER) && tagView.requestFocusNodeAfterTagEdit != null) {
                tagView.requestFocusNodeAfterTagEdit.requestFocus();
            }
        });

        return textField;
    }

    private Button createTagRemoveButton() {

        Button tagRemoveButton = AccessPointTagView.createTagRemoveButton();

        tagRemoveButton.setOnMousePressed(mouseEvent -> {

            Optional<TagKey> tagToRemove = Optional.empty();

            // Matching is by exact, case-sensitive key text, and if several keys match, the last
            // one found is removed.
            for (TagKey key : tagView.multiAPEditModel.getTagsValue().keySet()) {
                if (key.getKey().equals(tagKey)) {
                    tagToRemove = Optional.of(key);
                }
            }
            tagToRemove.ifPresent(tagView.multiAPEditModel::removeTag);
            tagView.updateTagEditViews();

        });

        return tagRemoveButton;

    }

    public TextField getTagEditTextField() {
        return tagEditTextField;
    }

    @Override
    public int compareTo(MultipleTagsEditView o) {
        // Keys differing only in case compare equal, and since Collections.sort is stable they
        // keep the tag map's iteration order.
        return tagKey.compareToIgnoreCase(o.tagKey);
    }
}
