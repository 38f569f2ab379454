/*
 * Holds the data behind the usage profile dialog: the service, the usage profile list supplied by
 * the caller, the optional area item and the selected usage profile wrapped in an observable
 * property. The application profile list is filled once from the service in the constructor and is
 * not refreshed later, so profiles the service lists afterwards do not appear in an existing
 * model. The view and controller read everything through the getters, which return the same list
 * and property instances, so changes made through one are seen by the other.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile;

import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.support.CapacityRelatedAreaService;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class UsageProfileModel {

    /**
     * Owned by this model and filled only in the constructor.
     */
    private final ObservableList<ApplicationProfile> applicationProfileList = FXCollections.observableArrayList();
    private final ObservableList<UsageProfile> usageProfileList;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final Optional<UserDefinedAreaItem> currentUserDefinedAreaItem;
    /**
     * Starts as null and then takes the value passed to the constructor, so it stays null if the
     * caller passes null; listeners registered through the getter see every later change.
     */
    private final ObjectProperty<UsageProfile> currentUsageProfile = new SimpleObjectProperty<>(null);

    public UsageProfileModel(CapacityRelatedAreaService capacityRelatedAreaService,
            ObservableList<UsageProfile> usageProfileList, Optional<UserDefinedAreaItem> currentAreaItem,
            UsageProfile currentUsageProfile) {
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.usageProfileList = usageProfileList;
        this.currentUsageProfile.setValue(currentUsageProfile);
        this.currentUserDefinedAreaItem = currentAreaItem;
        // Runs after the service field is assigned and reads through it, so a null service throws
        // a NullPointerException here.
        applicationProfileList.addAll(this.capacityRelatedAreaService.listApplicationProfiles());
    }

    public ObservableList<ApplicationProfile> getApplicationProfileList() {
        return applicationProfileList;
    }

    public CapacityRelatedAreaService getCapacityRelatedAreaService() {
        return capacityRelatedAreaService;
    }

    public ObservableList<UsageProfile> getUsageProfileList() {
        return usageProfileList;
    }

    public Optional<UserDefinedAreaItem> getCurrentUserDefinedAreaItem() {
        return currentUserDefinedAreaItem;
    }

    public ObjectProperty<UsageProfile> getCurrentUsageProfile() {
        return currentUsageProfile;
    }

}
