/*
 * Builds a JavaFX column of note rows from a NoteContainer and manages the one note being written
 * or edited. createNoteFlowSection draws each stored note, placing notes created by the current
 * user on the right and all others on the left. Clicking a row's edit link makes that stored note
 * the active note and fires the editing listeners. sendAction then stamps author and time, drops
 * images queued through markAsRemoved, and either changes the text of the existing note or adds a
 * copy of a new one. Both paths go through runInExecutor so that a CommandHistory, once set, can
 * undo them. activeNote and imagesToRemove are the shared state, and clearActiveNote resets both.
 */
package com.sellenia.sitesurvey.ui.note;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.support.CommandHistory;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class NoteFlowController {
    private static final int NOTE_CONTENT_VERTICAL_GAP = 10;
    private static final int NOTE_CONTENT_HORIZONTAL_GAP = 5;
    private static final int NOTE_CONTENT_PADDING = 15;
    private static final int THUMBNAIL_SIZE = 100;
    private static final String EMPTY_STRING = "";
    private static final String EDIT_NOTES_VIEW_CSS = "EditNotesView.css";
    /**
     * Shown as the author label when a note has no creation time, or has a time but no creator.
     */
    private static final String LEGACY_NOTE_TEXT = Messages.getString("NoteController.UnknownAuthor");
    private static final String EDITED_TEXT = Messages.getString("NoteFlowController.Edited");
    private static final String EDIT_TEXT = Messages.getString("NoteController.Edit");
    private static final String DELETE_TEXT = Messages.getString("NoteController.Delete");

    private final NoteContainer noteContainer;
    private final NoteImageHandler imageHandler;
    private final UpdateSupport editingSupport = new UpdateSupport();
    private final UpdateSupport modifiedSupport = new UpdateSupport();
    private final UpdateSupport imageAddedSupport = new UpdateSupport();

    private String currentUser;
    /**
     * Never null after construction: it starts as an empty note and is replaced, not nulled, by
     * clearActiveNote. After editNote(Note) it is the container's own note object, so the history
     * and image changes in sendAction act on that stored note directly.
     */
    private Note activeNote = new Note(EMPTY_STRING);
    /**
     * Images queued for removal from the active note. They are applied only in sendAction and
     * cleared with the active note, and NoteImageHandler reads this list to hide them before that.
     */
    private final List<Image> imagesToRemove = new ArrayList<>();
    /**
     * While null, runInExecutor runs each action once and throws its undo away.
     */
    private CommandHistory commandExecutor;

    public NoteFlowController(NoteContainer noteContainer, NoteImageHandler imageHandler, String currentUser) {
        this.noteContainer = noteContainer;
        setCurrentUser(currentUser);
        this.imageHandler = imageHandler;
    }

    /**
     * widthProperty may be null; the rows are then not bound to the surrounding width. Rows follow
     * the container's iteration order.
     */
    public VBox createNoteFlowSection(ReadOnlyDoubleProperty widthProperty) {
        VBox box = new VBox(NOTE_CONTENT_VERTICAL_GAP);
        box.setPadding(new Insets(NOTE_CONTENT_VERTICAL_GAP));
        box.getStylesheets().add(getClass().getResource(EDIT_NOTES_VIEW_CSS).toString());
        box.setFillWidth(true);

        if (noteContainer.containsNotes()) {
            for (Note note : noteContainer.getNotes()) {
                // A note counts as the user's own only when a creator is recorded and equals the
                // current user, so notes without a creator always go on the left.
                if (note.getHistory().getCreatedBy().isPresent() && note.getHistory().getCreatedBy().get().equals(getCurrentUser())) {
                    box.getChildren().add(createNoteRow(note, true, widthProperty));
                } else {
                    box.getChildren().add(createNoteRow(note, false, widthProperty));
                }
            }
        }
        return box;
    }

    private BorderPane createNoteRow(Note note, boolean noteEditable, ReadOnlyDoubleProperty widthProperty) {
        BorderPane bigRow = new BorderPane();
        VBox noteContent = new VBox(NOTE_CONTENT_VERTICAL_GAP);
        noteContent.setPadding(new Insets(NOTE_CONTENT_PADDING));
        // -1 equals Region.USE_COMPUTED_SIZE, so the height follows the content.
        noteContent.setMaxHeight(-1);
        noteContent.setMinWidth(350);

        if(widthProperty != null) {
            // Keeps each note 20 pixels narrower than the available width, for example 600 gives a
            // maximum of 580.
            noteContent.maxWidthProperty().bind(widthProperty.subtract(20));
        }

        noteContent.getStyleClass().add("note");
        // Only placement depends on ownership: every row gets the same edit and delete links
        // below.
        if (noteEditable) {
            bigRow.setRight(noteContent);
        } else {
            bigRow.setLeft(noteContent);
        }

        BorderPane flexBox = new BorderPane();
        flexBox.setMinWidth(-1);
        noteContent.getChildren().add(flexBox);

        flexBox.setLeft(createInfoSection(note));
        // The edit links get the whole note box, so hovering anywhere on it shows them and editing
        // styles that box.
        flexBox.setRight(createEditButtons(note, noteContent));

        addNoteContentSection(note, noteContent);

        return bigRow;
    }

    private void addNoteContentSection(Note note, VBox noteContent) {
        // Notes with empty text get no label, which leaves image-only notes with just their
        // thumbnails.
        if (!note.getText().isEmpty()) {
            Label text = new Label();
            text.setWrapText(true);
            text.setText(note.getText());
            noteContent.getChildren().add(text);

            // Wrap width is the box width minus padding on both sides, for example 400 minus 2
            // times 15 gives 370.
            text.maxWidthProperty().bind(noteContent.widthProperty().subtract(NOTE_CONTENT_PADDING * 2));
        }
        if(note.hasImages()) {
            // Read-only thumbnails with no delete buttons, at most 100 pixels high.
            noteContent.getChildren().add(imageHandler.createImageRow(note, false, THUMBNAIL_SIZE));
        }
    }

    private HBox createInfoSection(Note note) {
        HBox infoSection = new HBox(NOTE_CONTENT_HORIZONTAL_GAP);
        infoSection.setAlignment(Pos.CENTER_LEFT);

        Label user = new Label(LEGACY_NOTE_TEXT);
        // The creator name is used only when a creation time exists too; otherwise the legacy
        // label stays.
        if (note.getHistory().getCreatedAt().isPresent()) {
            final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            Label date = new Label(dateTimeFormat.format(note.getHistory().getCreatedAt().get().asJavaUtilDate()));
            infoSection.getChildren().add(date);
            if (note.getHistory().getCreatedBy().isPresent()) {
                user.setText(note.getHistory().getCreatedBy().get());
            }
        }
        infoSection.getChildren().add(user);
        // Any recorded modification time adds an "edited" marker after the author.
        if (note.getHistory().getModifiedAt().isPresent()) {
            Label edit = new Label(String.format("(%s)", EDITED_TEXT));
            infoSection.getChildren().add(edit);
        }
        return infoSection;
    }

    private HBox createEditButtons(Note note, Pane container) {
        HBox editButtonBox = new HBox(NOTE_CONTENT_VERTICAL_GAP);
        editButtonBox.setMaxWidth(-1);
        editButtonBox.setAlignment(Pos.CENTER_RIGHT);

        showEditBoxOnNoteHover(container, editButtonBox);

        Hyperlink editButton = UIUtil.plainHyperlink(EDIT_TEXT);
        editButton.setOnAction((event) -> {
            container.getStyleClass().add("note-editing");
            editNote(note);
        });
        editButtonBox.getChildren().add(editButton);

        Hyperlink deleteButton = UIUtil.plainHyperlink(DELETE_TEXT);
        deleteButton.setOnAction((event) -> deleteAction(note));
        editButtonBox.getChildren().add(deleteButton);

        return editButtonBox;
    }

    private void showEditBoxOnNoteHover(Pane container, HBox editButtonBox) {
        editButtonBox.setVisible(false);
        // The links appear on mouse movement rather than entry and hide again when the pointer
        // leaves the box.
        container.setOnMouseMoved((event) -> editButtonBox.setVisible(true));
        container.setOnMouseExited((event) -> editButtonBox.setVisible(false));
    }

    /**
     * activeNoteIsModified is true when an existing note loaded through the edit link is being
     * saved and false for a new note. noteText is the final text.
     */
    public void sendAction(boolean activeNoteIsModified, String noteText) {
        if (activeNoteIsModified) {
            activeNote.getHistory().setModifiedBy(getCurrentUser());
            activeNote.getHistory().setModifiedAt(TimePoint.from(System.currentTimeMillis()));
        } else {
            activeNote.getHistory().setCreatedBy(getCurrentUser());
        }

        // Images are stripped directly on the active note before the command runs, so undo does
        // not bring them back.
        if (!imagesToRemove.isEmpty()) {
            for (Image image : imagesToRemove) {
                activeNote.removeImage(image);
            }
        }

        // The creation time is set only once, so edits keep the original timestamp.
        if (activeNote.getHistory().getCreatedAt().isEmpty()) {
            activeNote.getHistory().setCreatedAt(TimePoint.from(System.currentTimeMillis()));
        }

        if (activeNoteIsModified) {
            // The old text and the note reference are captured before clearActiveNote replaces
            // activeNote, so undo can restore that text on the same note.
            String oldText = activeNote.getText();
            Note note = activeNote;
            runInExecutor(() -> editNote(note, noteText), () -> editNote(note, oldText));
            clearActiveNote();
        } else {
            activeNote.setText(noteText);
            // The copy is what gets stored and what undo removes. The active note is then reset
            // inside addToNoteContainer, so the reset also happens on redo.
            Note copy = activeNote.copy();
            runInExecutor(() -> addToNoteContainer(copy), () -> removeFromNoteContainer(copy));
        }
    }

    private void editNote(Note note, String noteText) {
        note.setText(noteText);
        // Re-sorts after each text change so the flow order follows the timestamps.
        noteContainer.sortByTimeStamp();
        modifiedSupport.stateUpdated();
    }

    private void addToNoteContainer(Note note) {
        noteContainer.addNote(note);
        clearActiveNote();
    }

    private void clearActiveNote() {
        imagesToRemove.clear();
        // activeNote is replaced with a fresh empty note rather than left null, so getters stay
        // usable.
        activeNote = null;
        activeNote = new Note(EMPTY_STRING);
    }

    private void removeFromNoteContainer(Note note) {
        noteContainer.removeNote(note);
    }

    private void deleteAction(Note note) {
        // Undo re-adds the note through addToNoteContainer, which also resets the active note.
        runInExecutor(() -> removeFromNoteContainer(note), () -> addToNoteContainer(note));
    }

    /**
     * With an executor, redo reruns action and undo runs undoAction. Both lambdas must be
     * repeatable, because a command can be redone after an undo.
     */
    private void runInExecutor(Runnable action, Runnable undoAction) {
        if (commandExecutor == null) {
            action.run();
        } else {
            commandExecutor.executeQuietly(new AtomicOperationCommand(action) {
                @Override
                public void redo() {
                    action.run();
                }

                @Override
                public void undo() {
                    undoAction.run();
                }
            });
        }
    }

    /**
     * Only switches the active note and notifies editing listeners, who are expected to read
     * getEditableNoteText; nothing is saved until sendAction.
     */
    private void editNote(Note note) {
        activeNote = note;
        editingSupport.stateUpdated();
    }

    /**
     * Images go onto the active note at once, outside any command, and then image-added listeners
     * are notified.
     */
    public void addImage(Image img) {
        activeNote.addImage(img);
        imageAddedSupport.stateUpdated();
    }

    public void addEditingListener(UpdateListener listener) {
        editingSupport.addUpdateListener(listener);
    }

    public void addModifiedListener(UpdateListener listener) {
        modifiedSupport.addUpdateListener(listener);
    }

    public void addNoteAddedListener(UpdateListener listener) {
        // Adapts the container's note-added event to an UpdateListener, dropping the note
        // argument.
        noteContainer.addNoteAddedListener(note -> listener.stateUpdated());
    }

    public void addImageAddedListener(UpdateListener listener) {
        imageAddedSupport.addUpdateListener(listener);
    }

    public void addNoteDeletedListener(UpdateListener listener) {
        noteContainer.addNoteRemovedListener(note -> listener.stateUpdated());
    }

    public String getEditableNoteText() {
        return activeNote.getText();
    }

    public Note getActiveNote() {
        return activeNote;
    }

    public void cancelEditing() {
        clearActiveNote();
    }

    public void markAsRemoved(Image image) {
        imagesToRemove.add(image);
    }

    public boolean containsNotes() {
        return noteContainer.containsNotes();
    }

    public void pressEditButton() {
        // Acts on the container's first note, mirroring a click on that row's edit link.
        editNote(noteContainer.getFirstNote());
    }

    public void pressDeleteButton() {
        // Deletes the container's first note through the same undoable path as the row's delete
        // link.
        deleteAction(noteContainer.getFirstNote());
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public boolean isMarkedAsRemoved(Image image) {
        // NoteImageHandler uses this to leave queued images out of the rows it draws.
        return imagesToRemove.contains(image);
    }

    public int getCountOfRemovedImages() {
        return imagesToRemove.size();
    }

    public void setCommandExecutor(CommandHistory commandExecutor) {
        this.commandExecutor = commandExecutor;
    }
}
