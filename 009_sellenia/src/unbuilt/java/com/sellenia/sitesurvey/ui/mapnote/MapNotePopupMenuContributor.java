/*
 * Adds an edit entry for map notes to a point-based popup menu. contribute converts the clicked
 * point to a position on the current map, asks the handle system for handles there, and reduces
 * them to distinct map notes. It adds a group only when exactly one note is found. The edit action
 * opens a notes view and, once that view is closed, removes the note if it has no notes left.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.note.EditMapNotesView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.note.NotesListView;
import com.sellenia.support.MapNoteRemover;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.util.BaseAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class MapNotePopupMenuContributor implements PointBasedPopupMenuContributor {

    final ProjectService projectService;
    final NoteImageHandler imageHandler;

    final MapNoteRemover mapNoteService;
    
    private final MapPresentationModel mapPresentationModel;
    private final HandleSystem handleSystem;

    public MapNotePopupMenuContributor(NoteImageHandler imageHandler, ProjectService projectService, 
            MapNoteRemover mapNoteService, MapPresentationModel mapPresentationModel, HandleSystem handleSystem) {
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.mapNoteService = mapNoteService;
        this.mapPresentationModel = mapPresentationModel;
        this.handleSystem = handleSystem;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder popupBuilder, Point<Double> point) {
        // The point is taken as lying on the map the presentation model currently holds.
        Position position = new Position(this.mapPresentationModel.getMap(), point);
        List<MapNoteContainer> mapNotes = mapNotes(this.handleSystem.findHandlesByPosition(position));
        
        // With zero or several distinct notes nothing is added, not even the header.
        if(mapNotes.size() == 1) {
            popupBuilder.beginGroup();
            PointBasedPopupMenuContributor.addHeaderMenuItem(popupBuilder.getMenuItemList(), NotesListView.NOTES_TEXT);
            popupBuilder.add(createEditAction(mapNotes.getFirst()));
            popupBuilder.endGroup();
        }
    }

    private BaseAction createEditAction(MapNoteContainer container) {
        return new BaseAction(Messages.getString("ViewNotesAction.Name")) {

            @Override
            public Consumer<ActionEvent> eventHandler() {
                return event -> {
                    EditMapNotesView view = new EditMapNotesView(imageHandler, projectService);
                    // Runs when the view closes: a note left without notes is removed directly
                    // through the remover, not through a command.
                    view.addNotesClosedListener(() -> {
                        if(!container.containsNotes()) {
                            mapNoteService.removeNote(container);
                        }

                    });
                    view.show(container);
                };
            }
        };
    }
    
    private List<MapNoteContainer> mapNotes(Iterator<Handle> handles) {
        // A LinkedHashSet drops duplicates when several handles share one note and keeps
        // first-seen order; for example, two handles for the same note yield one entry, so the
        // popup still appears.
        Set<MapNoteContainer> result = new LinkedHashSet<>();
        
        while(handles.hasNext()) {
            Handle handle = handles.next();
            
            // Handles of other kinds at the same spot are ignored and do not block the single-note
            // case.
            if(handle instanceof MapNoteHandle) {
                MapNoteHandle mapNoteHandle = (MapNoteHandle) handle;
                result.add( mapNoteHandle.getPictureNote() );
            }
        }
        return new ArrayList<>(result);
    }
}
