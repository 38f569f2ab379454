/*
 * Renders one note container as a grid. The first row holds the first note's shortened text, the
 * note count, the type name and two icon buttons. Optional second and third rows show the source
 * name, the creator and the tags. updateItem stores the container, refreshData fills the labels,
 * and refreshContent adds or removes the optional rows according to three detail toggles shared by
 * every box. Nodes are built once in the constructor and reused for each container shown, and the
 * buttons act on whichever container is current when clicked.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaNoteContainer;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerUtils;
import com.sellenia.sitesurvey.ui.lists.ItemDetailsController;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Optional;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class NotesTreeBox extends GridPane {

    private static final String CREATOR_PROPERTY_NAME = Messages.getString("NoteTreeBox.Creator");
    private static final String TAGS_PROPERTY_NAME = Messages.getString("AccessPointEditView.Tags");
    private static final String OTHER_PROPERTY_NAME = Messages.getString("NoteTreeBox.Other");

    /**
     * Static, so each toggle is registered once and shared by all boxes. They default to false,
     * which hides the optional rows.
     */
    private static final BooleanProperty SHOW_CREATOR_PROPERTY = ItemDetailsController.NOTES.addShowDetailsProperty(CREATOR_PROPERTY_NAME, false);
    private static final BooleanProperty SHOW_TAGS_PROPERTY = ItemDetailsController.NOTES.addShowDetailsProperty(TAGS_PROPERTY_NAME, false);
    private static final BooleanProperty SHOW_OTHER_PROPERTY = ItemDetailsController.NOTES.addShowDetailsProperty(OTHER_PROPERTY_NAME, false);

    private static final double GRID_GAP = 10;
    /**
     * For example, 3 hidden tags give "  + 3 " followed by the localized tags word.
     */
    private static final String MORE_TAGS_AMOUNT_FORMAT_TEXT = "  + %d " + Messages.getString("AccessPointBox.Tags");
    private static final String NO_TEXT = "<" + Messages.getString("NoteTreeBox.NoText") + ">";
    public static final String IMAGE_NOTE_TEXT = "<" + Messages.getString("NoteTreeBox.ImageNote") + ">";

    /**
     * An instance field, one per box, because a JavaFX node can have only one parent.
     */
    private final ImageView LOCATE_IMAGEVIEW = ThemeIcon.MISC_LOCATE.getImageView(16);
    private final NoteImageHandler noteImageHandler;
    private final ProjectService projectService;
    private final MapModel mapModel;

    private Label sourceNameLabel;
    private Label noteCreatorLabel;
    private FlowPane tagsPane;
    private Label moreTagsIndicationLabel;
    private Label notetextLabel;
    private Label amountLabel;
    private Label noteTypeLabel;
    private StackPane showNotesButtonPane;
    private StackPane locateItemButtonPane;

    private NoteContainer note;

    public NotesTreeBox(NoteImageHandler noteImageHandler,
                        ProjectService projectService,
                        MapModel mapModel) {
        this.noteImageHandler = noteImageHandler;
        this.projectService = projectService;
        this.mapModel = mapModel;

        setupBoxGridStyling();

        // Must run before any updateItem, since refreshData writes to every label and to both
        // button panes built here.
        createContent();
    }

    private void setupBoxGridStyling() {
        setHgap(GRID_GAP);
        setVgap(5);
        setPadding(new Insets(GRID_GAP));
        ColumnConstraints leftColumnConstraints = new ColumnConstraints();
        leftColumnConstraints.setHalignment(HPos.LEFT);
        leftColumnConstraints.setHgrow(Priority.ALWAYS);
        // Three columns: a growing left column for the text, and two right-aligned columns for the
        // type label and the buttons.
        getColumnConstraints().setAll(leftColumnConstraints, createRightColumnConstraints(), createRightColumnConstraints());
        getStyleClass().add("color-accesspoint");
    }

    private ColumnConstraints createRightColumnConstraints() {
        ColumnConstraints rightConstraints = new ColumnConstraints();
        rightConstraints.setHalignment(HPos.RIGHT);
        rightConstraints.setFillWidth(true);
        return rightConstraints;
    }

    private void createContent() {
        notetextLabel = JavaFXStyle.createLabel(false, "font-weight-bold");
        amountLabel = JavaFXStyle.createLabel(false);
        noteTypeLabel = JavaFXStyle.createLabel(true);
        HBox firstRow = new HBox(5);
        firstRow.setAlignment(Pos.CENTER_LEFT);
        firstRow.getChildren().setAll(notetextLabel, amountLabel);
        add(firstRow, 0, 0);
        add(noteTypeLabel, 1, 0);
        add(createButtonsBox(), 2, 0);

        // These nodes are not added here; refreshContent places them only when their toggle is on
        // and they have content.
        sourceNameLabel = JavaFXStyle.createLabel(false);
        noteCreatorLabel = JavaFXStyle.createLabel(false);

        tagsPane = new FlowPane();
        moreTagsIndicationLabel = JavaFXStyle.createLabel(false, "font-color-blue");
        moreTagsIndicationLabel.setCursor(Cursor.HAND);
        // Clicking "+N" re-fills the tags with no length limit, so all of them show. The next
        // updateItem applies the limit again.
        moreTagsIndicationLabel.setOnMousePressed(event -> refreshTagsData(true));
    }

    public void updateItem(NoteContainer note) {
        this.note = note;

        // refreshData must come first, because refreshContent checks the label texts and tag nodes
        // it sets.
        refreshData();
        refreshContent();
    }

    private void refreshData() {
        notetextLabel.setText(getNoteText(note));
        // For example, a container with two notes shows "(2)".
        amountLabel.setText(String.format("(%d)", note.getNumberOfNotes()));
        noteTypeLabel.setText(note.getTypeName());

        JavaFXStyle.setPaneIcon(showNotesButtonPane, NoteContainerUtils.getNoteIcon(note, note.containsNotes(), note.containsImages(), false));
        // The locate button shows only for map-relevant containers whose position is known.
        locateItemButtonPane.setVisible(note.isMapRelevant() && !note.getPosition().isUnknown());

        sourceNameLabel.setText(note.getName());

        // The creator of the first note, or empty when there is none. An empty text keeps the
        // creator row hidden.
        noteCreatorLabel.setText(note.findFirst().map(Note::getCreatedBy).orElse(""));
        // Sets the minimum width to the text width plus 5, so the grid does not shrink the label
        // below its text.
        noteCreatorLabel.setMinWidth(new Text(noteCreatorLabel.getText()).getLayoutBounds().getWidth() + 5);

        refreshTagsData(false);
    }

    // Unless expanded by a click, only tags fitting a limited total text length are shown
    private void refreshTagsData(boolean isFromClick) {
        // Clearing first also removes the "+N" label and any tags from the previous container.
        tagsPane.getChildren().clear();
        Set<String> tagsInNotes = note.getTagsInNotes();

        if (!tagsInNotes.isEmpty()) {
            int tagsAdded = 0;
            for (String tagInNotes : tagsInNotes) {
                // Example: tags of length 20, 30, 10 and 4 in that order. The first is added
                // (0+20<55), then the second (20+30=50). The third is skipped (50+10=60). The
                // fourth is added (50+4=54). One tag remains, so "+ 1" is shown.
                int currentLabelsLength = tagsPane.getChildren().stream()
                        .mapToInt(labelInPane -> ((Label) labelInPane).getText().length())
                        .sum();
                if (isFromClick || currentLabelsLength + tagInNotes.length() < 55) {
                    Label tagLabel = JavaFXStyle.createLabel(false);
                    tagLabel.setText(tagInNotes);
                    tagsPane.getChildren().add(tagLabel);
                    tagsAdded++;
                }
            }
            int remainingTags = tagsInNotes.size() - tagsAdded;
            if (remainingTags > 0) {
                moreTagsIndicationLabel.setText(String.format(MORE_TAGS_AMOUNT_FORMAT_TEXT, remainingTags));
                tagsPane.getChildren().add(moreTagsIndicationLabel);
            }
        }
    }

    private void refreshContent() {
        // Each optional node is added only when its toggle is on and it has content, and only if
        // it is not already a child, since JavaFX rejects duplicate children.
        if (SHOW_OTHER_PROPERTY.get() && !sourceNameLabel.getText().isBlank()) {
            if (!getChildren().contains(sourceNameLabel)) {
                add(sourceNameLabel, 0, 1);
            }
        } else {
            getChildren().remove(sourceNameLabel);
        }
        if (SHOW_CREATOR_PROPERTY.get() && !noteCreatorLabel.getText().isBlank()) {
            if (!getChildren().contains(noteCreatorLabel)) {
                // A column span of Integer.MAX_VALUE lets the node span all remaining columns.
                add(noteCreatorLabel, 1, 1, Integer.MAX_VALUE, 1);
            }
        } else {
            getChildren().remove(noteCreatorLabel);
        }
        if (SHOW_TAGS_PROPERTY.get() && !tagsPane.getChildren().isEmpty()) {
            if (!getChildren().contains(tagsPane)) {
                add(tagsPane, 0, 2, Integer.MAX_VALUE, 1);
            }
        } else {
            getChildren().remove(tagsPane);
        }
    }

    /**
     * Returns at most the first 15 characters of the first note's text; for example, "Cable tray
     * blocked" becomes "Cable tray bloc". Blank text on a note with images gives IMAGE_NOTE_TEXT.
     * No note, or blank text without images, gives NO_TEXT.
     */
    public static String getNoteText(NoteContainer note) {
        Optional<Note> first = note.findFirst();
        if (first.isPresent()) {
            String text = first.get().getText();
            if (!text.isBlank()) {
                return text.substring(0, Math.min(text.length(), 15));
            }
            if (first.get().hasImages()) {
                return IMAGE_NOTE_TEXT;
            }
        }
        return NO_TEXT;
    }

    private HBox createButtonsBox() {
        // The lambdas read the note field when clicked, so they act on the container currently
        // shown.
        showNotesButtonPane = JavaFXStyle.createIconPane(null, () -> showNotes(note));
        locateItemButtonPane = JavaFXStyle.createIconPane(LOCATE_IMAGEVIEW, () -> highlight(note));

        HBox buttonsBox = new HBox(GRID_GAP);
        buttonsBox.setAlignment(Pos.CENTER_RIGHT);
        buttonsBox.getChildren().setAll(showNotesButtonPane, locateItemButtonPane);
        return buttonsBox;
    }

    private void highlight(NoteContainer note) {
        // A user-defined area is highlighted by its boundary, each point placed on the area's map;
        // any other container is highlighted at its position.
        if (note instanceof UserDefinedAreaNoteContainer) {
            UserDefinedArea area = ((UserDefinedAreaNoteContainer) note).getParent();
            mapModel.highlightBoundaryByPoints(area.getPoints().stream().map(areaPoint -> new Position(area.getMap(), areaPoint.getPoint())).toList());
        } else {
            mapModel.highlightPosition(note.getPosition());
        }
    }

    private void showNotes(NoteContainer note) {
        // Opens the notes view for this container with the current user name.
        EditMapNotesView.showNotes(note, noteImageHandler, projectService.getCurrentUserName(), null);
    }

}
