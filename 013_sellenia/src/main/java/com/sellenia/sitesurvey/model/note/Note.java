package com.sellenia.sitesurvey.model.note;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.ObjectHistory;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableList;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * <p>A Note is an entity consisting of text and an ordered list of images ({@link Image}).<br>
 * A Note is owned by one {@link com.sellenia.sitesurvey.model.customnote.CustomNote CustomNote}.</p>
 */
public class Note extends ContextAwareBaseEntity<Note> {

    /**
     * Should only be used for legacy Notes where there is no {@link #getCreatedAtOrDefaultDate() creation timestamp}
     * available. All legacy Notes will be displayed as being created at this point in time.
     */
    public static final Date DEFAULT_TIMESTAMP = getDefaultDate();

    /**
     * Text starts as "" rather than null, so getText() is non-null until a caller sets null.
     */
    private final UndoableProperty<Note, String> text = new UndoableProperty<>(this, "");
    private final UndoableList<Note, Image> images = new UndoableList<>(this);
    /**
     * This is a live read-only view: callers see later additions and removals but cannot change
     * the list.
     */
    private final List<Image> imagesUnmodifiable = Collections.unmodifiableList(images);
    private final UndoableProperty<Note, ObjectHistory> history =
            new UndoableProperty<>(this, new ObjectHistory());
    /**
     * A copy-on-write list lets a listener add or remove listeners while listeners are being
     * notified.
     */
    private final List<Consumer<Image>> imageAddedListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<Image>> imageRemovedListeners = new CopyOnWriteArrayList<>();

    private final UpdateSupport noteEditedSupport = new UpdateSupport();

    public Note(ID id) {
        super(id);
        // The context is looked up each time the history changes, not captured once here.
        history.getValue().setEventContext(() -> getContext().propertyChanged(this));
    }

    public Note(String text) {
        this(new ID());
        setText(text);
    }

    public Note(String text, Image image) {
        this(text);
        addImage(image);
    }

    public Note(List<Image> images) {
        this(new ID());
        this.images.addAll(images);
    }

    public Note(Image image) {
        this(new ID());
        // Added directly, with no listener notification; a new Note has no listeners yet.
        images.add(image);
    }

    public Note(ID noteId, String text) {
        this(noteId);
        setText(text);
    }

    public void addNoteEditedListener(UpdateListener updateListener) {
        noteEditedSupport.addUpdateListener(updateListener);
    }

    public void removeNoteEditedListener(UpdateListener updateListener) {
        noteEditedSupport.removeUpdateListener(updateListener);
    }

    public void addImageAddedListener(Consumer<Image> l) {
        imageAddedListeners.add(l);
    }

    public void removeImageAddedListener(Consumer<Image> l) {
        imageAddedListeners.remove(l);
    }

    public void addImageRemovedListener(Consumer<Image> l) {
        imageRemovedListeners.add(l);
    }

    public void removeImageRemovedListener(Consumer<Image> l) {
        imageRemovedListeners.remove(l);
    }

    public ObjectHistory getHistory() {
        return history.getValue();
    }

    public String getText() {
        return text.getValue();
    }

    public void setText(String text) {
        // The value is stored before anyone is notified, so listeners and the context read the new
        // text.
        this.text.setValue(text);
        noteEditedSupport.stateUpdated();
        getContext().propertyChanged(this);
    }

    /**
     * Gets the list of images that are linked to this Note.
     * @return the (unmodifiable) ordered list of images that are linked to this Note.
     */
    public List<Image> getImages() {
        return imagesUnmodifiable;
    }

    public void addImage(Image image) {
        // Listeners run after the list already holds the image.
        images.add(image);
        imageAddedListeners.forEach(l -> l.accept(image));
    }

    public void removeImage(Image image) {
        // Removed listeners are notified even if the image was not in the list.
        images.remove(image);
        imageRemovedListeners.forEach(l -> l.accept(image));
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }

    /**
     * See {@link ObjectHistory#getModifiedAt()} for details on when this Note should be considered modified.
     *
     * @return the timepoint when this Note was last changed, or {@link #getCreatedAtOrDefaultDate()}
     * if no modification time is recorded.
     */
    public Date getUpdatedAtOrDefaultDate() {
        // The modification time takes priority; the creation time or the default is used only when
        // it is absent.
        if (getHistory().getModifiedAt().isPresent()) {
            return getHistory().getModifiedAt().get().asJavaUtilDate();
        }
        return getCreatedAtOrDefaultDate();
    }

    /**
     * See {@link ObjectHistory#getCreatedAt()} for details on when this Note was created.
     *
     * @return the timepoint when this Note was created, or {@link #DEFAULT_TIMESTAMP} if no creation
     * time is recorded.
     */
    public Date getCreatedAtOrDefaultDate() {
        if (getHistory().getCreatedAt().isPresent()) {
            return getHistory().getCreatedAt().get().asJavaUtilDate();
        }
        // Every legacy Note returns this single shared instance.
        return DEFAULT_TIMESTAMP;
    }

    /**
     * Obtains January 1, 2000 in the local time zone.
     */
    private static Date getDefaultDate() {
        // Computed once, when the class is loaded, for DEFAULT_TIMESTAMP.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2000, Calendar.JANUARY, 1, 0, 0);
        return calendar.getTime();
    }

    /**
     * <p>The user recorded as the creator of this Note.</p>
     *
     * <p>When the history has no creator, this method returns the localized
     * "NoteController.LegacyNote" string from {@link Messages}.</p>
     */
    public String getUpdatedBy() {
        if (getHistory().getCreatedBy().isPresent()) {
            return getHistory().getCreatedBy().get();
        }
        return Messages.getString("NoteController.LegacyNote");
    }

    @Override
    public Note copy() {
        return copyWithId(new ID(), false);
    }

    /**
     * Creates a copy of the note with the provided ID, the same text and the same history.
     * Each image is copied as a new {@link Image} sharing the original image resource. The copied image keeps
     * the original image ID when {@code preserveImageIds} is {@code true}, otherwise it gets a new ID.
     */
    public Note copyWithId(ID id, boolean preserveImageIds) {
        // This constructor also calls setText, so the text change reaches the copy's listeners and
        // context.
        Note copy = new Note(id, getText());
        if (hasImages()) {
            for (Image image : images) {
                // Only set a new ID on copied images if the original ID can't be preserved.
                copy.addImage(new Image(preserveImageIds ? image.getId() : new ID(), image.getImageResource()));
            }
        }
        // The history is copied last, so the copy reports the original's created and modified
        // data.
        copy.getHistory().setAllFrom(getHistory());
        return copy;
    }

    @Override
    public String toString() {
        return "Note [text=" + text + ", getId()=" + getId() + "]";
    }

}
