package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;

/**
 * The project's requirements with the one chosen as active (NullRequirement when none is; the
 * repository's options updater keeps the options in step with the repository).
 */
public class RequirementSelection extends BaseObjectSelection<Requirement> {

    public Requirement getActiveRequirement() {
        return getSelectedObject();
    }
}
