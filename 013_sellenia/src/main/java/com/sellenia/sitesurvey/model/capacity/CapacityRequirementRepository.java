package com.sellenia.sitesurvey.model.capacity;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.MutableOptionsObjectSelection;
import com.sellenia.survey.repository.DefaultActionRepositoryListener;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

/** The capacity requirements of a project (the capacity model before usage profiles). */
public class CapacityRequirementRepository extends UndoableBaseEntityRepository<CapacityRequirement> {

    /** The requirement chosen among this repository's requirements; its options follow the repository. */
    private final BaseObjectSelection<CapacityRequirement> capacityRequirementSelection = new BaseObjectSelection<>();

    public CapacityRequirementRepository() {
        addListener(DefaultActionRepositoryListener.<CapacityRequirement>create(
                () -> capacityRequirementSelection.setOptions(listAll())));
    }

    public MutableOptionsObjectSelection<CapacityRequirement> getCapacityRequirementSelection() {
        return capacityRequirementSelection;
    }

    public Iterable<CapacityRequirement> allElements() {
        return listAll();
    }
}
