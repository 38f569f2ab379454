/*
 * Map tool for placing picture notes. A left click clears the handle selection and opens the note
 * editing dialog for a new note at the clicked map position. The note is added to the note
 * repository through the command history only if it has content when the dialog closes. A right
 * click, on press or on release, selects handles at the position and may show the tool's popup
 * menu. Each left click is counted under the tool's name, and deactivate reports those counts with
 * the elapsed time before the base tool is deactivated.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.note.EditPictureNotesView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.PictureNoteManager;

import javafx.scene.image.ImageView;

import javax.swing.SwingUtilities;

public class PictureNoteTool extends BaseTool {

    /**
     * Icon key for the tool cursor, used both at construction and in refreshCursor.
     */
    private static final String MAP_NOTE_TOOL_CURSOR = "cursor_picture_note";
    public static final String ICON_NAME = "icon-comment.png";
    public static final String TOOL_NAME = Messages.getString("MapNoteTool.Name");

    private final MapPresentationModel mapPresentationModel;
    private final PopupMenu popupMenu;
    private final HandleSystem handleSystem;
    private final PictureNoteManager pictureNoteService;
    private final ProjectService projectService;
    private final CommandHistory commandExecutor;
    private NoteImageHandler imageHandler;

    public PictureNoteTool(MapPresentationModel mapPresentationModel,
                           PopupMenu mapToolPopupMenu,
                           LayerController pictureNoteLayerController,
                           HandleSystem handleSystem,
                           PictureNoteManager pictureNoteService,
                           NoteImageHandler imageHandler, ProjectService projectService,
                           CommandHistory commandExecutor,
                           AnalyticsHandler analyticsService) {
        super(pictureNoteLayerController, analyticsService);
        this.mapPresentationModel = mapPresentationModel;
        this.popupMenu = mapToolPopupMenu;
        this.handleSystem = handleSystem;
        this.pictureNoteService = pictureNoteService;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.commandExecutor = commandExecutor;
        setCursor(IconManager.getIconAsJfxCursor(MAP_NOTE_TOOL_CURSOR));
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("MapNoteTool.HtmlDescription");
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconImageViewForToolBar(ICON_NAME);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);

        // Any button press first clears the current handle selection.
        handleSystem.getHandleSelection().clear();
        if (e.isLeftMouseButton()) {
            EditPictureNotesView view = new EditPictureNotesView(e.getParentWindow(),
                                              imageHandler);
            // The click point is converted to a map position; the note exists only in memory until
            // the close listener adds it.
            PictureNote note = new PictureNote(mapPresentationModel.createPosition(e.getPoint()));
            // The note is added to the collection only when the dialog closes and the
            // note has content, so no empty notes end up in the collection.
            view.addCloseListener(() -> {
                if (note.containsNotes()) {
                    // Executed later on the Swing event thread.
                    SwingUtilities.invokeLater(
                        () -> commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(
                            () -> pictureNoteService.getNoteRepository().add(note))));
                }
            });
            // Counted before the dialog is shown, so a click counts even when the note later turns
            // out empty and is discarded.
            incrementComponentCount(getName());
            // The close listener was added first, so it is in place whenever the dialog closes.
            view.showDialog(note, projectService);
        }
        else if (e.isRightMouseButton()) {
            // Popup triggers are flagged on press on some platforms and on release on others, so
            // this same handling is repeated in mouseReleased.
            Position position = mapPresentationModel.createPosition(e.getPoint());
            handleSystem.selectByPosition(position);
            e.showPopupMenuIfIsPopupTrigger(popupMenu, position.getPoint());
        }
    }

    @Override
    public void deactivate() {
        // Reports only when analytics supports this task and at least one component was counted;
        // taskId, totalByType and stopWatch are inherited.
        if (analyticsService.isSupported(taskId) && totalByType != null && !totalByType.isEmpty()) {
            // Only the tool name, the elapsed stopwatch time and the per-type counts are passed;
            // the other arguments are null.
            analyticsService.onProjectSaved(getName(),
                               null,
                               null,
                               null,
                               null,
                               stopWatch.getTime(),
                               totalByType);
        }
        // The report reads the counts and stopwatch before the base tool is deactivated.
        super.deactivate();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Does not call super; only the right-button case is handled on release.
        if (e.isRightMouseButton()) {
            Position position = mapPresentationModel.createPosition(e.getPoint());
            handleSystem.selectByPosition(position);
            e.showPopupMenuIfIsPopupTrigger(popupMenu, position.getPoint());
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        //do nothing
    }

    @Override
    public void refreshCursor() {
        // Reapplies the same cursor icon that the constructor set.
        setCursor(IconManager.getIconAsJfxCursor(MAP_NOTE_TOOL_CURSOR));
    }


}
