/*
 * Shows a floating text box under the end of a just-completed cable so the user can type a note
 * for it. showTextBox places and focuses the box and registers a focus listener and a
 * view-transform handler; closeTextBox hides the box and removes both. When the box loses focus,
 * the typed text becomes a Note on the Swing thread and is added to the cable through the command
 * history, and then the box closes. The repository listener registered in the constructor decides
 * when the box is shown and closed.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.cable;

import com.domainlanguage.time.TimePoint;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;

import java.util.Date;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.transform.TransformChangedEvent;

import javax.swing.SwingUtilities;

public class CableTextBoxLayer extends AbstractMapDependentPaneLayer {
    private static final int MARGIN = 30;

    private static final char NEW_LINE_CHARACTER = '\n';

    /**
     * Layer id: the fully qualified class name.
     */
    public static final String ID = CableTextBoxLayer.class.getName();

    private static final int TEXT_AREA_HEIGHT = 70;

    private static final int TEXT_AREA_WIDTH = 220;

    private final ProjectService projectService;

    /**
     * Package-private so CustomNoteRepositoryListener can check whether the box is showing.
     */
    final TextArea textArea;

    /**
     * Kept in fields so that closeTextBox removes the exact instances added in showTextBox.
     */
    private ChangeListener<? super Boolean> newNoteListener;

    private final CommandHistory commandExecutor;

    private EventHandler<TransformChangedEvent> viewChangedListener;

    public CableTextBoxLayer(MapModel mapModel, CustomNoteRepository noteRepository, ProjectService projectService,
                             CommandHistory commandExecutor) {
        super(mapModel, false);
        this.projectService = projectService;
        this.commandExecutor = commandExecutor;
        textArea = createTextBox();
        noteRepository.addListener(new CustomNoteRepositoryListener(this));
    }

    @Override
    public void layerVisibilityChanged() {
        // NOP
    }

    private TextArea createTextBox() {
        TextArea area = new TextArea();
        area.setPrefSize(TEXT_AREA_WIDTH, TEXT_AREA_HEIGHT);
        // The box is created once, starts hidden, and is reused for every cable.
        getPane().getChildren().add(area);
        area.getStyleClass().add("map-text-box");
        area.setVisible(false);
        area.setWrapText(true);
        area.setOnKeyPressed(event -> {
            // Shift+Enter inserts a newline at the caret; plain Enter or Escape ends editing by
            // hiding the box. Saving is left to the focus listener from showTextBox, which reacts
            // when focus leaves the area.
            if (event.isShiftDown() && event.getCode().equals(KeyCode.ENTER)) {
                area.insertText(area.getCaretPosition(), String.valueOf(NEW_LINE_CHARACTER));
            } else if (event.getCode().equals(KeyCode.ENTER) || event.getCode().equals(KeyCode.ESCAPE)) {
                int caretPosition = area.getCaretPosition();
                // Drop a newline left just before the caret
                if (caretPosition > 0
                        && area.getText(caretPosition - 1, caretPosition).equals(String.valueOf(NEW_LINE_CHARACTER))) {
                    area.deletePreviousChar();
                }
                area.setVisible(false);
            }
        });
        return area;
    }

    void showTextBox(Cable cable, double cableLastPointX, double cableLastPointY) {
        // Clears transforms and text left from an earlier use before the box is shown again.
        textArea.getTransforms().clear();
        calculatePosition(cableLastPointX, cableLastPointY);
        textArea.clear();
        textArea.setVisible(true);
        textArea.requestFocus();
        this.newNoteListener = createNewNoteListener(cable);
        textArea.focusedProperty().addListener(newNoteListener);
        // The box follows the cable end: every change to the view transform recomputes its
        // position from the same world point.
        viewChangedListener = createViewChangedListener(cableLastPointX, cableLastPointY);
        getMapModel().getMapTransformModel().getViewToWorldTransform().addEventHandler(
                TransformChangedEvent.TRANSFORM_CHANGED, viewChangedListener);
    }

    private EventHandler<TransformChangedEvent> createViewChangedListener(double cableLastPointX,
                                                                          double cableLastPointY) {
        return event -> calculatePosition(cableLastPointX, cableLastPointY);
    }

    private void calculatePosition(double cableLastPointX, double cableLastPointY) {
        // The world point is first rotated with the map and then mapped to view coordinates. The
        // box is centered horizontally below that point: a view point of (400, 300) places the box
        // at (290, 330).
        Point2D position = getMapModel().getMapRotate().transform(cableLastPointX, cableLastPointY);
        position = getMapModel().getMapTransformModel().getWorldToViewTransform().transform(position);
        textArea.setLayoutX(Math.round(position.getX() - TEXT_AREA_WIDTH / 2.0));
        textArea.setLayoutY(Math.round(position.getY() + MARGIN));
    }

    void closeTextBox() {
        textArea.setVisible(false);
        textArea.focusedProperty().removeListener(newNoteListener);
        getMapModel().getMapTransformModel().getViewToWorldTransform().removeEventHandler(
                TransformChangedEvent.TRANSFORM_CHANGED, viewChangedListener);
    }

    private ChangeListener<? super Boolean> createNewNoteListener(Cable cable) {
        return (observable, oldValue, newValue) -> {
            // Only the change to unfocused saves and closes; gaining focus does nothing.
            if (!newValue) {
                addNewNoteIfNeeded(cable);
                closeTextBox();
            }
        };
    }

    private void addNewNoteIfNeeded(Cable cable) {
        if (textArea.getText() != null) {
            // The text is read here on the JavaFX thread, and this copy is what the Swing task
            // uses.
            String noteText = textArea.getText();
            // The note is added on the Swing thread
            SwingUtilities.invokeLater(() -> {
                Note note = new Note(noteText);
                note.getHistory().setCreatedAt(TimePoint.from(new Date()));
                note.getHistory().setCreatedBy(projectService.getCurrentUserName());
                // The note is added as a recorded atomic command, so the change goes through the
                // command history.
                commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> cable.addNote(note)));
            });
        }
    }
}
