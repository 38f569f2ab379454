package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.EntityContext;
import com.sellenia.survey.model.name.LocalizableName;

import java.util.Collections;

/**
 * Stands for "no requirement": no name and no criteria, so any place satisfies it.
 */
public class NullRequirement extends Requirement {

    public static final NullRequirement INSTANCE = new NullRequirement();

    private NullRequirement() {
        super(new ID(), LocalizableName.nonLocalizedName(""), Collections.emptyList());
    }

    @Override
    public void setContext(EntityContext<Requirement> context) {
    }
}
