package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): UsageProfileContainer.
 */
public class UsageProfileContainer {
    private List<UsageProfile> usageProfiles = new ArrayList<>();

    public List<UsageProfile> getUsageProfiles() {
        return usageProfiles;
    }

    public void setUsageProfiles(List<UsageProfile> usageProfiles) {
        this.usageProfiles = usageProfiles;
    }
}
