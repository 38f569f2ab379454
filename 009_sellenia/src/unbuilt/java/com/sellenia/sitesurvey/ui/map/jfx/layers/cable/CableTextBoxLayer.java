/*
 * Shows a text box below the end of a just-finished cable and turns what the user types into a
 * note on that cable. showTextBox places and focuses the box and attaches a focus listener and a
 * view-transform handler. When focus is lost, the text is saved as an undoable note on the Swing
 * thread, and closeTextBox detaches both listeners again. The box stays under the same map point
 * as the view changes, because the handler recomputes its layout from the stored map coordinates.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.cable;

import com.domainlanguage.time.TimePoint;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.support.CommandHistory;

import java.util.Date;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.transform.TransformChangedEvent;

public class CableTextBoxLayer extends AbstractMapDependentPaneLayer {

    public static final String ID = CableTextBoxLayer.class.getName();

    private static final int MARGIN = 30;
    private static final int TEXT_AREA_WIDTH = 220;
    private static final int TEXT_AREA_HEIGHT = 70;
    private static final char NEW_LINE_CHARACTER = '\n';

    private final ProjectService projectService;
    /**
     * Package-visible so NoteContainerRepositoryListener can check whether the box is showing.
     */
    final TextArea textArea;
    private final CommandHistory commandExecutor;
    private ChangeListener<? super Boolean> newNoteListener;
    private EventHandler<TransformChangedEvent> viewChangedListener;

    public CableTextBoxLayer(MapModel mapModel, NoteContainerRepository repo, ProjectService projectService, CommandHistory commandExecutor) {
        super(mapModel, false);
        this.projectService = projectService;
        this.commandExecutor = commandExecutor;
        this.textArea = createTextBox();

        repo.addListener(new NoteContainerRepositoryListener(this));
    }

    private TextArea createTextBox() {
        TextArea textArea = new TextArea();
        textArea.setPrefSize(TEXT_AREA_WIDTH, TEXT_AREA_HEIGHT);
        getPane().getChildren().add(textArea);
        textArea.getStyleClass().add("map-text-box");
        textArea.setVisible(false);
        textArea.setWrapText(true);
        // Shift+Enter inserts a line break at the caret. Plain Enter first drops a newline
        // directly before the caret and then hides the box, and Escape hides it too.
        textArea.setOnKeyPressed((event) -> {
            boolean enterPressed = event.getCode().equals(KeyCode.ENTER);

            if (event.isShiftDown() && enterPressed) {
                int caret = textArea.getCaretPosition();
                textArea.insertText(caret, "" + NEW_LINE_CHARACTER);
            } else if (enterPressed || event.getCode().equals(KeyCode.ESCAPE)) {
                if (enterPressed) {
                // Drop a newline right before the caret
                    int caret = textArea.getCaretPosition();
                    // The caret > 0 check keeps the one-character read inside the text.
                    if(caret > 0 && textArea.getText(caret-1, caret).equals("\n")) {
                        textArea.deletePreviousChar();
                    }
                }
                textArea.setVisible(false);
            }
        });
        return textArea;
    }

    void showTextBox(Cable cable, double mapX, double mapY) {
        // Any transforms left on the box are cleared, so its place comes only from the layout set
        // in calculatePosition.
        textArea.getTransforms().clear();
        calculatePosition(mapX, mapY);
        textArea.clear();
        textArea.setVisible(true);
        textArea.requestFocus();
        // Kept in fields so closeTextBox can remove exactly these two listeners.
        newNoteListener = createNewNoteListener(cable);
        textArea.focusedProperty().addListener(newNoteListener);
        viewChangedListener = createViewChangedListener(mapX, mapY);
        getMapModel().getMapTransformModel().getViewToWorldTransform().addEventHandler(javafx.scene.transform.TransformChangedEvent.TRANSFORM_CHANGED, viewChangedListener);
    }

    private EventHandler<TransformChangedEvent> createViewChangedListener(double mapX, double mapY) {
        return event -> {
            calculatePosition(mapX, mapY);
        };
    }

    private void calculatePosition(double mapX, double mapY) {
        // Calculate our view position and add a margin
        Point2D rotated = getMapModel().getMapRotate().transform(mapX, mapY);
        Point2D view = getMapModel().getMapTransformModel().getWorldToViewTransform().transform(rotated);
        // Centers the 220-pixel box on the point and puts it 30 pixels below it; a view point of
        // (500, 300) gives a layout of (390, 330).
        textArea.setLayoutX(Math.round(view.getX() - TEXT_AREA_WIDTH / 2));
        textArea.setLayoutY(Math.round(view.getY() + MARGIN));
    }

    void closeTextBox() {
        textArea.setVisible(false);
        textArea.focusedProperty().removeListener(newNoteListener);
        getMapModel().getMapTransformModel().getViewToWorldTransform().removeEventHandler(javafx.scene.transform.TransformChangedEvent.TRANSFORM_CHANGED, viewChangedListener);
    }

    private ChangeListener<? super Boolean> createNewNoteListener(Cable cable) {
        return (options, oldValue, newValue) -> {
            // Only a loss of focus saves and closes the box; gaining focus does nothing.
            if (newValue == false) {
                addNewNoteIfNeeded(cable);
                closeTextBox();
            }
        };
    }

    private void addNewNoteIfNeeded(Cable cable) {
        if (textArea.getText() != null) {
            // The text is read on the current thread and only the string goes to the Swing thread,
            // where the note is built and stamped with the current time and user name.
            final String text = textArea.getText();
            SwingUtilitiesSellenia.invokeLater(() -> {
                final Note note = new Note(text);
                note.getHistory().setCreatedAt(TimePoint.from(new Date()));
                note.getHistory().setCreatedBy(projectService.getCurrentUserName());

                // The command's operation adds the note, redo adds the same Note object again and
                // undo removes it, so undo and redo always act on that one note.
                commandExecutor.executeQuietly(new AtomicOperationCommand(() -> cable.addNote(note)) {

                    @Override
                    public void redo() {
                        cable.addNote(note);
                    }

                    @Override
                    public void undo() {
                        cable.removeNote(note);
                    }
                });
            });
        }
    }

    @Override
    public void layerVisibilityChanged() {
    }

}
