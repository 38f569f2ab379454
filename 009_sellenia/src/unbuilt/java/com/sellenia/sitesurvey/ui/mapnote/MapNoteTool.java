/*
 * Map tool that places a new note container where the left mouse button is pressed and opens an
 * editor for it. The container is added to the repository through the command history before the
 * editor opens. When the editor closes and the container holds no notes, a second command removes
 * it again, so empty containers don't remain on the map. Right-button presses and releases select
 * whatever handle lies at that map position and may show the popup menu there. On deactivation,
 * per-type totals kept by the base class are reported as a task with the stopwatch duration, and
 * then the base class deactivates.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.note.EditMapNotesView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.MapNoteRemover;

import javafx.scene.image.ImageView;

/**
 * Tool for placing new map notes on the map.
 */
public class MapNoteTool extends BaseTool {
    
    private static final String MAP_NOTE_TOOL_NAME_LOCALE_KEY = "MapNoteTool.Name";
    /**
     * Resolved once when the class loads, so the name stays in whatever locale was active at that
     * moment.
     */
    public static final String TOOL_NAME = Messages.getString(MAP_NOTE_TOOL_NAME_LOCALE_KEY);

    private final MapPresentationModel mapPresentationModel;
    private final PopupMenu popupMenu;
    private final HandleSystem handleSystem;
    private final MapNoteRemover mapNoteService;
    private final ProjectService projectService;
    private final CommandHistory commandExecutor;
    private final NoteImageHandler imageHandler;
    
    public MapNoteTool(MapPresentationModel mapPresentationModel, PopupMenu popupMenu,
            LayerController layerController, HandleSystem handleSystem, MapNoteRemover mapNoteService,
            NoteImageHandler imageHandler, ProjectService projectService, CommandHistory commandExecutor, 
            ReportingHooks reportingHooks) {
        super(layerController, reportingHooks);
        this.mapPresentationModel = mapPresentationModel;
        this.popupMenu = popupMenu;
        this.handleSystem = handleSystem;
        this.mapNoteService = mapNoteService;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.commandExecutor = commandExecutor;
        setCursor(ThemeIcon.CURSOR_COMMENT.getCursor());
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
        return ThemeIcon.TOOL_MAP_NOTE.getToolSizedImageView();
    }
    
    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_MAP_NOTE_WHITE.getToolSizedImageView();
    }
    
    @Override
    public void mousePressed(MouseEvent pointerEvent) {
        super.mousePressed(pointerEvent);
        
        // Every press clears the handle selection first, whichever button it comes from.
        handleSystem.getHandleSelection().clear();
        if (pointerEvent.isLeftMouseButton()) {
            incrementComponentCount(getName());
            // The press point is converted to a map position, which becomes the new container's
            // location.
            final MapNoteContainer container = new MapNoteContainer(
                    mapPresentationModel.createPosition(pointerEvent.getPoint()));
            // The add runs through the command history rather than on the repository directly,
            // matching the removal in the close listener below.
            commandExecutor.executeQuietly(new AtomicOperationCommand(
                    () -> mapNoteService.getRepository().add(container)));
            
            final EditMapNotesView view = new EditMapNotesView(imageHandler, projectService);
            // Runs when the editor's notes are closed; a container the user left without any notes
            // is removed, which undoes the placement.
            view.addNotesClosedListener(() -> {
                if (!container.containsNotes()) {
                    commandExecutor.executeQuietly(new AtomicOperationCommand(
                            () -> mapNoteService.removeNote(container)));
                }
            });
            view.show(container);
            
        } else if (pointerEvent.isRightMouseButton()) {
            // Matches the branch in mouseReleased, since the popup trigger may come on press or on
            // release depending on the platform.
            Position position = mapPresentationModel.createPosition(pointerEvent.getPoint());
            handleSystem.selectByPosition(position);
            pointerEvent.showPopupMenuIfIsPopupTrigger(popupMenu, position.getPoint());
        }
    }
    
    @Override
    public void deactivate() {
        // Reports only if analytics is enabled for this tool and at least one component was
        // counted; a null or empty total map skips reporting.
        if (analyticsService.isEnabled(getUntranslatedName()) && totalByType != null
                && !totalByType.isEmpty()) {
            TaskParams taskParams = new TaskParams.Builder().duration(stopWatch.getTime())
                    .totalByType(totalByType).build();
            analyticsService.onTask(getUntranslatedName(), null, taskParams);
        }
        // super.deactivate runs last, after the stopwatch time has been read.
        super.deactivate();
    }
    
    @Override
    public void mouseReleased(MouseEvent pointerEvent) {
        if (pointerEvent.isRightMouseButton()) {
            Position position = mapPresentationModel.createPosition(pointerEvent.getPoint());
            handleSystem.selectByPosition(position);
            pointerEvent.showPopupMenuIfIsPopupTrigger(popupMenu, position.getPoint());
        }
    }
    
    @Override
    public void mouseClicked(MouseEvent pointerEvent) {
        // Nothing to do.
    }
    
    @Override
    public void refreshCursor() {
        setCursor(ThemeIcon.CURSOR_COMMENT.getCursor());
    }
    
    @Override
    public String getLocaleKeyForToolName() {
        // Returns the untranslated key, unlike TOOL_NAME, which holds the translated text.
        return MAP_NOTE_TOOL_NAME_LOCALE_KEY;
    }
    
}
