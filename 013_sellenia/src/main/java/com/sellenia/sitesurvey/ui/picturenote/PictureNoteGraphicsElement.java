/*
 * Composite graphics element that carries the picture note it draws, so code holding the element
 * can get back to the note. Both constructors pass their elements to the composite parent and
 * store the note as given.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;

public class PictureNoteGraphicsElement extends CompositeGraphicsElement {

    private final PictureNote pictureNote;

    public PictureNoteGraphicsElement(PictureNote pictureNote, GraphicsElement... elements) {
        super(elements);
        this.pictureNote = pictureNote;
    }

    public PictureNoteGraphicsElement(PictureNote pictureNote, GraphicsElement element1,
            GraphicsElement element2) {
        super(element1, element2);
        this.pictureNote = pictureNote;
    }

    public PictureNote getPictureNote() {
        return pictureNote;
    }

}
