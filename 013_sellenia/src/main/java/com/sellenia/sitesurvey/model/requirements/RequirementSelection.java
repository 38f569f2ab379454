package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;

import java.util.ArrayList;
import java.util.Optional;

/**
 * The requirement chosen among the project's requirements (NullRequirement when none).
 */
public class RequirementSelection extends BaseObjectSelection<Requirement> {

    public RequirementSelection() {
        super(new ArrayList<>(), NullRequirement.INSTANCE);
    }

    public Requirement getActiveRequirement() {
        return getSelectedObject();
    }

    /**
     * The requirement marked as the project's default, if any.
     */
    public Optional<Requirement> getDefaultSelection() {
        return getOptions().stream().filter(Requirement::isDefault).findFirst();
    }
}
