/*
 * Merges requirements into the target repository, renaming a copy when its display name is already
 * in use there.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;

import java.text.MessageFormat;

public class RequirementMerger extends EntityMerger<Requirement>{
    

    public RequirementMerger(RequirementRepository requirementRepository) {
        super(requirementRepository);
    }
    
    @Override
    protected Requirement copy(Requirement requirement) {

    	Requirement copy = requirement.copy();

        copy.setDisplayName(requirement.getDisplayName());

        // The name clash is checked against the target repository before merge adds the copy, so
        // the copy can't clash with itself. Only one check is done, so a clash with a name that
        // already uses the copy format is not resolved further.
        if (getRepository().listAll().stream().anyMatch(r -> r.getDisplayName().equals(copy.getDisplayName()))) {
            copy.setDisplayName(MessageFormat.format(Messages.getString("DomainMerger.CopyName"), copy.getDisplayName()));
        }

        return copy;
    }
}
