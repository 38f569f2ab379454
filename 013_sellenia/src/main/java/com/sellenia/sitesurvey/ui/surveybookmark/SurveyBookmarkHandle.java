/*
 * Wraps one survey bookmark as a map handle that can be selected and deleted but not dragged.
 * SurveyBookmarkHandleCandidate builds it and passes itself in. The handle reads its position
 * through that candidate, and equality covers both the bookmark and the candidate, so two handles
 * made from candidates for equal bookmarks compare equal. Deleting returns a command that removes
 * the bookmark from the custom note repository when it runs. Clicking opens the survey inspector
 * for this handle, and batch-change calls go to the bookmark's context.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.sitesurvey.ui.inspection.InspectorTool;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

public class SurveyBookmarkHandle extends AbstractHandle {

    final SurveyBookmark surveyBookmark;
    private final SurveyBookmarkHandleCandidate surveyBookmarkHandleCandidate;
    final CustomNoteRepository customNoteRepository;
    private final SurveyInspector surveyInspector;

    public SurveyBookmarkHandle(CustomNoteRepository customNoteRepository,
            SurveyBookmark surveyBookmark,
            SurveyBookmarkHandleCandidate surveyBookmarkHandleCandidate,
            SurveyInspector surveyInspector) {

        this.surveyBookmark = surveyBookmark;
        this.surveyBookmarkHandleCandidate = surveyBookmarkHandleCandidate;
        this.customNoteRepository = customNoteRepository;
        this.surveyInspector = surveyInspector;
    }

    /**
     * Pairs with isMovable returning false; a call here changes no state.
     */
    @Override
    public void moveTo(Point<Double> targetLocation) {
        // Surveybookmarks can't be moved
    }


    @Override
    public Command delete() {

        return new AbstractCommand() {

            @Override
            public void execute() throws CommandException {
                // Removal takes place only when the command runs, not when delete() builds it.
                customNoteRepository.remove(surveyBookmark);
            }

            @Override
            public void redo() {
                // Do nothing
            }

            @Override
            public void undo() {
                // Do nothing
            }
        };
    }

    public SurveyBookmark getSurveyBookmark() {
        return surveyBookmark;
    }

    @Override
    public Position getPosition() {
        // The position comes from the candidate, which reads it from the bookmark on each call, so
        // the handle keeps no position of its own.
        return surveyBookmarkHandleCandidate.getPosition();
    }

    @Override
    public double getDragThreshold() {
        // A fixed drag threshold of 15, reported for every bookmark handle.
        return 15;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Standard 31-based combination over the same two fields that equals compares. For
        // example, with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + (( surveyBookmark == null ) ? 0 : surveyBookmark.hashCode());
        result = prime * result + ((surveyBookmarkHandleCandidate == null) ? 0 : surveyBookmarkHandleCandidate.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        SurveyBookmarkHandle other = (SurveyBookmarkHandle) obj;
        // Null-safe field comparison: two null bookmarks count as equal, and a null against a
        // non-null does not.
        if ( surveyBookmark == null ) {
            if ( other.surveyBookmark != null ) {
                return false;
            }
        } else if ( !surveyBookmark.equals(other.surveyBookmark) ) {
            return false;
        }
        if ( surveyBookmarkHandleCandidate == null ) {
            if ( other.surveyBookmarkHandleCandidate != null ) {
                return false;
            }
        } else if ( !surveyBookmarkHandleCandidate.equals(other.surveyBookmarkHandleCandidate) ) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public void itemClicked() {
        // Passes this handle itself, not the bookmark, to the inspector tool.
        InspectorTool.openSurveyInspector(this, surveyInspector);
    }

    @Override
    public void incrementBatchChange() {
        // Both batch calls are forwarded to the bookmark's context, so the batching state lives
        // with that context rather than with this handle.
        surveyBookmark.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        surveyBookmark.getContext().decrementBatchChange();
    }

}
