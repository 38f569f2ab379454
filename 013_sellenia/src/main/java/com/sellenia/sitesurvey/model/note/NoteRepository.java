package com.sellenia.sitesurvey.model.note;

import com.sellenia.sitesurvey.model.ActiveProjectInformation;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This repository contains all {@link Note}s that are directly owned by a {@link CustomNote}.
 * The NoteRepository automatically keeps track of any {@link CustomNote}s that are added or removed from both the
 * {@link CustomNoteRepository} and the {@link ProjectInformation ProjectInformation} (via the {@link ProjectNotes}),
 * and starts tracking any new Notes that are added/removed to these {@link CustomNote}s.
 *
 */
public class NoteRepository extends UndoableBaseEntityRepository<Note> {

    /**
     * The consumer is kept per ID, so untrackNoteable can pass the same instance to the remove
     * methods.
     */
    private final Map<ID, Consumer<Note>> notesAddedListenersByNoteableId = new HashMap<>();
    private final Map<ID, Consumer<Note>> notesRemovedListenersByNoteableId = new HashMap<>();
    /**
     * The Notes known for each tracked CustomNote, kept up to date by the note added/removed listeners.
     */
    private final Map<ID, List<Note>> notesByNoteableId = new HashMap<>();

    /**
     * This is null until the first projectInformationChange, which the constructor runs.
     */
    private ProjectNotes currProjectNotes = null;

    public NoteRepository(ActiveProjectInformation activeProjectInformation,
            CustomNoteRepository customNoteRepository) {
        super(true);

        // The repository listener is registered before the initial project notes are loaded.
        customNoteRepository.addListener(new BaseRepositoryListener<CustomNote>() {
            @Override
            public void elementAdded(CustomNote addedElement) {
                noteableAdded(addedElement);
            }

            @Override
            public void elementsAdded(List<CustomNote> addedElements) {
                noteablesAdded(addedElements.stream());
            }

            @Override
            public void elementRemoved(CustomNote removedElement) {
                noteableRemoved(removedElement);
            }

            @Override
            public void elementsRemoved(List<CustomNote> removedElements) {
                noteablesRemoved(removedElements.stream());
            }
        });

        // Track changes to the ProjectNotes (i.e. project-level Notes).
        activeProjectInformation.addUpdateListener(() -> projectInformationChange(activeProjectInformation
                .getActiveProjectInformation()));

        // Initialize the initial ProjectNotes.
        projectInformationChange(activeProjectInformation.getActiveProjectInformation());
    }

    /**
     * Stops tracking the previous ProjectNotes and starts tracking the ProjectNotes of the newly active project.
     * @param projectInformation the (updated) ProjectInformation object owned by ActiveProjectInformation
     */
    private void projectInformationChange(ProjectInformation projectInformation) {
        // The previous project's notes are removed before the new project's notes are added.
        if (currProjectNotes != null) {
            noteableRemoved(currProjectNotes);
        }

        currProjectNotes = projectInformation.getProjectNotes();
        noteableAdded(currProjectNotes);
    }

    /**
     * Tracking starts before the notes are added to the repository.
     */
    private void noteableAdded(CustomNote noteable) {
        trackNoteable(noteable);

        addAll(noteable.getNotes());
    }

    private void noteablesAdded(Stream<CustomNote> noteables) {
        // peek runs while collect consumes the stream, so each CustomNote is tracked before its
        // notes are flattened.
        addAll(noteables
                .peek(n -> trackNoteable(n))
                .flatMap(n -> n.getNotes().stream())
                .collect(Collectors.toList()));
    }

    private void noteableRemoved(CustomNote noteable) {
        // Only notes the repository still contains are removed, so notes already removed elsewhere
        // are skipped.
        removeAll(untrackNoteable(noteable)
                .filter(n -> contains(n))
                .collect(Collectors.toList()));
    }

    private void noteablesRemoved(Stream<CustomNote> noteables) {
        removeAll(noteables
                .flatMap(n -> untrackNoteable(n))
                .filter(n -> contains(n))
                .collect(Collectors.toList()));
    }

    private void trackNoteable(CustomNote noteable) {
        // The notes are copied, so later changes reach this map only through the listeners below.
        notesByNoteableId.put(noteable.getId(), new ArrayList<>(noteable.getNotes()));

        noteable.addNoteAddedListener(notesAddedListenersByNoteableId
                .computeIfAbsent(noteable.getId(), id -> n -> noteAdded(noteable, n)));

        noteable.addNoteRemovedListener(notesRemovedListenersByNoteableId
                .computeIfAbsent(noteable.getId(), id -> n -> noteRemoved(noteable, n)));
    }

    /**
     * This is safe for a CustomNote that was never tracked: the listeners are left alone and the
     * stream is empty.
     */
    private Stream<Note> untrackNoteable(CustomNote noteable) {
        Consumer<Note> addListener = notesAddedListenersByNoteableId.remove(noteable.getId());
        if (addListener != null) {
            noteable.removeNoteAddedListener(addListener);
        }

        Consumer<Note> removeListener = notesRemovedListenersByNoteableId.remove(noteable.getId());
        if (removeListener != null) {
            noteable.removeNoteRemovedListener(removeListener);
        }

        List<Note> notes = notesByNoteableId.remove(noteable.getId());
        return notes == null ? Stream.empty() : notes.stream();
    }

    private void noteAdded(CustomNote noteable, Note note) {
        // Assumes the CustomNote is still tracked; the listener calling this exists only while it
        // is.
        notesByNoteableId.get(noteable.getId()).add(note);
        add(note);
    }

    private void noteRemoved(CustomNote noteable, Note note) {
        notesByNoteableId.get(noteable.getId()).remove(note);
        remove(note);
    }

}
