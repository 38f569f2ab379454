/*
 * Gives the shared capacity-area behaviour its user-defined-area hooks. createWith builds a new
 * area carrying the service's active or first requirement. complete marks an area finished, names
 * it, selects it and notifies the repository. validate repairs references to a requirement, usage
 * profile or device profile that its repository no longer contains.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.requirements.NullRequirement;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Area;

public class UserDefinedAreaBehaviorSupport extends CapacityRelatedAreaBehaviorSupport<UserDefinedArea> {

    private final RequirementRepository requirementRepository;
    private final DeviceProfileRepository deviceProfileRepository;
    private final UsageProfileRepository usageProfileRepository;

    public UserDefinedAreaBehaviorSupport(CapacityRelatedAreaService capacityRelatedAreaService,
                                          MapPresentationModel mapPresentationModel,
                                          AreaSelection areaSelection,
                                          HandleSystem handleSystem,
                                          RequirementRepository requirementRepository,
                                          DeviceProfileRepository deviceProfileRepository,
                                          UsageProfileRepository usageProfileRepository) {
        super(capacityRelatedAreaService,
                mapPresentationModel,
                areaSelection,
                handleSystem);
        this.requirementRepository = requirementRepository;
        this.deviceProfileRepository = deviceProfileRepository;
        this.usageProfileRepository = usageProfileRepository;
    }

    @Override
    public UserDefinedArea createWith(Area area) {
        // The requirement comes from the service's active or first requirement; complete replaces
        // the empty string argument with a generated name.
        return new UserDefinedArea(area, "", null, service.getActiveOrFirstRequirement(), false);
    }

    @Override
    public UserDefinedArea complete(UserDefinedArea area) {
        area.setCompleted(true);
        // The name is derived from all user-defined areas currently in the repository.
        final String name = CapacityRelatedAreaService.nextAreaName(
                service.getCapacityRelatedAreaRepository().getAllUserDefinedAreas()
        );
        area.setName(name);
        areaSelection.setCompletedArea(area);
        // The repository is notified last, so listeners see the area already completed, named and
        // selected.
        service.getCapacityRelatedAreaRepository().entityUpdated(area);
        return area;
    }

    @Override
    protected void validate(CapacityRelatedArea area) {
        // Other area types pass through unchanged.
        if (area instanceof UserDefinedArea uda) {
            // A null requirement or NullRequirement is kept; only a real requirement missing from
            // the repository is replaced.
            if (uda.getRequirement() != null
                    &&!NullRequirement.INSTANCE.equals(uda.getRequirement())
                    &&!requirementRepository.contains(uda.getRequirement())) {
                // If the project has no default requirement, a RuntimeException is thrown and the
                // area keeps its stale requirement.
                Requirement defaultRequirement = requirementRepository
                        .getRequirementSelection()
                        .getDefaultSelection()
                        .orElseThrow(() -> new RuntimeException("Cannot create Area. Project has no requirements."));
                uda.setRequirement(defaultRequirement);
            }
            // An item is dropped when either its usage profile or its device profile is missing
            // from its repository.
            for (UserDefinedAreaItem item : uda.listUserDefinedAreaItems()) {
                if (!usageProfileRepository.contains(item.getUsageProfile())
                        || !deviceProfileRepository.contains(item.getDeviceProfile())) {
                    uda.removeUserDefinedAreaItem(item);
                }
            }
        }
    }
}
