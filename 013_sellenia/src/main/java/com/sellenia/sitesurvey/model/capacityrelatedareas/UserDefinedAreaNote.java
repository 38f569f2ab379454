/*
 * Holds the custom note of a user-defined area, keeping a reference to that area as its parent.
 * Registered update listeners are signalled after every add or remove made through this class.
 * isSimilar compares two notes' entries position by position.
 */
package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;

public class UserDefinedAreaNote extends CustomNote implements Similarable<UserDefinedAreaNote>{

    /**
     * Signals listeners only on addNote and removeNote; other changes to the note list do not
     * notify them.
     */
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final UserDefinedArea parent;
    
    public UserDefinedAreaNote(ID id, UserDefinedArea userDefinedArea) {
        super(id);
        this.parent = userDefinedArea;
    }

    @Override
    public void addNote(Note note) {
        super.addNote(note);
        // Listeners are signalled after the superclass has stored the note, so they see the new
        // state.
        updateSupport.stateUpdated();
    }
    
    @Override
    public void removeNote(Note note) {
        super.removeNote(note);
        updateSupport.stateUpdated();
    }
    
    /**
     * Entries at the same index must have either the same update timestamp or the same updater,
     * the same text and the same image presence. When images are present, the counts and image
     * resources must also match in order. For example, equal text with different timestamps but
     * the same updater still counts as similar.
     */
    @Override
    public boolean isSimilar(UserDefinedAreaNote _otherNote) {
        
        if (!(this.getNotes().size() == _otherNote.getNotes().size())) {
            return false;
        }
          
        for(int i=0; i < this.getNotes().size(); i++ ) {
            
            Note note = this.getNotes().get(i);
            Note otherNote = _otherNote.getNotes().get(i);
            if (note.getUpdatedAtOrDefaultDate().equals(otherNote.getUpdatedAtOrDefaultDate())|| note.getUpdatedBy().equals(otherNote.getUpdatedBy())) {
                
                if (note.getText().equals(otherNote.getText())) {
                    if (note.hasImages() != otherNote.hasImages()) {
                        return false;
                    }
                    if (note.hasImages()) {
                        if (note.getImages().size() != otherNote.getImages().size()) {
                            return false;
                        }
                        for(int j=0; j<note.getImages().size(); j++) {
                            Image image1 = note.getImages().get(j);
                            Image image2 = otherNote.getImages().get(j);
                            
                            if (!image1.getImageResource().equals(image2.getImageResource())) {
                                return false;
                            }
                        }
                    }

                } else {
                    return false;
                }
                
                
            } else {
                return false;
            }
        }
        
        return true;
    }

    @Override
    public UserDefinedAreaNote copy() {
        // Copies are not made here; UserDefinedArea.copyWithIdOnMap fills a new note through
        // copyNotes and setNotes.
        throw new UnsupportedOperationException("copy not supported");
    }

    public void addUpdateListener( UpdateListener _updateListener ) {
        updateSupport.addUpdateListener(_updateListener);
        
    }

    public void removeUpdateListener( UpdateListener _updateListener ) {
        updateSupport.removeUpdateListener(_updateListener);
        
    }
    
    /**
     * Returns the area passed in at construction; it never changes afterwards.
     */
    public UserDefinedArea getParent() {
        return parent;
    }
    
  
}
