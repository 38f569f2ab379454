package com.sellenia.sitesurvey.model.capacity;

import com.domainlanguage.time.Duration;

import java.util.Objects;

/**
 * One application a device class runs (the capacity model before usage profiles): the profile of its
 * traffic and how long a device runs it during the device's working time.
 */
public final class Application {

    private final ApplicationProfile applicationProfile;
    private final Duration activeDuration;

    public Application(ApplicationProfile applicationProfile, Duration activeDuration) {
        this.applicationProfile = Objects.requireNonNull(applicationProfile, "applicationProfile");
        this.activeDuration = activeDuration == null ? Duration.NONE : activeDuration;
    }

    public ApplicationProfile getApplicationProfile() {
        return applicationProfile;
    }

    public Duration getActiveDuration() {
        return activeDuration;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Application)) {
            return false;
        }
        Application that = (Application) obj;
        return applicationProfile.equals(that.applicationProfile) && activeDuration.equals(that.activeDuration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(applicationProfile, activeDuration);
    }

    @Override
    public String toString() {
        return "Application[" + applicationProfile + ", " + activeDuration + "]";
    }
}
