/*
 * Adds one note to every access point in a fixed set as a single undoable command. addNote stamps
 * a template note with the current time and user, and gives each access point its own copy. It
 * then records one tool-usage event and hands add and remove closures to the command history, so
 * undo and redo act on all the access points together.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultiAccessPointAddNoteController {
    private final Set<AccessPoint> editableAps;
    private final ReportingHooks analyticsService;
    private final ProjectService projectService;
    private final CommandHistory commandExecutor;

    public MultiAccessPointAddNoteController(Set<AccessPoint> editableAps, CommandHistory commandExecutor,
                                             ReportingHooks analyticsService, ProjectService projectService) {
        this.editableAps = editableAps;
        this.analyticsService = analyticsService;
        this.projectService = projectService;
        this.commandExecutor = commandExecutor;
    }

    public void addNote(String text) {
        Note note = new Note(text);
        note.getHistory().setCreatedAt(TimePoint.from(System.currentTimeMillis()));
        note.getHistory().setCreatedBy(projectService.getCurrentUserName());

        // each access point gets its own copy of the note
        Map<AccessPoint, Note> apToNote = new HashMap<>();
        // Copies are made once here, so undo removes exactly the instances that the add closure
        // inserted; an empty set yields a command that changes nothing.
        editableAps.forEach(x -> apToNote.put(x, note.copy()));

        Runnable addNoteAction = () -> apToNote.forEach((ap, addedNote) -> ap.getAccessPointNote().addNote(addedNote));
        Runnable undoAddNoteAction = () -> apToNote.forEach((ap, addedNote) -> ap.getAccessPointNote().removeNote(addedNote));

        String analyticsType = AnalyticsToolUsage.MULTI_AP_NOTE_ADD.getTypeAsString();
        // Start, record and stop run back to back, so the usage is logged as one instant event,
        // before the command is handed to the history.
        analyticsService.startToolUsage(analyticsType);
        analyticsService.recordToolUsage(analyticsType, null);
        analyticsService.stopToolUsage(analyticsType);

        // redo and undo rerun the same two closures, which both walk the same apToNote map, so
        // repeated undo/redo cycles keep touching the same note instances.
        commandExecutor.executeQuietly(new AtomicOperationCommand(addNoteAction) {
            @Override
            public void redo() { addNoteAction.run(); }

            @Override
            public void undo() { undoAddNoteAction.run(); }
        });
    }
}
