/*
 * Merges application profiles into the target repository, building each copy with
 * ApplicationProfile.copy().
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfileRepository;

public class ApplicationProfileMerger extends EntityMerger<ApplicationProfile> {

    public ApplicationProfileMerger(ApplicationProfileRepository applicationProfileRepository) {
        super(applicationProfileRepository);
    }

    @Override
    protected ApplicationProfile copy(ApplicationProfile applicationProfile) {
        return applicationProfile.copy();
    }
}
