/*
 * Edits tags shared by several access points at once, keeping the tags in the edit model and
 * mirroring them as a row of text fields. Each call to updateTagEditViews discards the old
 * MultipleTagsEditView objects, builds one per entry of the model's tag map, sorts them by key and
 * puts the add-tag field first in the flow pane. Picking a tag from the add popup and each change
 * or removal made in a MultipleTagsEditView writes to the model and then calls updateTagEditViews,
 * so the model is the only lasting state.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import org.controlsfx.control.PopOver;

public class MultipleAccessPointsTagView extends AccessPointTagView {

    /**
     * Package-private because MultipleTagsEditView reads and changes the tags through it directly.
     */
    final MultipleAccessPointsEditModel multiAPEditModel;

    /**
     * Only used to refresh the notification text after a rebuild, so every use is null-checked.
     */
    private final MultipleAccessPointsEditView multiAPEditView; // ok to be null
    
    private final AccessPointEditor accessPointService;

    private final List<MultipleTagsEditView> tagEditViews;

    /**
     * Package-private so each MultipleTagsEditView can move focus here when Enter is pressed; it
     * may be null.
     */
    final Node requestFocusNodeAfterTagEdit;

    private final Pane tagEditNodesPane;
    
    private final Label tagsLabel;

    // Text of the tag selected from the tag selection popup.
    private String addTagPopupText = "";

    public MultipleAccessPointsTagView(MultipleAccessPointsEditModel multiAPEditModel,
            AccessPointEditor accessPointService,
            Node requestFocusNodeAfterTagEdit,
            MultipleAccessPointsEditView multiAPEditView,
            ReportingHooks reportingHooks,
            CommandHistory commandHistory) {
        super(accessPointService, reportingHooks, commandHistory, false, requestFocusNodeAfterTagEdit,
                multiAPEditModel.getSystemSettings(), null);
        
        this.multiAPEditModel = multiAPEditModel;
        this.multiAPEditView = multiAPEditView;
        this.accessPointService = accessPointService;
        this.requestFocusNodeAfterTagEdit = requestFocusNodeAfterTagEdit;
        tagEditNodesPane = AccessPointEditView.createTagsFlowPane();
        tagEditViews = new ArrayList<>();
        tagsLabel = SimulatedRadioHelper.createTagsLabel();
        // Built here so the pane already holds the add field and one field per model tag when
        // first shown.
        updateTagEditViews();
    }

    public Pane getTagEditMainPane() {
        return tagEditNodesPane;
    }

    public void updateTagEditViews() {

        // Old views are dropped rather than updated; their text fields leave the pane when setAll
        // replaces the children.
        tagEditViews.clear();

        Map<TagKey, Optional<String>> tags = multiAPEditModel.getTagsValue();

        tags.forEach((tagKey, tagValue) -> {
            MultipleTagsEditView mAPTagEditView = new MultipleTagsEditView(MultipleAccessPointsTagView.this, tagKey.getKey(),
                    tagValue);
            tagEditViews.add(mAPTagEditView);
        });

        // Uses MultipleTagsEditView.compareTo, a case-insensitive key order, so "floor" comes
        // before "Room".
        Collections.sort(tagEditViews);

        List<TextField> tagTextFields = new ArrayList<>();
        // The add field always stays first, ahead of the sorted tag fields.
        tagTextFields.add(tagAddTextField);

        tagTextFields.addAll(tagEditViews.stream().map(tagEdit -> tagEdit.getTagEditTextField()).collect(Collectors.toList()));
        tagEditNodesPane.getChildren().setAll(tagTextFields);

        // Update message about edit field.
        if (multiAPEditView != null) {
            multiAPEditView.updateNotificationsLabelText();
        }
    }

    /**
     * The selected text is stored even when no key can be parsed from it, in which case the model
     * is left unchanged.
     */
    @Override
    protected void onTagSelected(String text) {
        addTagPopupText = text;
        Optional<String> addKey = getTagKeyString(addTagPopupText);
        if (addKey.isPresent()) {
            // A key already known to the repository is reused; otherwise a new TagKey is built
            // with an empty second argument.
            TagKey tagKey = accessPointService.getTagKeyRepository().findTagKey(addKey.get())
                    .orElse(new TagKey(addKey.get(), ""));
            multiAPEditModel.addTag(tagKey, Optional.of(AccessPointTagView.getTagValueString(addTagPopupText)));

            updateTagEditViews();
        }
    }

    @Override
    protected Label getTagAddTitleLabel() {

        Label titleLabel = new Label();
        titleLabel.setPadding(new Insets(5, 0, 5, 0));
        JavaFXStyle.styleLabel(titleLabel, "font-color-primary-accent");

        return titleLabel;
    }

    /**
     * Only sets the title text and hands back the inherited popup instance.
     */
    public PopOver getTagAddPopup(String titleLabelText) {

        addTagPopupLabel.setText(titleLabelText);

        return addTagPopup;
    }

    public String getTagAddPopupText() {
        return addTagPopupText;
    }
    
    public Label getTagsLabel() {
        return tagsLabel;
    }

}
