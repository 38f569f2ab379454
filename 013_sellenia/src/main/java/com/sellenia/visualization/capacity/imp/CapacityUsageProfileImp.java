/*
 * A named usage profile: the list of applications a device class runs.
 */
package com.sellenia.visualization.capacity.imp;

import com.sellenia.visualization.capacity.Application;
import com.sellenia.visualization.capacity.CapacityUsageProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CapacityUsageProfileImp implements CapacityUsageProfile {

    private final String name;
    private final List<Application> applications;

    public CapacityUsageProfileImp(String name, List<Application> applications) {
        this.name = name;
        // Copying the list and wrapping it read-only keeps later changes to the caller's list out
        // of the profile and lets getApplications hand it out as is.
        this.applications = Collections.unmodifiableList(new ArrayList<>(applications));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Application> getApplications() {
        return applications;
    }

    @Override
    public String toString() {
        return "CapacityUsageProfileImp [name=" + name + ", applications=" + applications + "]";
    }
}
