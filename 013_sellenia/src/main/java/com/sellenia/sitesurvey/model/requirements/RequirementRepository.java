/*
 * Stores Requirement entities with undo support and keeps a RequirementSelection in step with the
 * repository's contents. The constructor starts an updater that links the two, using
 * NullRequirement.INSTANCE as the placeholder and name order for the options. Name lookup tries
 * the localizable key first and falls back to the display name.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.selection.RepositorySelectionOptionsUpdater;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.Iterator;

/**
 * Repository for storing Requirements
 */
public class RequirementRepository extends UndoableBaseEntityRepository<Requirement> {

    /**
     * Selection shared by the methods below and kept up to date by the updater started in the
     * constructor.
     */
    private final RequirementSelection requirementSelection = new RequirementSelection();

    public RequirementRepository() {
        // Started during construction, so the selection follows repository changes from the moment
        // the repository exists.
        new RepositorySelectionOptionsUpdater<>(this, requirementSelection, NullRequirement.INSTANCE, new RequirementByNameComparator()).start();
    }

    public RequirementSelection getRequirementSelection() {
        return requirementSelection;
    }
    
    public Requirement getSelectedRequirement() {
        return requirementSelection.getSelectedObject();
    }
    
    public void select(Requirement requirement) {
        requirementSelection.select(requirement);
    }

    /**
     * Two passes: the first matches the name's key and skips names whose key is null, and the
     * second matches display names. Each pass returns the first result from findAll, and the
     * method returns null when neither pass finds anything.
     */
    public Requirement getRequirementByName(String requirementName) {
        Iterator<Requirement> requirementIter =
            findAll(new Specification<Requirement>() {
                @Override
                public boolean matches(Requirement t) {
                    String key = t.getName().getKey();
                    if (key != null) {
                        return key.equals(requirementName);
                    }
                    return false;
                }
            });
        if (requirementIter.hasNext()) {
            return requirementIter.next();
        } else {
            requirementIter =
                findAll(new Specification<Requirement>() {
                    @Override
                    public boolean matches(Requirement t) {
                        return t.getName().getDisplayName().equals(requirementName);
                    }
                });
            if (requirementIter.hasNext()) {
                return requirementIter.next();
            }
        }
        return null;
    }
}
