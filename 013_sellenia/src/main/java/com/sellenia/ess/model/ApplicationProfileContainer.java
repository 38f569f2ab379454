/*
 * Wraps the list of ApplicationProfile entries; it starts as an empty ArrayList, and
 * setApplicationProfiles swaps in the caller's list itself, which may be null.
 */
package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): ApplicationProfileContainer.
 */
public class ApplicationProfileContainer {
    private List<ApplicationProfile> applicationProfiles = new ArrayList<>();

    public List<ApplicationProfile> getApplicationProfiles() {
        return applicationProfiles;
    }

    public void setApplicationProfiles(List<ApplicationProfile> applicationProfiles) {
        this.applicationProfiles = applicationProfiles;
    }
}
