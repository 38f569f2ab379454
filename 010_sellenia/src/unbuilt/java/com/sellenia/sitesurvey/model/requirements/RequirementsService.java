/*
 * Manages a repository of requirements together with a selection of the active one. The
 * constructor starts an updater that keeps the selection's options in step with the repository,
 * using NullRequirement for "none" and ordering by name. It also registers a listener that
 * reselects the repository default on every add or remove. New and duplicated requirements are
 * added and then selected. Deleting moves the selection to a neighbour in the pre-delete order, or
 * to NullRequirement when nothing is left. A built-in template supplies the thresholds for new
 * requirements.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLossFunction;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLossSpecification;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossSpecification;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeSpecification;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.selection.RepositorySelectionOptionsUpdater;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.survey.physics.Decibel;
import com.sellenia.survey.physics.Power;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.wifi.DataRate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequirementsService {
    private final RequirementRepository requirementRepository;
    /**
     * Created here and owned by this service; callers reach it through getRequirementSelection or
     * the listener hook.
     */
    private final RequirementSelection requirementSelection;

    public RequirementsService() {
        this(new RequirementRepository());
    }

    public RequirementsService(RequirementRepository requirementRepository) {
        this.requirementRepository = requirementRepository;
        requirementSelection = new RequirementSelection();
        // NullRequirement is the placeholder option, and the comparator matches the one used in
        // listRequirements.
        new RepositorySelectionOptionsUpdater<>(requirementRepository, requirementSelection,
            NullRequirement.INSTANCE, new RequirementByNameComparator()).start();
        updateRequirementSelectionWhenRepositoryContentsChange(requirementRepository);
    }

    private void updateRequirementSelectionWhenRepositoryContentsChange(RequirementRepository requirementRepository) {
        requirementRepository.addListener(new BaseRepositoryListener<Requirement>() {
            @Override
            public void elementAdded(Requirement addedElement) {
                // Any addition, including one made by newRequirement or newDuplicate, triggers a
                // default reset.
                resetDefault();
            }

            @Override
            public void elementRemoved(Requirement removedElement) {
                resetDefault();
            }
        });
    }

    private void resetDefault() {
        // With no default set, the current selection is left unchanged.
        if (requirementRepository.hasDefault()) {
            requirementSelection.select(requirementRepository.getDefaultRequirement());
        }
    }

    public List<Requirement> listRequirements() {
        List<Requirement> result = requirementRepository.listAll();
        // Sorts, in place, whatever list listAll returns.
        Collections.sort(result, new RequirementByNameComparator());
        return result;
    }

    public Requirement getActiveRequirement() {
        return requirementSelection.getActiveRequirement();
    }

    public boolean hasActiveRequirement() {
        // NullRequirement stands for "nothing selected", so this is false after the last
        // requirement is deleted.
        return !NullRequirement.INSTANCE.equals(getActiveRequirement());
    }

    public Requirement newRequirement() {
        Requirement requirement = createTemplateRequirement();
        addNewRequirement(requirement);
        return requirement;
    }

    public Requirement newDuplicate() {
        Requirement source = getActiveRequirement();
        // With nothing active there is nothing to copy, so the placeholder is returned and the
        // repository is untouched.
        if (NullRequirement.INSTANCE.equals(source)) {
            return NullRequirement.INSTANCE;
        }
        Requirement newRequirement = source.copy();
        addNewRequirement(newRequirement);
        return newRequirement;
    }

    private void addNewRequirement(Requirement newRequirement) {
        requirementRepository.add(newRequirement);
        // The requirement was just added, so the containment check in selectActiveRequirement
        // passes.
        selectActiveRequirement(newRequirement);
    }


    private Requirement createTemplateRequirement() {
        List<RequirementCriterion<?>> list = new ArrayList<RequirementCriterion<?>>();
        // Template limits: signal at least -80 dBm, SNR at least 8 dB, data rate at least 2
        // Mbit/s, and at least 2 access points counted at -85 dBm.
        list.add(new RequirementCriterion<>(new SignalStrengthFunction(), PowerLevelSpecification.atLeast(Power.dBm(-80.0))));
        list.add(new RequirementCriterion<>(new SignalToNoiseRatioFunction(), DecibelLevelSpecification.atLeast(new Decibel(8.0))));
        list.add(new RequirementCriterion<>(new DataRateFunction(), DataRateLevelSpecification.atLeast(DataRate.megaBitsPerSecond(2.0))));
        list.add(new RequirementCriterion<>(new NumberOfAccessPointsFunction(Power.dBm(-85.0)), AccessPointCountSpecification.atLeast(2)));
        // Round-trip time must be at most 500 ms.
        list.add(new RequirementCriterion<RoundTripTime>(new RoundTripTimeFunction(), RoundTripTimeSpecification.atMost(DefaultRoundTripTime.fromMillis(500.0))));

        RequirementCriterion<RelativePacketLoss> relative = new RequirementCriterion<>(new RelativePacketLossFunction(), RelativePacketLossSpecification.atMost(new RelativePacketLoss(10.0)));
        RequirementCriterion<AbsolutePacketLoss> absolute = new RequirementCriterion<>(new AbsolutePacketLossFunction(), AbsolutePacketLossSpecification.atMost(new AbsolutePacketLoss(5)));
        // Relative loss (at most 10) and absolute loss (at most 5) are combined into one
        // criterion; the relative criterion is passed as both the first and the third argument.
        list.add(new CompositePacketLossRequirementCriterion(relative, absolute, relative));
        return new Requirement(LocalizableName.nonLocalizedName(Messages.getString("RequirementsService.defaultName")), list);
    }

    public RequirementRepository getRequirementRepository() {
        return requirementRepository;
    }

    public void addActiveRequirementChangeListener(UpdateListener listener) {
        requirementSelection.addSelectionUpdateListener(listener);
    }

    public void selectActiveRequirement(Requirement requirement) {
        // A requirement not held by the repository is ignored without any error.
        if (!requirementRepository.contains(requirement)) {
            return;
        }
        doSelectActiveRequirement(requirement);
    }

    private void doSelectActiveRequirement(Requirement requirement) {
        requirementSelection.select(requirement);
    }

    public void deleteActiveRequirement() {
        // The list is taken before the removal, so the deleted item's position can still be found.
        List<Requirement> list = CollectionUtils.listFrom(requirementRepository.findAll());
        Requirement deletedRequirement = getActiveRequirement();
        requirementRepository.remove(deletedRequirement);
        // Fewer than two before the delete means none remain, so the placeholder is selected
        // directly, skipping the repository check.
        if (list.size() < 2) {
            doSelectActiveRequirement(NullRequirement.INSTANCE);
        }
        else {
            selectActiveRequirement(selectionAfterDelete(list, deletedRequirement));
        }
    }

    private <T> T selectionAfterDelete(List<T> itemsBeforeDelete, T itemToBeDeleted) {
        assert itemsBeforeDelete.contains(itemToBeDeleted);
        // For [A, B, C], deleting B (index 1) selects C (index 2), and deleting C (index 2)
        // selects B, because 3 is not below 3. With assertions off, an item that is not in the
        // list gives index -1, which maps to 0, the first item.
        return itemsBeforeDelete.get(newIndexAfterDelete(itemsBeforeDelete.indexOf(itemToBeDeleted), itemsBeforeDelete.size()));
    }

    private int newIndexAfterDelete(int indexOfDeletedItem, int numberOfItemsBeforeDelete) {
        if (indexOfDeletedItem + 1 < numberOfItemsBeforeDelete) {
            return indexOfDeletedItem + 1;
        }
        else {
            return indexOfDeletedItem - 1;
        }
    }

    public RequirementSelection getRequirementSelection() {
        return requirementSelection;
    }
}
