package com.sellenia.sitesurvey.model.requirements;

/**
 * No requirement: what an area or the project has while none is chosen. It has no criteria, so
 * it is always satisfied. Callers compare against INSTANCE or test instanceof.
 */
public class NullRequirement extends Requirement {

    public static final NullRequirement INSTANCE = new NullRequirement();

    private NullRequirement() {
    }
}
