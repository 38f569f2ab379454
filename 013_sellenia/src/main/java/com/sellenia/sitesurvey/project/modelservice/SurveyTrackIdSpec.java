package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.recording.GenericTrack;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * The survey tracks whose ids (the ids of their binary files, as the model service names tracks) are in a set;
 * no set matches no track.
 */
public class SurveyTrackIdSpec<T extends GenericTrack> implements Specification<T> {

    private final Set<UUID> surveyTrackIds;

    public SurveyTrackIdSpec(Set<UUID> surveyTrackIds) {
        this.surveyTrackIds = surveyTrackIds == null ? Collections.emptySet() : surveyTrackIds;
    }

    @Override
    public boolean matches(T track) {
        return surveyTrackIds.contains(track.getBinaryFileId().toUuid());
    }
}
