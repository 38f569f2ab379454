package com.sellenia.sitesurvey.project.reader;

import com.sellenia.survey.image.ImageResource;

/**
 * Gives the image of a picture note of an XML-format project, by the picture's ID in that format.
 */
public interface NoteImageResourceLoader {

    ImageResource loadNoteImageResource(long legacyId);
}
