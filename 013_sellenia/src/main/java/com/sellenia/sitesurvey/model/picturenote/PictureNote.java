/*
 * Models a note pinned to a map position: its text and images live in the notes held by the parent
 * class, and its position sits in an undoable property tied to the entity's event context. The
 * constructors differ only in how the ID and the first note are built. The copy methods rebuild a
 * note from the position and copied notes.
 */
package com.sellenia.sitesurvey.model.picturenote;

import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.position.MutablePositional;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.List;

public class PictureNote extends CustomNote implements MutablePositional, Similarable<PictureNote> {

    public static final String PICTURE_RESOURCE_PROPERTY = "image_resource";

    /**
     * Wrapped in an undoable property so that position changes go through the event context. The
     * ID-only constructor starts it at null, while copy and isSimilar call methods on it and so
     * need it set.
     */
    private UndoableValueProperty<Position> position;

    public PictureNote(ID id) {
        super(id);
        this.position = new UndoableValueProperty<>(eventContext(), null);
    }

    public PictureNote(ID id, Position position, String text, Image imageResource) {
        super(id, new Note(text, imageResource));
        this.position = new UndoableValueProperty<>(eventContext(), position);
    }

    public PictureNote(Position position, String text, Image imageResource) {
        this(new ID(), position, text, imageResource);
    }

    public PictureNote(Position position) {
        super(new ID());
        this.position = new UndoableValueProperty<>(eventContext(), position);
    }

    public PictureNote(ID id, Position position, String text) {
        super(id, new Note(text));
        this.position = new UndoableValueProperty<>(eventContext(), position);
    }


    public PictureNote(Position position, String text) {
        super(new ID(), new Note(text));
        this.position = new UndoableValueProperty<>(eventContext(), position);
    }

    public PictureNote(ID id, Position position, List<Note> notes) {
        super(id, notes);
        this.position = new UndoableValueProperty<>(eventContext(), position);
    }

    @Override
    public Position getPosition() {
        return position.getValue();
    }

    @Override
    public void setPosition(Position value) {
        this.position.setValue(value);
    }

    /**
     * Returns the first image of the first note, or null when that note has no images; images on
     * any later note are not looked at.
     */
    public Image getPictureResource() {
        return getFirstNote().hasImages() ? getFirstNote().getImages().get(0) : null;
    }

    /**
     * Gives the copy a new ID and a position rebuilt for the given map, so the copy shares no
     * identity with this note; the notes are copied too.
     */
    public PictureNote copy(Map map) {
        PictureNote pictureNote = new PictureNote(new ID(), getPosition().createPositionOnAnotherMap(map),
                copyNotes());
        return pictureNote;
    }

    public PictureNote copyWithIdOnMap(ID id, Map map) {
        PictureNote pictureNote = new PictureNote(id, getPosition().createPositionOnAnotherMap(map), copyNotes());
        return pictureNote;
    }

    /**
     * Keeps the same ID and reuses the current Position value as is, rather than rebuilding it for
     * a map; only the notes are copied.
     */
    @Override
    public PictureNote copy() {
        return copyWithId(getId());
    }

    public PictureNote copyWithId(ID id) {
        return new PictureNote(id, getPosition(), copyNotes());
    }

    /**
     * IDs and notes are ignored: two notes match when their points are equal and their maps are
     * similar, so two notes with different text at the same point on similar maps count as
     * similar.
     */
    @Override
    public boolean isSimilar(PictureNote other) {
        return getPosition().getPoint().equals(other.getPosition().getPoint()) &&
                getPosition().getMap().isSimilar(other.getPosition().getMap());
    }
}
