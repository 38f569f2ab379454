/*
 * Decides whether an exclusion area passes a template filter. The filter keys are the name and the
 * coverage requirement of the user-defined areas that contain it, plus whether it is an orphan,
 * meaning it lies in none of the context's areas. The name and requirement keys take precedence:
 * when either is set, the orphan key is ignored. Every geometric test goes through
 * UserDefinedAreaPolygonCache with one AreaInclusionCheckWorkspace, created in the constructor and
 * reused by every matches call on this instance.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.capacityrelatedareas.AreaInclusionCheckWorkspace;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaPolygonCache;
import com.sellenia.sitesurvey.model.requirements.Requirement;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class ExclusionAreaFilter implements Specification<ExclusionArea> {

    public static final String FILTER_NAME = "name";
    public static final String FILTER_COVERAGE_REQUIREMENT = "requirement-identifier";
    public static final String FILTER_ORPHAN = "orphan";

    private final DataContext dataContext;
    private final boolean matchByDefault;
    private final StringFilter nameFilter;
    private final String coverageRequirementFilter;
    private final BooleanFilter orphanFilter;
    /**
     * Created once and handed to every inclusion check, so repeated matches calls share this
     * scratch object instead of allocating their own.
     */
    private AreaInclusionCheckWorkspace areaInclusionTestWorkspace;

    public ExclusionAreaFilter(DataContext dataContext, Map<String, String> filterParams, boolean matchByDefault) {
        this.dataContext = dataContext;
        this.matchByDefault = matchByDefault;
        this.areaInclusionTestWorkspace = new AreaInclusionCheckWorkspace();
        String nameStr = filterParams == null ? null : filterParams.get(FILTER_NAME);
        if (nameStr != null) {
            this.nameFilter = new StringFilter(nameStr);
        } else {
            this.nameFilter = null;
        }
        this.coverageRequirementFilter = filterParams == null ? null : filterParams.get(FILTER_COVERAGE_REQUIREMENT);
        String orphanStr = filterParams == null ? null : filterParams.get(FILTER_ORPHAN);
        if (orphanStr != null) {
            this.orphanFilter = new BooleanFilter(orphanStr);
        } else {
            this.orphanFilter = null;
        }
    }

    @Override
    public boolean matches(ExclusionArea exclusionArea) {
        boolean defined = false;
        // Name and requirement conditions both filter the candidate containing areas. The
        // exclusion area passes when it lies within the areas that remain.
        if (nameFilter != null || coverageRequirementFilter != null) {
            defined = true;
            // If the identifier is given but no requirement has it, the Optional is empty. The
            // requirement condition is then dropped, and only the name (if any) narrows the areas.
            Optional<Requirement> requirement = coverageRequirementFilter == null ? Optional.empty() : dataContext.getRequirementByIdentifier(coverageRequirementFilter);
            // Areas come from the context with a null filter argument. An area is kept when it
            // passes the name filter (or there is none) and, if a requirement was found, it has
            // that exact requirement. Example: name set and requirement found keeps only areas
            // passing both; requirement identifier unknown and no name keeps every area.
            List<UserDefinedArea> areasMatchingFilters = CollectionUtils.arrayListFrom(dataContext
                    .getAreasMatchingContext(null))
                    .stream()
                    .filter(area -> !(this.nameFilter != null && !this.nameFilter
                            .matches(area.getName())) && (!requirement.isPresent() || requirement
                            .get()
                            .equals(area.getRequirement())))
                    .collect(Collectors.toList());
            if (!UserDefinedAreaPolygonCache.isExclusionAreaWithinAreas(areasMatchingFilters, exclusionArea, areaInclusionTestWorkspace)) {
                return false;
            }
        } else {
            // Only checked when neither name nor requirement was given.
            if (orphanFilter != null) {
                defined = true;
                // An exclusion area is an orphan when it lies within none of the context's areas.
                // That boolean is then compared by the BooleanFilter built from the "orphan"
                // parameter.
                boolean orphanValue = !UserDefinedAreaPolygonCache.isExclusionAreaWithinAreas(CollectionUtils
                                .arrayListFrom(dataContext.getAreasMatchingContext(null)),
                        exclusionArea,
                        areaInclusionTestWorkspace);
                if (!orphanFilter.matches(orphanValue)) {
                    return false;
                }
            }
        }
        // True once any key was set and its test passed. Otherwise it is the caller's default, as
        // in EssidFilter.
        return defined ? true : matchByDefault;
    }

}
