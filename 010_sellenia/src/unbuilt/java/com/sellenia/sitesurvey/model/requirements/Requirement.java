/*
 * A named requirement built from an ordered list of criteria plus a network load, an adapter and a
 * noise type, each held in undoable properties tied to this entity. A location satisfies it when
 * every criterion matches the analysis, wrapped together with the requirement's load and adapter.
 * requirementCriterionResultsFor returns one result per criterion, in list order, using the same
 * wrapping. copy builds a separate requirement with a "copy" name, the current criteria and the
 * same settings.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.fraction.Percentage;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableList;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.name.LocalizableName;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Requirement extends ContextAwareBaseEntity<Requirement> {

    private static final String DEFAULT_REQUIREMENT_NAME = "";
    private static final Percentage MIN_LOAD = Percentage.fromPercents(0.0);
    private static final Percentage MAX_LOAD = Percentage.fromPercents(100.0);
    /**
     * Load defaults to 0%, the lower end of the accepted range.
     */
    private static final Percentage DEFAULT_LOAD = MIN_LOAD;
    public static final WlanAdapter DEFAULT_ADAPTER = WlanAdapter.RAW_ADAPTER;
    public static final NoiseType DEFAULT_NOISE_TYPE = NoiseType.AUTOMATIC;

    private final UndoableList<Requirement, RequirementCriterion<?>> criteria = new UndoableList<>(this);
    /**
     * Starts as a non-localized empty name until a constructor or setDisplayName replaces it.
     */
    private UndoableProperty<Requirement, LocalizableName> name = new UndoableProperty<>(this,
            LocalizableName.nonLocalizedName(DEFAULT_REQUIREMENT_NAME));
    private UndoableProperty<Requirement, Percentage> networkLoad = new UndoableProperty<>(this, DEFAULT_LOAD);
    /**
     * The string argument is the property's key.
     */
    private UndoableProperty<Requirement, WlanAdapter> adapter = new UndoableProperty<>(this, DEFAULT_ADAPTER,
            "adapter");
    private UndoableProperty<Requirement, NoiseType> noiseType = new UndoableProperty<>(this, DEFAULT_NOISE_TYPE, "noise_type");

    public Requirement() {
        this(emptyCriterionList());
    }

    public Requirement(List<RequirementCriterion<?>> criteria) {
        this(LocalizableName.nonLocalizedName(""), criteria);
    }

    public Requirement(LocalizableName name, List<RequirementCriterion<?>> criteria) {
        this.name.setValue(name);
        // Criteria go through the undoable list, so the default empty list simply adds nothing.
        this.criteria.addAll(criteria);
    }

    public Requirement(String name, List<RequirementCriterion<?>> criteria) {
        this(LocalizableName.nonLocalizedName(name), criteria);
    }

    public Requirement(String name) {
        this(LocalizableName.nonLocalizedName(name), emptyCriterionList());
    }

    public void setDisplayName(String name) {
        this.name.setValue(LocalizableName.nonLocalizedName(name));
    }

    public String getDisplayName() {
        return name.getValue().getDisplayName();
    }

    public LocalizableName getName() {
        return name.getValue();
    }

    public Iterator<RequirementCriterion<?>> allCriteria() {
        // A read-only view, so calling remove on this iterator throws
        // UnsupportedOperationException instead of changing the criteria.
        return Collections.unmodifiableCollection(criteria).iterator();
    }

    public List<RequirementCriterion<?>> listCriteria() {
        // A snapshot: changes to the returned list do not reach the requirement.
        return new ArrayList<>(criteria);
    }

    public void addCriterion(RequirementCriterion<?> criterion) {
        criteria.add(criterion);
    }

    public void replaceCriteria(List<RequirementCriterion<?>> newCriteria) {
        // Clears first, so the result holds exactly newCriteria, in its order.
        criteria.clear();
        criteria.addAll(newCriteria);
    }

    public void addCriterion(RequirementCriterion<?> criterion, int index) {
        criteria.add(index, criterion);
    }

    public void removeCriterion(RequirementCriterion<?> criterion) {
        criteria.remove(criterion);
    }

    public void replaceCriterion(int index, RequirementCriterion<?> replacement) {
        criteria.set(index, replacement);
    }

    public void setNetworkLoad(Percentage percentage) {
        // Out-of-range loads are ignored without error: 120% or -5% leaves the load unchanged,
        // while 0% and 100% are accepted.
        if (percentage.smallerThan(MIN_LOAD) || MAX_LOAD.smallerThan(percentage)) {
            return;
        }
        this.networkLoad.setValue(percentage);
    }

    public Percentage getNetworkLoad() {
        return networkLoad.getValue();
    }

    public void setAdapter(WlanAdapter adapter) {
        this.adapter.setValue(adapter);
    }

    public WlanAdapter getAdapter() {
        return adapter.getValue();
    }

    public boolean isSatisfiedBy(MeasurementsAnalysis analysis) {
        return isSatisfiedBy(createRequirementMeasurementsAnalysis(analysis));
    }

    private boolean isSatisfiedBy(RequirementMeasurementsAnalysis analysis) {
        // Stops at the first criterion that fails. With no criteria at all, the loop never runs
        // and the requirement counts as satisfied.
        for (RequirementCriterion<?> each : criteria) {
            if (!each.matches(analysis)) {
                return false;
            }
        }
        return true;
    }

    private RequirementMeasurementsAnalysis createRequirementMeasurementsAnalysis(MeasurementsAnalysis analysis) {
        // Only load and adapter travel with the analysis; the noise type is not part of this
        // wrapper.
        return new RequirementMeasurementsAnalysis(analysis, networkLoad.getValue(), adapter.getValue());
    }

    public List<RequirementCriterionResult<?>> requirementCriterionResultsFor(MeasurementsAnalysis analysis) {
        List<RequirementCriterionResult<?>> results = new ArrayList<>(criteria.size());
        for (RequirementCriterion<?> each : criteria) {
            // Each criterion gets its own freshly built wrapper around the same analysis.
            results.add(each.resultOf(createRequirementMeasurementsAnalysis(analysis)));
        }
        return results;
    }

    public Requirement copy() {
        String copyNameFormat = Messages.getString("Requirement.copyNameFormat");
        // The localized format receives the current display name as its placeholder, for example
        // giving a copied name for "Office".
        LocalizableName name = LocalizableName.nonLocalizedName(
                MessageFormat.format(copyNameFormat, this.getDisplayName()));
        Requirement result = new Requirement(name, CollectionUtils.listFrom(this.allCriteria()));
        result.setAdapter(this.getAdapter());
        // The load already lies within 0 to 100%, so the range check in setNetworkLoad accepts it.
        result.setNetworkLoad(this.getNetworkLoad());
        result.setNoiseType(this.getNoiseType());
        return result;
    }

    private static List<RequirementCriterion<?>> emptyCriterionList() {
        // Immutable, but constructors only read it through addAll.
        return Collections.emptyList();
    }

    public NoiseType getNoiseType() {
        return noiseType.getValue();
    }

    public void setNoiseType(NoiseType type) {
        this.noiseType.setValue(type);
    }

    @Override
    public String toString() {
        // Shows the display name, which is also what RequirementByNameComparator sorts on.
        return name.getValue().getDisplayName();
    }
}
