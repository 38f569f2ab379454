package com.sellenia.visualization.capacity;

import java.util.List;

/**
 * The applications a kind of device runs, under the name of the user's usage profile.
 */
public interface CapacityUsageProfile {

    String getName();

    List<Application> getApplications();
}
