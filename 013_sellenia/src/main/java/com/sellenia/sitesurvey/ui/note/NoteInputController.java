/*
 * Drives the note input area, which holds a text field, a thumbnail row and a plus menu for
 * importing or capturing pictures. After FXML injection, initialize wires the send triggers and
 * the menu. initNoteFlowController then creates the NoteFlowController for a note and shares it
 * with the NoteImageHandler, and this must happen before any send. The controller's editing,
 * image-added and note-deleted events come back here to fill the input, rebuild the thumbnails or
 * redraw the note list, and the editing flag goes to the controller with each send.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.ui.picturenote.WebcamCapture;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.geometry.Side;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

public class NoteInputController {

    /**
     * Fit height, in pixels, of thumbnails in the input row.
     */
    private static final int THUMBNAIL_SIZE = 75;

    private static final Image SEND_ICON = IconManager.getIconAsJfxImage("notes-send-arrow.png");
    private static final Image PLUS_ICON = IconManager.getIconAsJfxImage("notes-plus-icon.png");
    /**
     * True while an existing note is loaded for editing; initNoteFlow resets it.
     */
    private final SimpleBooleanProperty editing = new SimpleBooleanProperty(false);
    private NoteImageHandler imageHandler;
    private ContextMenu popupMenu;
    @FXML
    private ScrollPane noteFlowPane;
    @FXML
    private Button plus;
    @FXML
    private Button sendButton;
    @FXML
    private FlowPane imagePane;
    @FXML
    private AnchorPane notesAnchorPane;
    @FXML
    private BorderPane notesBorderPane;
    @FXML
    protected DynamicTextArea inputField;
    @FXML
    protected Hyperlink cancelHyperlink;
    protected NoteFlowController noteController;

    /**
     * Called by the FXML loader after fields are injected; sending works from the text area's own
     * listener, from the button and from Enter on the note list.
     */
    public void initialize() {
        inputField.addSendListener(() -> sendAction());
        sendButton.setGraphic(new ImageView(SEND_ICON));
        sendButton.setOnAction(e -> sendAction());
        plus.setGraphic(new ImageView(PLUS_ICON));
        plus.setOnAction(e -> showContextMenu());
        popupMenu = initPopupMenu();
        initCancelButton();
        noteFlowPane.setOnKeyPressed(k -> {
            if (k.getCode().equals(KeyCode.ENTER)) {
                sendAction();
            }
        });
    }

    public void initNoteFlowController(CustomNote note, NoteImageHandler imageHandler, String currentUser) {
        this.imageHandler = imageHandler;
        this.noteController = new NoteFlowController(note, imageHandler, currentUser);
        noteController.addEditingListener(() -> editAction());
        noteController.addImageAddedListener(() -> addThumbnail());
        // A deletion during editing goes through cancelEditing, which also redraws the list.
        noteController.addNoteDeletedListener(() -> {
            if (editing.get()) {
                cancelEditing();
            } else {
                initNoteFlow();
            }
        });
        // The image handler must share this controller so its delete buttons and imports act on
        // the same active note.
        imageHandler.addNoteController(noteController);
        initNoteFlow();
        focusTextArea();
    }

    public void focusTextArea() {
        Platform.runLater(() -> inputField.requestFocus());
    }

    private void editAction() {
        editing.set(true);
        // The edited note's text and images are loaded into the input so the user changes them in
        // place.
        inputField.setText(noteController.getEditableNoteText());
        cancelHyperlink.setVisible(true);
        addThumbnail();
    }

    private void initCancelButton() {
        cancelHyperlink.setText(Messages.getString("NoteInputController.CancelEditing"));
        cancelHyperlink.setOnAction(e -> cancelEditing());
        cancelHyperlink.setVisible(false);
    }

    protected void cancelEditing() {
        // The controller drops its edit first; then the input is emptied and the list redrawn,
        // which also clears the editing flag.
        noteController.cancelEditing();
        inputField.clear();
        clearThumbnails();
        editing.set(false);
        cancelHyperlink.setVisible(false);
        initNoteFlow();
    }

    public void initNoteFlow() {
        noteFlowPane.setContent(noteController.createNoteFlowSection());
        // Scrolls to the newest note at the bottom.
        noteFlowPane.setVvalue(noteFlowPane.getVmax());
        editing.set(false);
    }

    public void addThumbnail() {
        clearThumbnails();
        // The row is rebuilt whole, with delete buttons, each time an image is added or editing
        // begins.
        imagePane.getChildren().add(imageHandler.createImageRow(noteController.getActiveNote(), true, THUMBNAIL_SIZE));
        inputField.requestFocus();
    }

    public void clearThumbnails() {
        if (imagePane.getChildren() != null) {
            imagePane.getChildren().clear();
        }
    }

    private void showContextMenu() {
        if (popupMenu.isShowing()) {
            popupMenu.hide();
        } else {
            // Shown above the plus button and nudged 5 pixels up; a second click closes it.
            popupMenu.show(plus, Side.TOP, 0, -5);
        }
    }

    private ContextMenu initPopupMenu() {
        ContextMenu popupMenu = new ContextMenu();
        popupMenu.getItems().addAll(createImportAction(), createWebcamAction());
        popupMenu.setPrefSize(50, 50);
        return popupMenu;
    }

    private MenuItem createImportAction() {
        MenuItem item = new MenuItem(Messages.getString("NoteInputController.ImportAction"));
        item.setOnAction(e -> imageHandler.doImportAction(WindowContext.getWindowParentForNode(plus)));
        return item;
    }

    private MenuItem createWebcamAction() {
        MenuItem item = new MenuItem(Messages.getString("NoteInputController.WebcamAction"));
        item.setOnAction(e -> takePicture(WindowContext.getWindowParentForNode(plus)));
        return item;
    }

    private void takePicture(WindowContext parentWindow) {
        new WebcamCapture(parentWindow, imageHandler.createPictureTakenListener(parentWindow), Optional.empty());
    }

    protected void sendAction() {
        if (noActiveNote()) {
            return;
        }
        // The editing flag is read before initNoteFlow clears it, so the controller knows whether
        // this send ends an edit.
        noteController.sendAction(editing.get(), inputField.getText());
        initNoteFlow();
        inputField.clear();
        clearThumbnails();
        cancelHyperlink.setVisible(false);
    }

    public boolean noActiveNote() {
        // The input counts as empty when there is no text and every image has been marked removed:
        // a note with 2 images, both deleted, gives 2 == 2 and nothing is sent.
        return inputField.getText().isEmpty() && noteController.getActiveNote().getImages().size() == noteController.getCountOfRemovedImages();
    }

    public boolean userApprovesClosing() {
        // Asks only when input would be lost; YES or no button at all allows closing, and CANCEL
        // keeps it open.
        if (!noActiveNote()) {
            final Alert alert = UIUtil.createAlert(Alert.AlertType.CONFIRMATION, Optional.empty(), Messages.getString("NoteInputController.UnsavedExitConfirmation"), ButtonType.CANCEL, ButtonType.YES);
            Optional<ButtonType> buttonType = WindowContext.getWindowParentForNode(inputField).showAlert(alert);
            if (buttonType.isPresent() && buttonType.get().equals(ButtonType.YES)) {
                return true;
            } else if (buttonType.isPresent() && buttonType.get().equals(ButtonType.CANCEL)) {
                return false;
            }
        }
        return true;
    }

    public void setOuterPaneSize(double prefWidth, double prefHeight) {
        notesAnchorPane.setPrefSize(prefWidth, prefHeight);
        // The minimum width keeps the border pane from shrinking below the requested width.
        notesBorderPane.setMinWidth(prefWidth);
    }
}
