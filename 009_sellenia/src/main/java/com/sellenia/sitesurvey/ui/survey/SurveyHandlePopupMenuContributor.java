/*
 * Adds one disabled entry to a handle popup menu for each distinct survey that owns a selected
 * route point handle. Each entry is labelled with the survey note's name, and all entries go in
 * one group.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.ui.action.NoOpAction;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.List;
import java.util.stream.Collectors;

public class SurveyHandlePopupMenuContributor implements HandlePopupMenuContributor {
    @Override
    public void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem) {
        // Other handle types are ignored, and distinct lists a survey once even if several of its
        // points are selected.
        List<Survey> selectedSurveys = handleSystem.selectedHandles().filter(SurveyRoutePointHandle.class::isInstance)
                .map(SurveyRoutePointHandle.class::cast)
                .map(SurveyRoutePointHandle::getSurvey)
                .distinct()
                .collect(Collectors.toList());
        // No group is begun when nothing qualifies, so the menu never gets an empty group.
        if (!selectedSurveys.isEmpty()) {
            builder.beginGroup();
            for (Survey survey : selectedSurveys) {
                NoOpAction action = new NoOpAction(survey.getSurveyNote().getName());
                action.setDisabled(true);
                builder.add(action);
            }
            builder.endGroup();
        }
    }
}
