/*
 * Callbacks fired when creating a candidate picture note begins and when it ends.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.sitesurvey.model.picturenote.PictureNote;

public interface NewPictureNoteCandidateListener {
    void pictureNoteCandidateCreationStarted(PictureNote pictureNote);
    void pictureNoteCandidateCreationEnded();
}
