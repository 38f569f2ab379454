/*
 * A SurveyNote is a CustomNote tied to its survey, adding a name held in an undoable value
 * property that starts as an empty string. copy produces a note with a fresh ID that points to the
 * same survey and duplicates the name and the custom notes.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;

public class SurveyNote extends CustomNote {

    /**
     * This initialiser runs after the CustomNote constructor, so eventContext() returns whatever
     * the base class holds at that point.
     */
    private final UndoableValueProperty<String> name = new UndoableValueProperty<>(eventContext(), "");
    private final Survey survey;

    public SurveyNote(final Survey survey) {
        super(new ID());
        this.survey = survey;
    }

    public String getName() {
        return name.getValue();
    }

    public void setName(final String name) {
        this.name.setValue(name);
    }

    public Survey getSurvey() {
        return survey;
    }

    @Override
    public SurveyNote copy() {
        // The copy gets a new ID but keeps the same survey reference, so both notes report that
        // survey from getSurvey.
        SurveyNote copy = new SurveyNote(getSurvey());
        copy.setName(getName());
        copy.setNotes(copyNotes());
        return copy;
    }
}
