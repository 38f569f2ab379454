/*
 * Map handle for one survey bookmark. The handle is built by its candidate and reads its position
 * through that candidate. It cannot be moved. Clicking it opens the survey inspector, delete
 * yields a command that removes the bookmark from the note container repository, and batch-change
 * calls go to the bookmark's context.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.sitesurvey.ui.inspection.MarkerTool;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

public class SurveyBookmarkHandle extends AbstractHandle {

    final SurveyBookmark surveyBookmark;
    private final SurveyBookmarkHandleCandidate surveyBookmarkHandleCandidate;
    final NoteContainerRepository noteContainerRepository;
    private final SurveyInspector surveyInspector;

    public SurveyBookmarkHandle(final NoteContainerRepository noteContainerRepository,
                                final SurveyBookmark surveyBookmark,
                                final SurveyBookmarkHandleCandidate surveyBookmarkHandleCandidate,
                                final SurveyInspector surveyInspector) {
        this.surveyBookmark = surveyBookmark;
        this.surveyBookmarkHandleCandidate = surveyBookmarkHandleCandidate;
        this.noteContainerRepository = noteContainerRepository;
        this.surveyInspector = surveyInspector;
    }

    /**
     * Left empty because isMovable returns false for this handle.
     */
    @Override
    public void moveTo(final Point<Double> point) {
        // not movable
    }

    /**
     * The command does nothing until execute, which removes the bookmark from the repository given
     * to this handle.
     */
    @Override
    public Command delete() {
        return new AbstractCommand() {

            @Override
            public void execute() throws CommandException {
                noteContainerRepository.remove(surveyBookmark);
            }

            @Override
            public void redo() {
            }

            @Override
            public void undo() {
            }
        };
    }

    public SurveyBookmark getSurveyBookmark() {
        return this.surveyBookmark;
    }

    @Override
    public Position getPosition() {
        // Delegates to the candidate, which reads the bookmark's current position, so the handle
        // follows the bookmark rather than keeping a copy.
        return surveyBookmarkHandleCandidate.getPosition();
    }

    @Override
    public double getDragThreshold() {
        return 15.0;
    }

    /**
     * Uses the same two fields as equals, so equal handles hash alike. A candidate's equality
     * depends only on its bookmark, so two handles for the same bookmark are equal even when built
     * from different candidate instances.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((surveyBookmark == null) ? 0 : surveyBookmark.hashCode());
        result = prime * result + ((surveyBookmarkHandleCandidate == null) ? 0 : surveyBookmarkHandleCandidate.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SurveyBookmarkHandle other = (SurveyBookmarkHandle) obj;
        if (surveyBookmark == null) {
            if (other.surveyBookmark != null) {
                return false;
            }
        } else if (!surveyBookmark.equals(other.surveyBookmark)) {
            return false;
        }
        if (surveyBookmarkHandleCandidate == null) {
            if (other.surveyBookmarkHandleCandidate != null) {
                return false;
            }
        } else if (!surveyBookmarkHandleCandidate.equals(other.surveyBookmarkHandleCandidate)) {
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
        // Passes this handle to the marker tool so the inspector opens for this bookmark.
        MarkerTool.openSurveyInspector(this, surveyInspector);
    }

    @Override
    public void incrementBatchChange() {
        // The increment and decrement calls must be paired, because both go to the same bookmark
        // context.
        surveyBookmark.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        surveyBookmark.getContext().decrementBatchChange();
    }
}
