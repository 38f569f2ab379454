/*
 * Builds a JavaFX view of a custom note's notes and manages adding, editing and deleting them.
 * createNoteFlowSection lays out one grid per note, each with an options menu that appears while
 * the mouse is over the grid. A single active note is either a blank new note or, after Edit, the
 * model's own note instance. Images can be added to it or marked for removal, and sendAction
 * commits the text, history and image removals. Model changes run through the command history when
 * one is set, and registered listeners are notified on edit, image add and delete.
 */
package com.sellenia.sitesurvey.ui.note;

import com.domainlanguage.time.TimePoint;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.note.Note;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Builds the note flow region and connects the notes to it.
 */
public class NoteFlowController {

    private static final int GRID_PANE_MIN_WIDTH = 400;
    private static final int GRID_PANE_VERTICAL_GAP = 10;
    private static final int GRID_PANE_HORIZONTAL_GAP = 5;
    private static final int GRID_PANE_PADDING = 15;

    private final static int GRID_COLUMN_MIN_WIDTH = 0;
    private final static int GRID_COLUMN_MAX_WIDTH = 180;
    private final static int LAST_COLUMN_WIDTH = 30;

    private static final int THUMBNAIL_SIZE = 100;

    private static final String EMPTY_STRING = "";
    private static final String EDIT_NOTES_VIEW_CSS = "EditNotesView.css";
    private static final String MENU_ITEM = "menu-item";
    private static final String NOTE = "note";
    private static final String CREATED_BY = "created-by";

    /**
     * Loaded once for the class and shared by every options button.
     */
    private static final Image OPTIONS_ICON = IconManager.getIconAsJfxImage("notes-more-options.png");

    private final CustomNote customNote;
    private final NoteImageHandler imageHandler;
    private final UpdateSupport editingSupport = new UpdateSupport();
    private final UpdateSupport imageAddedSupport = new UpdateSupport();
    private final UpdateSupport noteDeletedSupport = new UpdateSupport();

    /**
     * Starts blank for composing a new note; editNote replaces it with the model's instance, so
     * later changes apply to that stored note.
     */
    private Note activeNote = new Note(EMPTY_STRING);
    private String currentUser;
    /**
     * Images are only taken off the active note in sendAction; cancelEditing discards the marks
     * without touching the note.
     */
    private List<com.sellenia.sitesurvey.model.image.Image> imagesToRemove = new ArrayList<>();
    /**
     * When null, model changes run directly without being recorded.
     */
    private CommandHistory commandExecutor;

    public NoteFlowController(CustomNote customNote, NoteImageHandler imageHandler, String currentUser) {
        this.customNote = customNote;
        setCurrentUser(currentUser);
        this.imageHandler = imageHandler;
    }

    /**
     * Builds a box with one grid per note; notes created by the current user are aligned to the right.
     */
    public VBox createNoteFlowSection() {
        VBox noteFlowBox = new VBox();
        noteFlowBox.setPadding(new Insets(10));
        // The stylesheet is resolved relative to this class's package.
        noteFlowBox.getStylesheets().add(getClass().getResource(EDIT_NOTES_VIEW_CSS).toString());
        noteFlowBox.setFillWidth(true);

        // Add notes if they exist
        if (customNote.containsNotes()) {
            for (Note note : customNote.getNotes() ) {
                // A note is treated as the user's own only when its creator is present and equals
                // the current user; a null current user never matches.
                if (note.getHistory().getCreatedBy().isPresent()
                        && note.getHistory().getCreatedBy().get().equals(getCurrentUser())) {
                    noteFlowBox.getChildren().add(createNoteGrid(note, true));
                } else {
                    noteFlowBox.getChildren().add(createNoteGrid(note, false));
                }
            }
        }

        return noteFlowBox;
    }

    private HBox createNoteGrid(final Note note, final boolean currentUserOwnNote) {

        GridPane gridPane = new GridPane();
        gridPane.setPadding(new Insets(GRID_PANE_PADDING));
        gridPane.setHgap(GRID_PANE_HORIZONTAL_GAP);
        gridPane.setVgap(GRID_PANE_VERTICAL_GAP);
        gridPane.setMinWidth(GRID_PANE_MIN_WIDTH);

        // The wrapping HBox lets the whole grid be pushed to the right for the user's own notes.
        HBox alignmentHelper = new HBox(gridPane);

        createInfoSection(note, gridPane);

        createNoteContentSection(note, gridPane);

        HBox editButtons = createEditButtons(note, gridPane);
        // Row 0 holds date, creator and edited marker in columns 0 to 2, with the options box in
        // column 3.
        gridPane.add(editButtons, 3, 0);

        if (currentUserOwnNote) {
            alignmentHelper.setAlignment(Pos.CENTER_RIGHT);
            gridPane.setAlignment(Pos.CENTER_RIGHT);
        }

        // Column layout: column 0 takes its computed width, column 1 ranges from 0 to 180, column
        // 2 absorbs spare width, and column 3 is a fixed 30 for the options button.
        ColumnConstraints minWidthConstraint = new ColumnConstraints(GRID_COLUMN_MIN_WIDTH,
                Control.USE_COMPUTED_SIZE, GRID_COLUMN_MAX_WIDTH);
        ColumnConstraints editButtonsColumn = new ColumnConstraints(LAST_COLUMN_WIDTH);
        ColumnConstraints growPriorityConstraint = new ColumnConstraints();
        growPriorityConstraint.setHgrow(Priority.ALWAYS);

        gridPane.getColumnConstraints().addAll(
                new ColumnConstraints(Control.USE_COMPUTED_SIZE), minWidthConstraint,
                growPriorityConstraint, editButtonsColumn);
        gridPane.getStyleClass().add(NOTE);

        VBox.setMargin(alignmentHelper, new Insets(5));
        return alignmentHelper;
    }

    private void createNoteContentSection(Note note, GridPane gridPane) {
        final Label noteTextLabel = new Label();

        // Empty text leaves the label out of the grid; the wrap and span settings below then have
        // no visible effect.
        if (!note.getText().isEmpty()) {
            noteTextLabel.setText(note.getText());
            gridPane.add(noteTextLabel, 0, 1);
        }

        if (note.hasImages()) {
            // Thumbnails go to row 3, below the text in row 1, which spans all columns.
            gridPane.addRow(3, imageHandler.createImageRow(note, false, THUMBNAIL_SIZE));
        }

        noteTextLabel.setWrapText(true);
        GridPane.setColumnSpan(noteTextLabel, Integer.MAX_VALUE);
    }

    private void createInfoSection(Note note, GridPane noteBox) {
        // The legacy text stays when there is no creation time, or when the creator is absent;
        // otherwise it is replaced by the creator's name.
        final Label createdByLabel = new Label(Messages.getString("NoteController.LegacyNote"));
        createdByLabel.getStyleClass().add(CREATED_BY);

        // Add created date
        if (note.getHistory().getCreatedAt().isPresent()) {
            // Uses the default locale's short date and time style, built for each note that has a
            // creation time.
            final DateFormat createdOnDateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

            noteBox.add(new Label(note.getHistory().getCreatedAt().isPresent()
                    ? createdOnDateFormat.format(note.getHistory().getCreatedAt().get().asJavaUtilDate())
                    : EMPTY_STRING), 0, 0);

            if (note.getHistory().getCreatedBy().isPresent()) {
                createdByLabel.setText(note.getHistory().getCreatedBy().get());
            }
            noteBox.add(createdByLabel, 1, 0);

        } else {
            // Without a creation time there is no date label, so the creator label moves to column
            // 0.
            noteBox.add(createdByLabel, 0,0);
        }

        // Signify edited notes
        if (note.getHistory().getModifiedAt().isPresent()) {
            // Only the modification time decides the marker; the modifier is not shown.
            noteBox.add(new Label(String.format("(%s)", Messages.getString("NoteFlowController.Edited"))), 2, 0); // NOI18N
        }
    }

    private HBox createEditButtons(Note note, GridPane gridPane) {
        HBox box = new HBox();
        final Button optionsButton = new Button(EMPTY_STRING, new ImageView(OPTIONS_ICON));
        optionsButton.getStyleClass().add("imageButton");
        final ContextMenu contextMenu = createContextMenu(note, box);

        // Hovering anywhere over the grid shows the options box, and leaving the grid hides it
        // again.
        setHoverActionsEnabled(gridPane, box, true);

        // While the menu is open, hover handling is switched off so the button stays visible when
        // the pointer moves onto the menu. Once the menu closes, hovering is restored and the box
        // hidden until the mouse moves over the grid again.
        contextMenu.showingProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                setHoverActionsEnabled(gridPane, box, false);
            } else {
                setHoverActionsEnabled(gridPane, box, true);
                box.setVisible(false);
            }
        });

        // The same button toggles the menu, which opens to the button's right.
        optionsButton.setOnMouseClicked(al -> {
            if (contextMenu.isShowing()) {
                contextMenu.hide();
            } else {
                contextMenu.show(optionsButton, Side.RIGHT, 0, 0);
            }
        });

        GridPane.setHalignment(optionsButton, HPos.RIGHT);

        box.getChildren().add(optionsButton);
        box.setVisible(false);
        return box;
    }

    private void setHoverActionsEnabled(GridPane gridPane, HBox box, boolean enabled) {
        if (enabled) {
            gridPane.setOnMouseMoved(ev -> box.setVisible(true));
            gridPane.setOnMouseExited(ev -> box.setVisible(false));
        } else {
            gridPane.setOnMouseMoved(ev -> {});
            gridPane.setOnMouseExited(ev -> {});
        }
    }

    private ContextMenu createContextMenu(Note note, HBox box) {
        final ContextMenu contextMenu = new ContextMenu();

        MenuItem editMenuItem = new MenuItem(Messages.getString("NoteController.Edit"));
        editMenuItem.getStyleClass().add(MENU_ITEM);
        editMenuItem.setOnAction(event -> {
            // Replaces the grid's first style class, so the note is styled as being edited.
            box.getParent().getStyleClass().set(0, "editing");
            editNote(note);
        });

        MenuItem deleteMenuItem = new MenuItem(Messages.getString("NoteController.Delete"));
        deleteMenuItem.getStyleClass().add(MENU_ITEM);
        deleteMenuItem.setOnAction(event -> deleteAction(note));

        contextMenu.getItems().addAll(editMenuItem, deleteMenuItem);
        return contextMenu;
    }

    /**
     * Stores the text and history of the active note and adds it to the model when it is a new note.
     */
    public void sendAction(boolean editNote, String noteTextArea) {
        // An edit stamps the modifier and modification time; a new note records only its creator
        // here.
        if (editNote) {
            activeNote.getHistory().setModifiedBy(getCurrentUser());
            activeNote.getHistory().setModifiedAt(TimePoint.from(System.currentTimeMillis()));
        } else {
            activeNote.getHistory().setCreatedBy(getCurrentUser());
        }

        if (!imagesToRemove.isEmpty()) {
            for (com.sellenia.sitesurvey.model.image.Image image : imagesToRemove) {
                activeNote.removeImage(image);
            }
        }

        activeNote.setText(noteTextArea);

        // Any note still lacking a creation time, a new one included, gets the current time.
        if (!activeNote.getHistory().getCreatedAt().isPresent()) {
            activeNote.getHistory().setCreatedAt(TimePoint.from(System.currentTimeMillis()));
        }

        // Only new notes are added; an edited note is already the model's own instance.
        if (!editNote) {
            runWithCommandExecutor(() -> customNote.addNote(activeNote));
        }

        // Re-sorting after each send keeps the new or edited note in timestamp order.
        customNote.sortByTimeStamp();
        // Resets state so the next call starts from a fresh blank note.
        clearActiveNote();
    }

    private void clearActiveNote() {
        imagesToRemove.clear();
        activeNote = null;
        activeNote = new Note(EMPTY_STRING);
    }

    private void deleteAction(Note note) {
        // Listeners are notified after the removal whether or not a command history is set.
        runWithCommandExecutor(() -> customNote.removeNote(note));
        noteDeletedSupport.stateUpdated();
    }

    private void runWithCommandExecutor(Runnable runnable) {
        if (commandExecutor == null) {
            runnable.run();
        } else {
            // Wrapping the change in an AtomicOperationCommand records it in the command history.
            commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> runnable.run()));
        }
    }

    private void editNote(Note note) {
        this.activeNote = note;
        // Listeners can then read getEditableNoteText to fill their editor with this note's text.
        editingSupport.stateUpdated();
    }

    public void addImage(com.sellenia.sitesurvey.model.image.Image image) {
        // The image is added to the active note at once, not on sendAction; when editing, that is
        // the stored note.
        activeNote.addImage(image);
        imageAddedSupport.stateUpdated();
    }

    public void addEditingListener(UpdateListener listener) {
        editingSupport.addUpdateListener(listener);
    }

    public void addImageAddedListener(UpdateListener listener) {
        imageAddedSupport.addUpdateListener(listener);
    }

    public void addNoteDeletedListener(UpdateListener listener) {
        noteDeletedSupport.addUpdateListener(listener);
    }

    public String getEditableNoteText() {
        return activeNote.getText();
    }

    public Note getActiveNote() {
        return activeNote;
    }

    public void cancelEditing(){
        // Discards the removal marks and the active note; text typed in the editor is never
        // applied.
        clearActiveNote();
    }

    public void markAsRemoved(com.sellenia.sitesurvey.model.image.Image image) {
        imagesToRemove.add(image);
    }

    /**
     * Starts editing the first note of the model.
     */
    public void pressEditButton() {
        // Acts on the first note of the model rather than a chosen one.
        editNote(customNote.getFirstNote());
    }

    /**
     * Deletes the first note of the model.
     */
    public void pressDeleteButton() {
        // Also notifies delete listeners, like the menu's Delete item.
        deleteAction(customNote.getFirstNote());
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public boolean isMarkedAsRemoved(com.sellenia.sitesurvey.model.image.Image image) {
        // The check uses the images' equals, as List.contains does.
        return imagesToRemove.contains(image);
    }

    public int getCountOfRemovedImages() {
        return imagesToRemove.size();
    }

    /**
     * Passing null makes later model changes run directly again.
     */
    public void setCommandExecutor(CommandHistory commandExecutor) {
        this.commandExecutor = commandExecutor;
    }
}
