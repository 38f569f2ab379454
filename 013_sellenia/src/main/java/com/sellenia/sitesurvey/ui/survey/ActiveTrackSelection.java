/*
 * Holds the observable list of survey tracks chosen as active. setActiveTracks replaces the whole
 * list, so listeners see a single change.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.sitesurvey.ui.survey.table.SurveyTrack;

import java.util.Collection;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ActiveTrackSelection {

    private final ObservableList<SurveyTrack> activeTracks = FXCollections.observableArrayList();

    public void setActiveTracks( Collection<SurveyTrack> activeTracks ) {
        this.activeTracks.setAll( activeTracks );
    }

    public SurveyTrack getFirst() {
        // Returns the shared SurveyTrack.NULL_INSTANCE instead of null when no track is active.
        return activeTracks.isEmpty() ? SurveyTrack.NULL_INSTANCE : activeTracks.get( 0 );
    }

    public void clearActiveTracks() {
        activeTracks.clear();
    }

    public ObservableList<SurveyTrack> getActiveTracks() {
        return activeTracks;
    }
}
