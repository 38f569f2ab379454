/*
 * Holds an undoable, ordered list of notes for an entity and reports changes to two places: a
 * settable outer event context and the entity's own context. A note passed to a single-note
 * constructor or to addNote is kept only when it has non-empty text or at least one image. Each
 * note taken in gets an edit listener, so an edit inside a note is reported as a part update of
 * this entity. Registered add and remove listeners hear about notes that come and go through
 * addNote, removeNote and setNotes. A static merge copies notes from one entity into another,
 * skipping notes whose text and image contents already match, and then sorts the target by
 * creation time.
 */
package com.sellenia.sitesurvey.model.customnote;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableValueList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

public abstract class CustomNote extends ContextAwareBaseEntity<CustomNote> {
    private static final Logger LOGGER = Logger.getLogger(CustomNote.class);
    /**
     * Outer target of every part update; it stays a null context until setEventContext replaces
     * it.
     */
    private EventContext eventContext = NullEventContext.INSTANCE;
    /**
     * Copy-on-write lists let a listener add or remove listeners while a notification is looping
     * over them.
     */
    private final List<Consumer<Note>> noteAddedListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<Note>> noteRemovedListeners = new CopyOnWriteArrayList<>();

    /**
     * A null note, or one with null or empty text and no images, is dropped, and the entity starts
     * with no notes.
     */
    public CustomNote(Note note) {
        this(new ID());
        if (note != null && ((note.getText() != null && !note.getText().isEmpty()) || note.hasImages())) {
            notes.add(note);
            note.addNoteEditedListener(noteEditedListener);
        }
    }

    public CustomNote(List<Note> notes) {
        this(new ID(), notes);
    }

    /**
     * Unlike the single-note constructors, every note in the list is kept, with no text or image
     * check.
     */
    public CustomNote(ID id, List<Note> notes) {
        this(id);
        this.notes.addAll(notes);
        this.notes.stream().forEach(n -> n.addNoteEditedListener(noteEditedListener));
    }

    public CustomNote(ID id, Note note) {
        this(id);
        if (note != null && ((note.getText() != null && !note.getText().isEmpty()) || note.hasImages())) {
            notes.add(note);
            note.addNoteEditedListener(noteEditedListener);
        }
    }

    /**
     * Constructor for subclasses
     */
    public CustomNote(ID id) {
        super(id);
    }

    public void addNoteAddedListener(Consumer<Note> l) {
        noteAddedListeners.add(l);
    }

    public void removeNoteAddedListener(Consumer<Note> l) {
        noteAddedListeners.remove(l);
    }

    public void addNoteRemovedListener(Consumer<Note> l) {
        noteRemovedListeners.add(l);
    }

    public void removeNoteRemovedListener(Consumer<Note> l) {
        noteRemovedListeners.remove(l);
    }

    /**
     * Any edit inside a held note goes through the same path as an add or a remove on this entity.
     */
    private final UpdateListener noteEditedListener = () -> {
        notifyEventContext();
    };

    /**
     * Forwards a part update first to the outer eventContext and then reports this entity as
     * changed to its own context; eventContext is read on each call, so a later setEventContext
     * takes effect at once.
     */
    private EventContext delegatingEntityContext = new EventContext() {

        @Override
        public void partUpdated() {
            eventContext.partUpdated();
            getContext().propertyChanged(CustomNote.this);
        }
    };

    /**
     * Although declared after the constructors, this instance field is set before any constructor
     * body runs after super(id), so the constructors can use it; the list is built with the
     * delegating context.
     */
    private final UndoableValueList<Note> notes = new UndoableValueList<>(delegatingEntityContext);

    /**
     * The view is read-only, so changes must go through addNote, removeNote or setNotes, which
     * keep the edit listener and the add and remove listeners in step.
     */
    public List<Note> getNotes() {
        return Collections.unmodifiableList(notes.list());
    }

    /**
     * Old notes first go to the remove listeners and lose the edit listener, then the new notes
     * gain it and go to the add listeners; no text or image check is applied here and
     * notifyEventContext is not called directly.
     */
    public void setNotes(List<Note> notes) {
        this.notes.forEach(n -> noteRemovedListeners.forEach(l -> l.accept(n)));
        this.notes.forEach(n -> n.removeNoteEditedListener(noteEditedListener));
        this.notes.clear();
        this.notes.addAll(notes);
        this.notes.forEach(n -> n.addNoteEditedListener(noteEditedListener));
        this.notes.forEach(n -> noteAddedListeners.forEach(l -> l.accept(n)));
    }

    /**
     * Example: a note with text "" and no images is ignored with no event, while a note with text
     * "a" is stored, the context is notified, the edit listener is attached and the add listeners
     * are called, in that order.
     */
    public void addNote(Note note) {
        if (note != null && ((note.getText() != null && !note.getText().isEmpty()) || note.hasImages())) {
            notes.add(note);
            notifyEventContext();
            note.addNoteEditedListener(noteEditedListener);
            noteAddedListeners.forEach(l -> l.accept(note));
        }
    }

    public void addNote(String text) {
        addNote(new Note(text));
    }

    public void addNote(Image image) {
        addNote(new Note(image));
    }

    /**
     * A note that is not held is ignored, and no listener fires.
     */
    public void removeNote(Note note) {
        if (notes.contains(note)) {
            notes.remove(note);
            note.removeNoteEditedListener(noteEditedListener);
            noteRemovedListeners.forEach(l -> l.accept(note));
            notifyEventContext();
        }
    }

    public void setEventContext(EventContext ctxt) {
        this.eventContext = ctxt;
    }

    /**
     * Subclasses get the delegating context, so the events they raise reach both the outer context
     * and this entity's context.
     */
    protected EventContext eventContext() {
        return delegatingEntityContext;
    }

    public boolean containsNotes() {
        if (notes == null) {
            return false;
        }

        return !notes.isEmpty();
    }

    /**
     * The image is taken out of every held note that has it; a note left with no text and no
     * images stays in the list.
     */
    public void removeImage(Image image) {
        for (Note note : notes) {
            if (note.getImages().contains(image)) {
                note.removeImage(image);
            }
        }
    }

    public boolean notesContainImages() {
        if (containsNotes()) {
            for (Note note : notes) {
                if (!note.getImages().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Throws IndexOutOfBoundsException when no note is held, so callers should check containsNotes
     * first.
     */
    public Note getFirstNote() {
        return getNotes().get(0);
    }

    private void notifyEventContext() {
        delegatingEntityContext.partUpdated();
    }

    /**
     * Sorts the backing list in place, oldest first, by each note's creation time or its default
     * date; this method sends no notification itself.
     */
    public void sortByTimeStamp() {
        notes.list().sort(new Comparator<Note>() {

            @Override
            public int compare(Note o1, Note o2) {
                return o1.getCreatedAtOrDefaultDate().compareTo(o2.getCreatedAtOrDefaultDate());
            }

        });
    }

    public List<Note> copyNotes() {
        List<Note> copies = new ArrayList<>();
        for (Note each : getNotes()) {
            copies.add(each.copy());
        }
        return copies;
    }

    /**
     * Each copy is made with its source note's own ID, unlike copyNotes, which uses Note.copy.
     */
    public List<Note> copyNotesWithSameIds() {
        List<Note> copies = new ArrayList<>();
        for (Note each : getNotes()) {
            copies.add(each.copyWithId(each.getId(), true));
        }
        return copies;
    }

    @Override
    public BaseEntity copy() {
        throw new RuntimeException("Not implemented");
    }

    /**
     * A source note counts as already present when some target note has equal text (two nulls are
     * equal) and the same number of images, and the images match pairwise in order; otherwise a
     * copy goes through addNote, so the usual text or image check and listeners apply.
     */
    public static void mergeNotesPreventingDuplicates(CustomNote fromNote, CustomNote toNote) {
        // A snapshot is iterated, so adding to toNote cannot disturb the loop even when both
        // arguments are the same entity.
        for (Note from : new ArrayList<>(fromNote.getNotes())) {
            // The target view is read again for each source note, so copies added in earlier
            // passes are matched too; two equal source notes yield one copy.
            List<Note> mergeTo = toNote.getNotes();
            boolean hasEqual = false;
            for (Note to : mergeTo) {
                // Equal image counts make sure toIt has an element for every fromIt.next call
                // below.
                if (Objects.equals(to.getText(), from.getText()) && to.getImages().size() == from.getImages().size()) {
                    boolean imagesMatch = true;
                    Iterator<Image> fromIt = from.getImages().iterator();
                    Iterator<Image> toIt = to.getImages().iterator();
                    while (fromIt.hasNext()) {
                        ImageResource fromImg = fromIt.next().getImageResource();
                        ImageResource toImg = toIt.next().getImageResource();
                        // Two empty image resources match and an empty one against a non-empty one
                        // is a mismatch, decided without opening any stream.
                        if (NullImageResource.getInstance().equals(fromImg)) {
                            if (NullImageResource.getInstance().equals(toImg)) {
                                continue;
                            } else {
                                imagesMatch = false;
                                break;
                            }
                        } else {
                            if (NullImageResource.getInstance().equals(toImg)) {
                                imagesMatch = false;
                                break;
                            }
                        }
                        // Both streams are closed by try-with-resources; a read failure stops the
                        // merge with a RuntimeException, possibly after some copies have already
                        // been added.
                        try (InputStream fromIs = fromImg.openInputStream()) {
                            try (InputStream toIs = toImg.openInputStream()) {
                                if (IOUtils.haveEqualContents(fromIs, toIs)) {
                                    continue;
                                } else {
                                    imagesMatch = false;
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            throw new RuntimeException("Failed to read note image resource");
                        }
                    }
                    if (imagesMatch) {
                        hasEqual = true;
                        break;
                    }
                }
                if (hasEqual) {
                    break;
                }
            }
            if (!hasEqual) {
                toNote.addNote(from.copy());
            }
        }
        // The target ends up in creation-time order, with merged copies placed among its existing
        // notes.
        toNote.sortByTimeStamp();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (Note n : notes) {
            // The length is above one only after the first entry, so separators go between
            // entries; two notes give [[Text: a, Images: 0], [Text: b, Images: 1]].
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append("[Text: ");
            sb.append(n.getText());
            sb.append(", Images: ");
            sb.append(n.getImages().size());
            sb.append("]");
        }
        sb.append("]");
        return sb.toString();
    }
}
