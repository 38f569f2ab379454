/*
 * Custom note tied to one AccessPoint that adds an undoable name to the inherited notes. Copying
 * builds a new note with fresh ID and copied notes but the same AccessPoint reference.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;

import java.util.List;

public class AccessPointNote extends CustomNote {
    public static final String IMAGE_RESOURCE_PROPERTY = "image_resource";

    /**
     * Changes go through an undoable property bound to this note's event context. The name starts
     * as an empty string.
     */
    private final UndoableValueProperty<String> name = new UndoableValueProperty<>(eventContext(), "");

    private final AccessPoint accessPoint;

    public AccessPointNote(List<Note> notes, AccessPoint accessPoint) {
        // Each constructor assigns a new ID, so even copies get their own identity.
        super(new ID(), notes);
        this.accessPoint = accessPoint;
    }

    public AccessPointNote(AccessPoint accessPoint) {
        super(new ID());
        this.accessPoint = accessPoint;
    }

    public String getName() {
        return name.getValue();
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    public AccessPoint getAccessPoint() {
        return accessPoint;
    }

    @Override
    public AccessPointNote copy() {
        // The access point is shared, not copied. Only the notes and the name are duplicated.
        AccessPointNote copy = new AccessPointNote(copyNotes(), getAccessPoint());
        copy.setName(getName());
        return copy;
    }

    @Override
    public String toString() {
        return "[Name: " + this.name.getValue() + ", Notes: " + super.toString() + "]";
    }
}
