/*
 * Keeps custom notes of every kind in one undoable repository and ties some of them to surveys.
 * When built with a survey repository it listens to it: a new survey's survey note is added, any
 * survey update is passed on as an update of that survey's bookmarks, and a removed survey takes
 * its survey note and bookmarks with it. Updates to a survey note go back to the survey repository
 * as updates of the owning survey before this repository records them. Typed getters filter the
 * full listing by class, and the note and image getters flatten the notes of every entity.
 */
package com.sellenia.sitesurvey.model.customnote;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaNote;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.interferer.InterfererNote;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyNote;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CustomNoteRepository extends UndoableBaseEntityRepository<CustomNote> {

    private final SurveyRepository surveyRepository;

    /**
     * A null survey repository is allowed; then no listener is registered and the survey
     * forwarding in entityUpdated is skipped.
     */
    public CustomNoteRepository(SurveyRepository surveyRepository) {
        this.surveyRepository = surveyRepository;
        if (surveyRepository != null) {
            this.surveyRepository.addListener(createSurveyRepositoryListener());
        }
    }

    public CustomNoteRepository() {
        this(null);
    }

    @Override
    public void entityUpdated(CustomNote element) {
        // The owning survey is marked updated before the base update runs.
        if (surveyRepository != null && element instanceof SurveyNote) {
            SurveyNote surveyNote = (SurveyNote) element;
            // The survey note belongs to its survey, so the owning survey
            // is marked updated as well.
            surveyRepository.entityUpdated(surveyNote.getSurvey());
        }
        super.entityUpdated(element);
    }

    @Override
    public void entityUpdated(CustomNote element, String propertyName) {
        // The same forwarding as the single-argument entityUpdated, followed by the base update
        // with the property name.
        if (surveyRepository != null && element instanceof SurveyNote) {
            SurveyNote surveyNote = (SurveyNote) element;
            surveyRepository.entityUpdated(surveyNote.getSurvey());
        }

        super.entityUpdated(element, propertyName);
    }

    @Override
    public void remove(CustomNote customNote) {
        // A bookmark is removed here only if it is held, and it is always unlinked from its survey
        // when it has one, even if this repository did not hold it; every other note goes straight
        // to the base remove.
        if (customNote instanceof SurveyBookmark) {
            SurveyBookmark surveyBookmark = (SurveyBookmark) customNote;
            if (surveyBookmark != null && contains(surveyBookmark)) {
                super.remove(surveyBookmark);
            }

            if (surveyBookmark != null && surveyBookmark.getSurvey() != null) {
                surveyBookmark.getSurvey().removeSurveyBookmark(surveyBookmark);
            }
        } else {
            super.remove(customNote);
        }
    }

    private RepositoryListener<Survey> createSurveyRepositoryListener() {
        return new BaseRepositoryListener<Survey>() {

            @Override
            public void elementAdded(Survey addedElement) {
                super.elementAdded(addedElement);

                // Each added survey's own survey note joins this repository as well.
                add(addedElement.getSurveyNote());
            }

            @Override
            public void elementUpdated(Survey updatedElement, String propertyName) {
                // Any property change on a survey is passed on as one batch update of all its
                // bookmarks; a survey without bookmarks produces no event here.
                if (!updatedElement.getSurveyBookmarks().isEmpty()) {
                    // A List of SurveyBookmark is not a List of CustomNote, so the bookmarks are
                    // copied into one before the call.
                    List<CustomNote> list = new ArrayList<>();
                    list.addAll(updatedElement.getSurveyBookmarks());
                    entitiesUpdated(list);
                }
            }

            @Override
            public void elementRemoved(Survey removedElement) {
                // The survey note is removed only if it is held here.
                CustomNote surveyNote = removedElement.getSurveyNote();
                if (contains(surveyNote)) {
                    remove(surveyNote);
                }
                // Bookmarks are matched by survey ID rather than by the survey object, and
                // bookmarks with no survey are left in place.
                List<CustomNote> list = getAllSurveyBookmarks().stream()
                        .filter(t -> t.getSurvey() != null && t.getSurvey().getId().equals(removedElement.getId()))
                        .collect(Collectors.toList());
                removeAll(list);
            }

        };
    }

    /**
     * Each typed getter scans every held entity and returns a new list of the matching subtype in
     * listing order.
     */
    public List<PictureNote> getAllPictureNotes() {
        return listAll().stream().filter(PictureNote.class::isInstance).map(PictureNote.class::cast).collect(Collectors.toList());
    }

    public List<Cable> getAllCables() {
        return listAll().stream().filter(Cable.class::isInstance).map(Cable.class::cast).collect(Collectors.toList());
    }

    public List<AccessPointNote> getAllAccessPointNotes() {
        return listAll().stream().filter(AccessPointNote.class::isInstance).map(AccessPointNote.class::cast).collect(Collectors.toList());
    }

    public List<SurveyBookmark> getAllSurveyBookmarks() {
        return listAll().stream().filter(SurveyBookmark.class::isInstance).map(SurveyBookmark.class::cast).collect(Collectors.toList());
    }

    public List<UserDefinedAreaNote> getAllCapacityAreaNotes() {
        return listAll().stream().filter(t -> t instanceof UserDefinedAreaNote).map(n -> (UserDefinedAreaNote) n).collect(Collectors.toList());
    }

    public List<InterfererNote> getAllInterfererNotes() {
        return listAll().stream().filter(InterfererNote.class::isInstance).map(InterfererNote.class::cast).collect(Collectors.toList());
    }

    /**
     * Notes are gathered entity by entity in listing order; the Note objects are the held ones,
     * not copies.
     */
    public List<Note> getAllNotes() {
        List<Note> notes = new ArrayList<>();
        List<CustomNote> customNotesWithNotes = listAll().stream().filter(t -> t.containsNotes()).collect(Collectors.toList());

        for (CustomNote each : customNotesWithNotes) {
            for (Note note : each.getNotes()) {
                notes.add(note);
            }
        }
        return notes;
    }

    /**
     * Images are collected from every note of every entity, so an image held by two notes appears
     * twice.
     */
    public List<Image> getAllNoteImages() {
        List<Note> notes = getAllNotes();
        List<Image> noteImages = new ArrayList<>();
        for (Note note : notes) {
            for (Image noteImage : note.getImages()) {
                noteImages.add(noteImage);
            }
        }
        return noteImages;
    }
}
