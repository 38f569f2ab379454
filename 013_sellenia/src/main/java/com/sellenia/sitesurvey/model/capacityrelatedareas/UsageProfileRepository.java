package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.Optional;

public class UsageProfileRepository extends UndoableBaseEntityRepository<UsageProfile> {

    /** The first profile of the repository similar to the given one. */
    public Optional<UsageProfile> getMatchingProfile(UsageProfile profile) {
        return stream().filter(each -> each.isSimilar(profile)).findFirst();
    }
}
