/*
 * Turns a Requirement's criteria into visualization Requirements for one TechnologyAtBand, or for
 * every known one accepted by a predicate. Criteria are kept when their radio technology matches
 * and their band either matches or is UNKNOWN. Each kept criterion's function name and parameters
 * are converted into Criterion and Condition objects. A final pass keeps only the first criterion
 * per FailReason and logs the later duplicates. mapAll pre-filters criteria per technology-at-band
 * and then delegates to the iterator-based map, so both filters apply.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.sitesurvey.model.requirements.Parameter;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.util.ParamUtil;
import com.sellenia.visualization.Condition;
import com.sellenia.visualization.Criterion;
import com.sellenia.visualization.CriterionType;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.TechnologyAtBand;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Map a requirement to a representation suitable for passing to clients.
 *
 */
public class RequirementMapper {

    /**
     * Used only to warn about criteria dropped as duplicates in checkCriteria.
     */
    public static final Logger logger = Logger.getLogger(RequirementMapper.class);

    /**
     * Map allowed requirements specifications, filters allowed {@code techAtBand} specifications.
     *
     * @param requirement
     *            the requirement to map, not <code>null</code>
     * @param techAtBandPredicate filter matching {@link TechnologyAtBand}s
     * @return mapped criteria matching
     */
    public Map<TechnologyAtBand, Requirements> mapAll(final Requirement requirement, Predicate<? super TechnologyAtBand>  techAtBandPredicate) {
        // Each known TechnologyAtBand passing the predicate becomes a key. Its value is built from
        // the criteria that t.matches accepts and whose CriterionType applies to t's radio
        // technology. Those criteria then pass map's own technology and band filter as well.
        // Collectors.toMap throws IllegalStateException if two of the known values are equal.
        return TechnologyAtBand.KNOWN_VALUES.stream().filter(techAtBandPredicate)
            .collect(Collectors.toMap(
                    t -> t,
                    t -> map(requirement.listCriteria(a -> t.matches(a)).stream().filter(c -> CriterionType.getCriterionFor(c.getType()).applies(t.getRadioTechnology())).iterator(), t)));
    }

    /**
     * Passes every criterion and relies on the iterator overload to filter by technology and band.
     */
    public Requirements map(final Requirement requirement, TechnologyAtBand techAtBand) {
        return map(requirement.allCriteria(), techAtBand);
    }

    /**
     * techAtBand must be non-null and known; otherwise an exception is thrown before the iterator
     * is read. Surviving criteria keep iterator order, which matters because checkCriteria keeps
     * the first one per FailReason.
     */
    public Requirements map(final Iterator<RequirementCriterion<?>> iter, TechnologyAtBand techAtBand) {
        ParamUtil.checkParameterNotNull(techAtBand, "techAtBand");
        if (!techAtBand.isKnown()) {
            throw new IllegalArgumentException("techAtBand must be known. value:" + techAtBand);
        }
        final List<Criterion> criteria = new ArrayList<>();
        while (iter.hasNext()) {
            final RequirementCriterion<?> criterion = iter.next();
            if (criterion.getRadioTechnology().equals(techAtBand.getRadioTechnology())) {
                // UNKNOWN works as a wildcard band: a criterion with that band is kept for every
                // band of its technology, while a band-specific criterion is kept only for the
                // equal band. The unbraced if governs the add below.
                if (criterion.getFrequencyBand().equals(FrequencyBand.UNKNOWN)
                        || criterion.getFrequencyBand().equals(techAtBand.getFrequencyBand()))
                criteria.add(new Criterion(
                        CriterionType.getCriterionFor(criterion.getType()),
                        criterion.getType(),
                        functionFrom(criterion.getFunction()),
                        criterion.valueAsDouble(),
                        conditionsFrom(criterion)));
            }
        }
        return new Requirements(checkCriteria(criteria,techAtBand));
    }

    /**
     * Keeps the first criterion per FailReason, where the reason is derived from the criterion
     * type and the radio technology. For example, with A, B and C, where A and C share a reason,
     * the result is [A, B] and C is logged. The return inside the lambda skips only the current
     * element. A HashSet also tracks a null reason, so only one criterion with a null reason is
     * kept.
     */
    private static List<Criterion> checkCriteria(List<Criterion> criteria, TechnologyAtBand techAtBand) {
        final List<Criterion> checked = new ArrayList<>();
        final Set<FailReason> failReasonSet = new HashSet<>();
        criteria.forEach(criterion -> {
            final FailReason failReason = FailReason.findReasonFor(criterion.getCriterionType(),techAtBand.getRadioTechnology());
            if (failReasonSet.contains(failReason)) {
                logger.warn("Ingoring duplicate criteria:" + criterion + " failReason:" + failReason);
                return;
            } else {
                failReasonSet.add(failReason);
                checked.add(criterion);
            }
        });
        return checked;
    }

    private Criterion.Function functionFrom(String string) {
        // Upper-cases the stored name to match an enum constant; valueOf throws
        // IllegalArgumentException for a name with no constant.
        return Criterion.Function.valueOf(string.toUpperCase());
    }

    /**
     * Each parameter becomes a Condition with its CriterionType resolved from its raw type, the
     * raw type itself, and its value as a double, in parameter order. A criterion without
     * parameters yields an empty list.
     */
    private List<Condition> conditionsFrom(RequirementCriterion<?> criterion) {
        final List<Condition> localConditions = new ArrayList<>();
        final Iterator<Parameter> iter = criterion.parameters();
        while (iter.hasNext()) {
            final Parameter parameter = iter.next();
            final CriterionType conditionType = CriterionType.getCriterionFor(parameter.getType());
            localConditions.add(new Condition(conditionType, parameter.getType(), parameter.getValueAsDouble()));
        }
        return localConditions;
    }

}
