/*
 * Supplies user-defined-area behaviour to the shared capacity-area support. createWith wraps a
 * drawn shape as an unnamed, incomplete area using the service's active or first requirement.
 * complete marks the area finished, names it from all existing user-defined areas and reports the
 * update to the repository. validate repairs an area against the three repositories: a requirement
 * the project no longer holds is swapped for the default selection, and items whose usage or
 * device profile is gone are removed.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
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
import com.sellenia.support.CapacityRelatedAreaService;

import java.util.Optional;

public class UserDefinedAreaBehaviorSupport extends CapacityRelatedAreaBehaviorSupport<UserDefinedArea> {

    private final RequirementRepository requirementRepository;
    private final DeviceProfileRepository deviceProfileRepository;
    private final UsageProfileRepository usageProfileRepository;

    public UserDefinedAreaBehaviorSupport(CapacityRelatedAreaService service,
                                          MapPresentationModel mapPM,
                                          UserDefinedAreaSelectionService selectionService,
                                          HandleSystem handleSystem,
                                          RequirementRepository requirementRepository,
                                          DeviceProfileRepository deviceProfileRepository,
                                          UsageProfileRepository usageProfileRepository) {
        super(service, mapPM, selectionService, handleSystem);
        this.requirementRepository = requirementRepository;
        this.deviceProfileRepository = deviceProfileRepository;
        this.usageProfileRepository = usageProfileRepository;
    }

    @Override
    public UserDefinedArea createWith(Area area) {
        return new UserDefinedArea(area,
                "",
                null,
                service.getActiveOrFirstRequirement(),
                false
        );
    }

    @Override
    public UserDefinedArea complete(UserDefinedArea area) {
        area.setCompleted(true);
        // Naming happens after setCompleted and before entityUpdated, so the update carries both
        // changes.
        area.setName(CapacityRelatedAreaService.generateAreaName(service.getCapacityRelatedAreaRepository().getAllUserDefinedAreas()));
        service.getCapacityRelatedAreaRepository().entityUpdated(area);
        return area;
    }

    @Override
    protected void validate(CapacityRelatedArea area) {
        // Other CapacityRelatedArea types pass through unchanged.
        if (area instanceof UserDefinedArea) {
            UserDefinedArea a = (UserDefinedArea) area;
            // Null and NullRequirement are both left alone; only a real requirement missing from
            // the repository is replaced.
            if (a.getRequirement() != null &&
                    !NullRequirement.INSTANCE.equals(a.getRequirement()) &&
                    !requirementRepository.contains(a.getRequirement())
            ) {
                Optional<Requirement> defaultSelection = requirementRepository.getRequirementSelection().getDefaultSelection();
                if (defaultSelection.isPresent()) {
                    a.setRequirement(defaultSelection.get());
                } else {
                    // Fails the whole validation when there is no default to fall back on, and the
                    // area's items then go unchecked.
                    throw new RuntimeException("Cannot create Area. Project has no requirements.");
                }
            }
            for (UserDefinedAreaItem item : a.listUserDefinedAreaItems()) {
                // An item is dropped if either of its profiles is missing, so both must still
                // exist for it to stay.
                if (!usageProfileRepository.contains(item.getUsageProfile()) ||
                    !deviceProfileRepository.contains(item.getDeviceProfile())
                ) {
                    a.removeUserDefinedAreaItem(item);
                }
            }
        }
    }
}
