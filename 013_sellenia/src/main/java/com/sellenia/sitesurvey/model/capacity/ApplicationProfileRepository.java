package com.sellenia.sitesurvey.model.capacity;

import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.Optional;

public class ApplicationProfileRepository extends UndoableBaseEntityRepository<ApplicationProfile> {

    /** The first profile of the repository similar to the given one. */
    public Optional<ApplicationProfile> getMatchingProfile(ApplicationProfile profile) {
        return stream().filter(each -> each.isSimilar(profile)).findFirst();
    }
}
