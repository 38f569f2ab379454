/*
 * Decides whether a user-defined area passes a template filter given as a key/value map,
 * supporting a name pattern and a coverage requirement identifier. Every configured criterion must
 * hold. When the map sets neither criterion, the result is the matchByDefault flag, which lets the
 * same class serve as the include filter (true) and the exclude filter (false) in AreaReportLoop.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.requirements.Requirement;

import java.util.Map;
import java.util.Optional;

public class AreaFilter implements Specification<UserDefinedArea> {
    public static final String FILTER_NAME = "name";
    public static final String FILTER_COVERAGE_REQUIREMENT = "requirement-identifier";

    private final DataContext dataContext;
    private final StringFilter nameFilter;
    private final String coverageRequirementFilter;
    private final boolean matchByDefault;

    public AreaFilter(DataContext dataContext, Map<String, String> filterDefinition, boolean matchByDefault) {
        this.dataContext = dataContext;
        this.matchByDefault = matchByDefault;

        // A null map and an absent key both leave a criterion unset (null), meaning it is not
        // checked.
        String value = filterDefinition == null ? null : filterDefinition.get(FILTER_NAME);
        nameFilter = value != null ? new StringFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_COVERAGE_REQUIREMENT);
        coverageRequirementFilter = value;
    }

    @Override
    public boolean matches(UserDefinedArea area) {
        boolean hasFilter = false;

        if (nameFilter != null) {
            hasFilter = true;
            if (!nameFilter.matches(area.getName())) {
                return false;
            }
        }

        if (coverageRequirementFilter != null) {
            hasFilter = true;
            Requirement areaCoverageRequirement = area.getRequirement();
            // The identifier is resolved through the DataContext on every call, and an identifier
            // that resolves to no requirement makes every area fail this criterion.
            Optional<Requirement> filterCoverageRequirement = dataContext.getRequirementByIdentifier(coverageRequirementFilter);
            if (filterCoverageRequirement.isEmpty() || !filterCoverageRequirement.get().equals(areaCoverageRequirement)) {
                return false;
            }
        }

        // Reached only when every configured criterion passed. With none configured,
        // matchByDefault decides: an empty include map gives true and an empty exclude map gives
        // false.
        return hasFilter ? true : matchByDefault;
    }
}
