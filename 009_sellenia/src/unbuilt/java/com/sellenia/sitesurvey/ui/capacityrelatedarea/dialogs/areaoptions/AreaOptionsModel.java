/*
 * Holds the data behind the area options pane: the area being edited, lists of requirements, usage
 * profiles and device profiles, a fixed set of color choices, and three placeholder items. The
 * constructor loads each list once from its service or repository, fills the colors and creates
 * the placeholders. The getters return the live lists, property and map, not copies. Callers
 * therefore share and mutate the same instances; the controller, for example, refills the
 * requirement list in place after the requirement editor closes.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.support.CapacityRelatedAreaService;

import java.util.LinkedHashMap;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.paint.Color;

public class AreaOptionsModel {

    /**
     * Filled at construction from the requirements service; the controller later clears and
     * refills this same list.
     */
    private final ObservableList<Requirement> requirementProfileList = FXCollections.observableArrayList();
    private final ObservableList<UsageProfile> usageProfileList = FXCollections.observableArrayList();
    private final ObservableList<DeviceProfile> deviceProfileList = FXCollections.observableArrayList();
    /**
     * Insertion order is kept, so the default color is the first key, which the controller uses as
     * its fallback. The values are localized display names.
     */
    private final LinkedHashMap<Color, String> areaColorMap = new LinkedHashMap<>();

    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final RequirementsService requirementsService;
    /**
     * Starts as null and is set in the constructor. The controller calls get() on it without a
     * null check, so a non-null area must be passed in.
     */
    private final ObjectProperty<UserDefinedArea> currentCapacityArea = new SimpleObjectProperty<>( null );
    private final UsageProfile dummyConfigureUsageProfileItem;
    private final DeviceProfile dummyConfigureDeviceProfileItem;
    /**
     * The controller appends this placeholder to its combobox and recognizes it by equals, which
     * is why a single instance is kept here.
     */
    private final Requirement dummyConfigureRequirementItem;

    public AreaOptionsModel( CapacityRelatedAreaService capacityRelatedAreaService, RequirementsService requirementsService,
            UserDefinedArea currentCapacityArea ) {
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.requirementsService = requirementsService;
        this.currentCapacityArea.setValue( currentCapacityArea );

        initializeUsageProfileList();
        initializeUsageRequirementProfileList();
        initializeDeviceProfileList();
        initializeAreaColorMap();

        // The placeholders are created after the lists are loaded and are not added to them by
        // this class.
        dummyConfigureUsageProfileItem = capacityRelatedAreaService.createDefaultUsageProfile();
        dummyConfigureDeviceProfileItem = capacityRelatedAreaService.createPlaceholderDeviceProfile();
        dummyConfigureRequirementItem = capacityRelatedAreaService.createDefaultRequirement();
    }

    private void initializeDeviceProfileList() {
        deviceProfileList.addAll( capacityRelatedAreaService.getDeviceProfileRepository().listAll() );
    }

    private void initializeUsageRequirementProfileList() {
        requirementProfileList.addAll( requirementsService.listRequirements() );
    }

    private void initializeUsageProfileList() {
        usageProfileList.addAll( capacityRelatedAreaService.getUsageProfileRepository().listAll() );
    }

    /**
     * Eight entries are added. If two constants parsed to the same color, the later name would
     * replace the earlier one while the entry kept its first position.
     */
    private void initializeAreaColorMap() {
        areaColorMap.put( Color.web( ColorUtils.USER_DEFINED_AREA_DEFAULT_COLOR ),
                Messages.getString( "Color.DefaultAreaBlackColor" ) );
        areaColorMap.put( Color.web( ColorUtils.USER_DEFINED_AREA_BLUE_COLOR ),
                Messages.getString( "Color.Blue" ) );
        areaColorMap.put( Color.web( ColorUtils.USER_DEFINED_AREA_GREEN_COLOR ),
                Messages.getString( "Color.Green" ) );
        areaColorMap.put( Color.web( ColorUtils.USER_DEFINED_AREA_PINK_COLOR ),
                Messages.getString( "Color.Pink" ) );
        areaColorMap.put( Color.web( ColorUtils.USER_DEFINED_AREA_PURPLE_COLOR ),
                Messages.getString( "Color.Purple" ) );
        areaColorMap.put( Color.web( ColorUtils.USER_DEFINED_AREA_RED_COLOR ),
                Messages.getString( "Color.Red" ) );
        areaColorMap.put( Color.web( ColorUtils.USER_DEFINED_AREA_YELLOW_COLOR ),
                Messages.getString( "Color.Yellow" ) );
        areaColorMap.put( Color.web( ColorUtils.USER_DEFINED_AREA_GRAY_COLOR ),
                Messages.getString( "Color.Gray" ) );
    }

    /**
     * Returns the live list; both the controller and the requirement editor receive this instance.
     */
    public ObservableList<Requirement> getRequirementProfileList() {
        return requirementProfileList;
    }

    public ObservableList<UsageProfile> getUsageProfileList() {
        return usageProfileList;
    }

    public ObservableList<DeviceProfile> getDeviceProfileList() {
        return deviceProfileList;
    }

    public CapacityRelatedAreaService getCapacityRelatedAreaService() {
        return capacityRelatedAreaService;
    }

    public RequirementsService getRequirementsService() {
        return requirementsService;
    }

    public ObjectProperty<UserDefinedArea> getCurrentCapacityArea() {
        return currentCapacityArea;
    }

    public DeviceProfile getDummyConfigureDeviceProfileItem() {
        return dummyConfigureDeviceProfileItem;
    }

    public UsageProfile getDummyConfigureUsageProfileItem() {
        return dummyConfigureUsageProfileItem;
    }

    public Requirement getDummyConfigureRequirementItem() {
        return dummyConfigureRequirementItem;
    }

    /**
     * Returns the map itself, so the first key seen by callers is the default color added first.
     */
    public LinkedHashMap<Color, String> getAreaColorMap() {
        return areaColorMap;
    }
}
