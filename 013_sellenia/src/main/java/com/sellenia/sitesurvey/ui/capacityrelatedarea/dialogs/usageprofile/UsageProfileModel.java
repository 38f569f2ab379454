/*
 * Holds the state shared by the usage-profile dialog: the service, the observable list of usage
 * profiles, the optional area item being edited and a property for the current usage profile. The
 * usage profile list is stored as the reference passed in, so the controller's additions and
 * removals show up in the caller's list. The application profile list is filled once from the
 * service in the constructor and is not refreshed afterwards.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile;

import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.accesspoint.CapacityRelatedAreaService;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class UsageProfileModel {
    /**
     * A snapshot of the service's application profiles taken at construction.
     */
    private final ObservableList<ApplicationProfile> applicationProfileList = FXCollections.observableArrayList();
    private final ObservableList<UsageProfile> usageProfileList;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final Optional<UserDefinedAreaItem> currentUserDefinedAreaItem;

    /**
     * Starts null and is set from the constructor argument; the controller reads it through get()
     * in many places and expects it to be non-null.
     */
    private final ObjectProperty<UsageProfile> currentUsageProfile = new SimpleObjectProperty<UsageProfile>(null);

    public UsageProfileModel(CapacityRelatedAreaService service,
                             ObservableList<UsageProfile> usageProfileList,
                             Optional<UserDefinedAreaItem> currentUserDefinedAreaItem,
                             UsageProfile currentUsageProfile){
        this.capacityRelatedAreaService = service;
        this.usageProfileList = usageProfileList;
        this.getCurrentUsageProfile().setValue(currentUsageProfile);
        this.currentUserDefinedAreaItem = currentUserDefinedAreaItem;
        applicationProfileList.addAll(capacityRelatedAreaService.listApplicationProfiles());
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
