package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.name.LocalizableName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * What a kind of user does on the network: the applications one client runs at the same time. Capacity areas
 * count devices of a device profile with a usage profile.
 */
public class UsageProfile extends ContextAwareBaseEntity<UsageProfile> implements Similarable<UsageProfile> {

    private LocalizableName localizableName;
    private final List<ApplicationProfile> applications;
    private boolean editable;

    public UsageProfile(String name, List<ApplicationProfile> applications, boolean editable) {
        this(new ID(), LocalizableName.nonLocalizedName(name), applications, editable);
    }

    public UsageProfile(ID id, LocalizableName localizableName, List<ApplicationProfile> applications, boolean editable) {
        super(id);
        this.localizableName = localizableName;
        this.applications = new ArrayList<>(applications);
        this.editable = editable;
    }

    /**
     * The usage profile of a device class of the capacity model before usage profiles: named after
     * the class, with the generic SLA applications its traffic comes to at the peak hour.
     */
    public static UsageProfile convertFromLegacy(DeviceClass deviceClass, double peakHourMultiplier) {
        return new UsageProfile(deviceClass.getName(),
                new LegacyGenericSLABuilder(deviceClass, peakHourMultiplier).build(), deviceClass.isEditable());
    }

    public LocalizableName getLocalizableName() {
        return localizableName;
    }

    public void setLocalizableName(LocalizableName localizableName) {
        this.localizableName = localizableName;
        getContext().propertyChanged(this);
    }

    public String getDisplayName() {
        return localizableName.getDisplayName();
    }

    /** The localization key of the name, or null for a name that is not localized. */
    public String getLocalizationKey() {
        return localizableName.getKey();
    }

    public void setName(String name) {
        setLocalizableName(LocalizableName.nonLocalizedName(name));
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        getContext().propertyChanged(this);
    }

    /** The applications in order; a copy. */
    public List<ApplicationProfile> listApplicationProfiles() {
        return new ArrayList<>(applications);
    }

    public void setApplications(List<ApplicationProfile> applications) {
        this.applications.clear();
        this.applications.addAll(applications);
        getContext().propertyChanged(this);
    }

    public void addApplication(ApplicationProfile application) {
        applications.add(application);
        getContext().propertyChanged(this);
    }

    public void setApplication(ApplicationProfile application, int index) {
        applications.set(index, application);
        getContext().propertyChanged(this);
    }

    public void removeApplication(ApplicationProfile application) {
        if (applications.remove(application)) {
            getContext().propertyChanged(this);
        }
    }

    /** Removes the application at the index when it is there; otherwise its first occurrence. */
    public void removeApplication(ApplicationProfile application, int index) {
        if (index >= 0 && index < applications.size() && applications.get(index).equals(application)) {
            applications.remove(index);
            getContext().propertyChanged(this);
        } else {
            removeApplication(application);
        }
    }

    public double calculateTotalBitRateMbpsForAllApplications() {
        return applications.stream().mapToDouble(ApplicationProfile::getTotalBitRateMbps).sum();
    }

    /** New ID, the same name and editability, the given applications. */
    public UsageProfile copy(List<ApplicationProfile> applications) {
        return new UsageProfile(new ID(), localizableName, applications, editable);
    }

    /** Same name and similar applications in the same order. */
    @Override
    public boolean isSimilar(UsageProfile other) {
        if (!Objects.equals(localizableName, other.localizableName) || applications.size() != other.applications.size()) {
            return false;
        }
        for (int i = 0; i < applications.size(); i++) {
            if (!applications.get(i).isSimilar(other.applications.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
