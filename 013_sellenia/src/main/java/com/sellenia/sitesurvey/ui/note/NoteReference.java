/*
 * Supplies a note; forNote wraps one fixed note as a lambda.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.sitesurvey.model.customnote.CustomNote;

public interface NoteReference {
    CustomNote getNote();

    static NoteReference forNote(CustomNote note) {
        return () -> note;
    }
}
