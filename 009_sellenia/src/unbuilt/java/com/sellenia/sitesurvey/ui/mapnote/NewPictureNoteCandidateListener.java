/*
 * Told when creation of a picture note candidate starts, given its container, and when it ends.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;

public interface NewPictureNoteCandidateListener {

    public void pictureNoteCandidateCreationStarted(MapNoteContainer pictureMapNoteCandidate);
    
    public void pictureNoteCandidateCreationEnded();
    
}
