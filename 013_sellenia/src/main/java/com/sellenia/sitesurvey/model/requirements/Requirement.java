/*
 * Holds a named, ordered list of criteria that a set of measurements must meet, plus undoable
 * properties for name, adapter, noise type and the default flag. Every public method that changes
 * the criteria list fires criterionUpdatedEvent itself after the change; replaceCriteriaIf fires
 * it only when something was replaced. Evaluation wraps a MeasurementsAnalysis in a
 * RequirementMeasurementsAnalysis and asks each criterion. A criterion whose band is
 * FrequencyBand.UNKNOWN counts for every band. appliesToAllBands checks whether the criteria are
 * either all band-independent or the same type and limit repeated on every known band.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableList;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.TechnologyAtBand;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Requirement extends ContextAwareBaseEntity<Requirement> implements Similarable<Requirement> {

    private static final String DEFAULT_REQUIREMENT_NAME = "";
    public static final WlanAdapter DEFAULT_ADAPTER = WlanAdapter.RAW_ADAPTER;
    public static final NoiseType DEFAULT_NOISE_TYPE = NoiseType.AUTOMATIC;

    /**
     * Public key of the isDefault property below, so observers can tell its changes apart from
     * those of other properties.
     */
    public static final String PROPERTY_NAME_IS_DEFAULT = "is_default";
    
    /**
     * The list is owned by this entity; the criterion mutators below fire criterionUpdatedEvent
     * explicitly after changing it.
     */
    private final UndoableList<Requirement, RequirementCriterion<?>> criteria = new UndoableList<>(this);
    private UndoableProperty<Requirement, LocalizableName> name = new UndoableProperty<>(this, LocalizableName.nonLocalizedName(DEFAULT_REQUIREMENT_NAME));
    private UndoableProperty<Requirement, WlanAdapter> adapter = new UndoableProperty<>(this, DEFAULT_ADAPTER, "adapter");
    private UndoableProperty<Requirement, NoiseType> noiseType = new UndoableProperty<>(this, DEFAULT_NOISE_TYPE, "noise_type");
    private UndoableProperty<Requirement, Boolean> isDefault = new UndoableProperty<>(this, Boolean.FALSE, PROPERTY_NAME_IS_DEFAULT);
    private final UpdateSupport criterionUpdatedEvent = new UpdateSupport();

    public Requirement() {
        this(emptyCriterionList());
    }

    public Requirement(List<RequirementCriterion<?>> criteria) {
        this(new ID(), LocalizableName.nonLocalizedName(DEFAULT_REQUIREMENT_NAME), criteria);
    }

    public Requirement(String name, List<RequirementCriterion<?>> criteria) {
        this(new ID(), LocalizableName.nonLocalizedName(name), criteria);
    }

    public Requirement(String name) {
        this(new ID(), LocalizableName.nonLocalizedName(name), emptyCriterionList());
    }

    public Requirement(LocalizableName name, List<RequirementCriterion<?>> criteria) {
        this(new ID(), name, criteria);
    }

    /**
     * Every other constructor ends here with a fresh ID; criterionUpdatedEvent is not fired while
     * the initial criteria are added.
     */
    public Requirement(ID id, LocalizableName name, List<RequirementCriterion<?>> criteria) {
        super(id);
        this.name.setValue(name);
        this.criteria.addAll(criteria);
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

    public void setLocalizableName(LocalizableName localizableName) {
        name.setValue(localizableName);
    }

    /**
     * Read-only view of the live list: calling remove on this iterator throws
     * UnsupportedOperationException.
     */
    public Iterator<RequirementCriterion<?>> allCriteria() {
        return Collections.unmodifiableCollection(criteria).iterator();
    }

    /**
     * Returns a snapshot, so callers can change the returned list without affecting this
     * requirement.
     */
    public List<RequirementCriterion<?>> listCriteria() {
        return new ArrayList<>(criteria);
    }
    
    /**
     * Each criterion is turned into a TechnologyAtBand of its own technology and band, and only
     * that pair is given to the predicate.
     */
    public List<RequirementCriterion<?>> listCriteria(Predicate<TechnologyAtBand> predicate) {
        return new ArrayList<>(criteria).stream()
                .filter(c -> predicate.test(new TechnologyAtBand(c.getRadioTechnology(), c.getFrequencyBand())))
                .collect(Collectors.toList());
    }

    public void addCriterion(RequirementCriterion<?> criterion) {
        criteria.add(criterion);
        criterionUpdatedEvent.stateUpdated();
    }

    /**
     * Clears the list and refills it before firing one event, so observers of
     * criterionUpdatedEvent never see the empty in-between state.
     */
    public void replaceCriteria(List<RequirementCriterion<?>> newCriteria) {
        criteria.clear();
        criteria.addAll(newCriteria);
        criterionUpdatedEvent.stateUpdated();
    }

    public void addCriterion(RequirementCriterion<?> criterion, int index) {
        criteria.add(index, criterion);
        criterionUpdatedEvent.stateUpdated();
    }

    /**
     * Fires the event even when the criterion was not in the list.
     */
    public void removeCriterion(RequirementCriterion<?> criterion) {
        criteria.remove(criterion);
        criterionUpdatedEvent.stateUpdated();
    }

    public void replaceCriterion(int index, RequirementCriterion<?> replacement) {
        criteria.set(index, replacement);
        criterionUpdatedEvent.stateUpdated();
    }

    /**
     * Returns how many criteria were replaced; the event fires once, and only when that count is
     * above zero.
     */
    public int replaceCriteriaIf(List<RequirementCriterion<?>> criteria) {
        int cnt = replaceAndCountChanges(criteria);
        if(0 < cnt) {
            criterionUpdatedEvent.stateUpdated();
        }
        return cnt;
    }

    private int replaceAndCountChanges(List<RequirementCriterion<?>> criteria) {
        int cnt = 0;
        for (RequirementCriterion<?> criterion : criteria) {
            if(replaceCriterionAndUpdateStateIf(criterion)) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Replaces only the first match; a replacement with no match is skipped and not counted.
     */
    private boolean replaceCriterionAndUpdateStateIf(RequirementCriterion<?> replacement) {
        int replacementIndex = findReplacementIndexInCriterias(replacement);
        if(replacementIndex == -1) {
            return false;
        }
        criteria.set(replacementIndex, replacement);
        return true;
    }

    /**
     * A criterion matches when it has the same type and either the same band, or the replacement's
     * band is UNKNOWN, in which case the first criterion of that type on any band matches. A
     * candidate whose toString equals the replacement's is skipped, so an unchanged criterion
     * never counts as a change. For example, replacing "signal at least 5" over an existing
     * "signal at least 3" on the same band returns its index. Returns -1 when nothing matches.
     */
    private int findReplacementIndexInCriterias(RequirementCriterion<?> replacement) {
        int index = 0;
        Object criteriaTypeName = replacement.getType();
        for (RequirementCriterion<?> criterion : criteria) {
            if(criteriaTypeName.equals(criterion.getType())
                    && (replacement.getFrequencyBand().equals(criterion.getFrequencyBand())
                            || FrequencyBand.UNKNOWN.equals(replacement.getFrequencyBand()))) {
                String replacementValue = replacement.toString();
                String criterionValue = criterion.toString();
                if(!replacementValue.equals(criterionValue)) {
                    return index;
                }
            }
            index++;
        }
        return -1;
    }
    
    @Deprecated
    public void setAdapter(WlanAdapter adapter) {
        this.adapter.setValue(adapter);
    }

    @Deprecated
    public WlanAdapter getAdapter() {
        return adapter.getValue();
    }

    /**
     * setValue is skipped when the flag already holds the requested value.
     */
    public void setDefault(boolean isDefault) {
        if(this.isDefault.getValue() != isDefault) {
            this.isDefault.setValue(isDefault);
        }
    }

    public boolean isDefault() {
        return this.isDefault.getValue();
    }

    /**
     * Every criterion must match, each on its own band; a requirement with no criteria is
     * satisfied by any analysis.
     */
    public boolean isSatisfiedBy(MeasurementsAnalysis analysis) {
        return isSatisfiedBy(createRequirementMeasurementsAnalysis(analysis));
    }

    private boolean isSatisfiedBy(RequirementMeasurementsAnalysis analysis) {
        for (RequirementCriterion<?> each : criteria) {
            if (!each.matches(analysis)) {
                return false;
            }
        }
        return true;
    }

    private RequirementMeasurementsAnalysis createRequirementMeasurementsAnalysis(MeasurementsAnalysis analysis) {
        return new RequirementMeasurementsAnalysis(analysis);
    }

    /**
     * Collects results for criteria on the given band plus the band-independent UNKNOWN ones, in
     * list order, with a new analysis wrapper for each.
     */
    public List<RequirementCriterionResult<?>> requirementCriterionResultsFor(MeasurementsAnalysis analysis, FrequencyBand band) {
        List<RequirementCriterionResult<?>> results = new ArrayList<>();

        for (RequirementCriterion<?> each : criteria) {
            if (band.equals(each.getFrequencyBand()) || FrequencyBand.UNKNOWN.equals(each.getFrequencyBand())) {
                results.add(each.resultOf(createRequirementMeasurementsAnalysis(analysis)));
            }
        }
        return results;
    }

    public NoiseType getNoiseType() {
        return noiseType.getValue();
    }

    public void setNoiseType(NoiseType type) {
        noiseType.setValue(type);
    }
   
    /**
     * Name, noise type and adapter must be equal first; the criteria are then compared without
     * regard to order.
     */
    @Override
    public boolean isSimilar(Requirement other) {
        if(this.getDisplayName().equals(other.getDisplayName())
                && this.getNoiseType().equals(other.getNoiseType())
                && this.getAdapter().equals(other.getAdapter())) {
            List<RequirementCriterion<?>> criteriaList = listCriteria();
            List<RequirementCriterion<?>> otherCriteriaList = other.listCriteria();
            return areCriteriaSimilar(criteriaList, otherCriteriaList);
        }
        return false;
    }
    
    /**
     * Needs equal sizes, and each criterion here must be found in the other list by
     * RequirementCriterion.equals.
     */
    static public boolean areCriteriaSimilar(List<RequirementCriterion<?>> criteriaList,
            List<RequirementCriterion<?>> otherCriteriaList) {
        if (criteriaList.size() != otherCriteriaList.size()) {
            return false;
        }
        for(RequirementCriterion<?> criterion : criteriaList) {
            if(!otherCriteriaList.contains(criterion)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return name.getValue().getDisplayName();
    }

    public Observable getCriterionUpdatedEvent() {
        return criterionUpdatedEvent;
    }

    private static List<RequirementCriterion<?>> emptyCriterionList() {
        return Collections.emptyList();
    }

    /**
     * Each criterion is copied with its own copy(), and the copy gets a fresh ID with the same
     * name, adapter and noise type; its isDefault flag starts false.
     */
    @Override
    public Requirement copy() {
        ArrayList<RequirementCriterion<?>> criteriaList = new ArrayList<>();
        Iterator<RequirementCriterion<?>> it = allCriteria();
        while (it.hasNext()) {
            RequirementCriterion<?> criterion = it.next();
            criteriaList.add(criterion.copy());
        }
        Requirement copy = new Requirement(getName(), criteriaList);
        copy.setAdapter(getAdapter());
        copy.setNoiseType(getNoiseType());
        return copy;
    }

    /**
     * True when every criterion is band-independent, which includes an empty list, or when every
     * known band has the same number of criteria and their limits match.
     */
    public boolean appliesToAllBands() {
        return criteria.stream().allMatch(c -> FrequencyBand.UNKNOWN.equals(c.getFrequencyBand()))
               || bandsHaveSameAmountOfCriteria() && limitsMatch();
    }
    
    /**
     * Counts distinct criterion types per known band; getCriteriaOnBand throws
     * IllegalStateException if two criteria on one band share a type.
     */
    private boolean bandsHaveSameAmountOfCriteria() {
        return FrequencyBand.KNOWN_VALUES.stream()
                .map(band -> getCriteriaOnBand(band).size())
                .distinct()
                .count() == 1;
    }

    /**
     * Needs the number of types across all criteria to equal the count on every band, and a single
     * distinct limit per type. For example, "signal at least -67" on each band gives {signal:
     * {-67.0}}, so this is true; if one band used -70 instead, the set would hold two values and
     * this would be false.
     */
    private boolean limitsMatch() {
        Map<String, Set<Double>> limitsByFunctionType = collectLimitsByFunctionType();
        boolean isSameTypesOnAllBands = FrequencyBand.KNOWN_VALUES.stream()
                .allMatch(band -> limitsByFunctionType.size() == getCriteriaOnBand(band).size());
        
        boolean isOneLimitPerFunction = limitsByFunctionType.values().stream()
                .allMatch(limits -> limits.size() == 1);
        
        return isSameTypesOnAllBands && isOneLimitPerFunction;
    }

    /**
     * Merges limits of the same type across all bands, including UNKNOWN-band criteria, into one
     * set, so repeated equal limits collapse to a single entry.
     */
    private Map<String, Set<Double>> collectLimitsByFunctionType() {
        Map<String, Set<Double>> limitsByFunctionName = criteria.stream()
        .collect(Collectors.toMap(crit -> crit.getType(), 
                crit -> new HashSet<Double>(Arrays.asList(crit.valueAsDouble())),
                (o, n) -> { o.addAll(n); return o; }));
        return limitsByFunctionName;
    }

    private Map<String, RequirementCriterion<?>> getCriteriaOnBand(FrequencyBand band) {
        return criteria.stream()
                .filter(c -> band.equals(c.getFrequencyBand()))
                .collect(Collectors.toMap(crit -> crit.getType(), crit -> crit));
    }
}
