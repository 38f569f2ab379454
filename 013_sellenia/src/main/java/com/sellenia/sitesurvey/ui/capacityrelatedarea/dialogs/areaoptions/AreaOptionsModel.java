/*
 * Holds the data that the area options dialog edits and chooses from. This is the area being
 * edited, the requirement, usage and device profile lists loaded from the services at
 * construction, a fixed set of selectable area colors, and three placeholder items created by the
 * area service. The lists are observable and returned by reference, so callers share them and may
 * refill them; the controller clears and reloads the requirement list after its editor closes.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;

import java.util.LinkedHashMap;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.paint.Color;

public class AreaOptionsModel {
    /**
     * Returned by reference and refilled by the controller after the requirement editor closes;
     * the constructor fills it only from the requirements service.
     */
    private final ObservableList<Requirement> requirementProfileList = FXCollections.observableArrayList();
    private final ObservableList<UsageProfile> usageProfileList = FXCollections.observableArrayList();
    private final ObservableList<DeviceProfile> deviceProfileList = FXCollections.observableArrayList();
    /**
     * Insertion order fixes the order of colors in the combobox. It also makes the default color
     * the first key, which the controller selects when an area's color is not in the map.
     */
    private final LinkedHashMap<Color, String> areaColorMap = new LinkedHashMap<>();
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final RequirementsService requirementsService;
    /**
     * Wraps the single area this dialog edits, set in the constructor; the shown consumers read it
     * with get() or getValue().
     */
    private final ObjectProperty<UserDefinedArea> currentCapacityArea = new SimpleObjectProperty<>(null);
    private final UsageProfile dummyConfigureUsageProfileItem;
    private final DeviceProfile dummyConfigureDeviceProfileItem;
    private final Requirement dummyConfigureRequirementItem;

    /**
     * Loads all lists and the color map, then asks the area service for three placeholder items
     * that are kept as separate fields rather than added to the lists.
     */
    public AreaOptionsModel(CapacityRelatedAreaService capacityRelatedAreaService, RequirementsService requirementsService, UserDefinedArea currentCapacityArea) {
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.requirementsService = requirementsService;
        this.currentCapacityArea.setValue(currentCapacityArea);
        initializeUsageProfileList();
        initializeUsageRequirementProfileList();
        initializeDeviceProfileList();
        initializeAreaColorMap();
        this.dummyConfigureUsageProfileItem = capacityRelatedAreaService.createPlaceholderUsageProfile();
        this.dummyConfigureDeviceProfileItem = capacityRelatedAreaService.createPlaceholderDeviceProfile();
        this.dummyConfigureRequirementItem = capacityRelatedAreaService.createPlaceholderRequirement();
    }

    private void initializeDeviceProfileList() {
        this.deviceProfileList.addAll(capacityRelatedAreaService.getDeviceProfileRepository().listAll());
    }

    private void initializeUsageRequirementProfileList() {
        this.requirementProfileList.addAll(requirementsService.listRequirements());
    }

    private void initializeUsageProfileList() {
        this.usageProfileList.addAll(capacityRelatedAreaService.getUsageProfileRepository().listAll());
    }

    /**
     * Each entry maps a color parsed from a ColorUtils constant to its localized display name.
     * Because the keys are Color values, two constants that parse to the same color would collapse
     * into one entry.
     */
    private void initializeAreaColorMap() {
        areaColorMap.put(Color.web(ColorUtils.USER_DEFINED_AREA_DEFAULT_COLOR), Messages.getString("Color.DefaultAreaBlackColor"));
        areaColorMap.put(Color.web(ColorUtils.USER_DEFINED_AREA_BLUE_COLOR), Messages.getString("Color.Blue"));
        areaColorMap.put(Color.web(ColorUtils.USER_DEFINED_AREA_GREEN_COLOR), Messages.getString("Color.Green"));
        areaColorMap.put(Color.web(ColorUtils.USER_DEFINED_AREA_PINK_COLOR), Messages.getString("Color.Pink"));
        areaColorMap.put(Color.web(ColorUtils.USER_DEFINED_AREA_PURPLE_COLOR), Messages.getString("Color.Purple"));
        areaColorMap.put(Color.web(ColorUtils.USER_DEFINED_AREA_RED_COLOR), Messages.getString("Color.Red"));
        areaColorMap.put(Color.web(ColorUtils.USER_DEFINED_AREA_YELLOW_COLOR), Messages.getString("Color.Yellow"));
        areaColorMap.put(Color.web(ColorUtils.USER_DEFINED_AREA_GRAY_COLOR), Messages.getString("Color.Gray"));
    }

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
        return this.requirementsService;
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

    /**
     * The controller appends this item after the profiles and treats selecting it as a request to
     * open the requirement editor.
     */
    public Requirement getDummyConfigureRequirementItem() {
        return this.dummyConfigureRequirementItem;
    }

    public LinkedHashMap<Color, String> getAreaColorMap() {
        return areaColorMap;
    }
}
