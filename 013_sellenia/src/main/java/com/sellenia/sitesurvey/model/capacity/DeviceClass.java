package com.sellenia.sitesurvey.model.capacity;

import com.domainlanguage.time.Duration;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A kind of client device in the capacity model before usage profiles: its adapter, how long it works
 * and the applications it runs. Projects up to 1.6 store these; they are converted to device and
 * usage profiles.
 */
public class DeviceClass extends ContextAwareBaseEntity<DeviceClass> {

    private String name;
    private WlanAdapter wlanAdapter;
    private Duration workingDuration;
    private final List<Application> applications;
    private boolean editable;

    public DeviceClass(String name, WlanAdapter wlanAdapter, Duration workingDuration,
            List<Application> applications) {
        this(new ID(), name, wlanAdapter, workingDuration, applications, true);
    }

    public DeviceClass(ID id, String name, WlanAdapter wlanAdapter, Duration workingDuration,
            List<Application> applications, boolean editable) {
        super(id);
        this.name = name;
        this.wlanAdapter = wlanAdapter;
        this.workingDuration = workingDuration == null ? Duration.NONE : workingDuration;
        this.applications = new ArrayList<>(applications == null ? List.of() : applications);
        this.editable = editable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        getContext().propertyChanged(this);
    }

    public WlanAdapter getWlanAdapter() {
        return wlanAdapter;
    }

    public void setWlanAdapter(WlanAdapter wlanAdapter) {
        this.wlanAdapter = wlanAdapter;
        getContext().propertyChanged(this);
    }

    public Duration getWorkingDuration() {
        return workingDuration;
    }

    public void setWorkingDuration(Duration workingDuration) {
        this.workingDuration = workingDuration;
        getContext().propertyChanged(this);
    }

    /** The applications in order; a copy. */
    public List<Application> listApplications() {
        return new ArrayList<>(applications);
    }

    public void setApplications(List<Application> applications) {
        this.applications.clear();
        this.applications.addAll(applications);
        getContext().propertyChanged(this);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        getContext().propertyChanged(this);
    }

    /**
     * The share of the working time an application active for the given time uses, between 0 and 1.
     * For example 2 hours of an 8-hour working time give 0.25. A device without working time gives 0.
     */
    public double fractionOfUtilization(Duration activeDuration) {
        if (activeDuration == null || workingDuration.compareTo(Duration.NONE) <= 0) {
            return 0;
        }
        double fraction = activeDuration.dividedBy(workingDuration)
                .decimalValue(10, BigDecimal.ROUND_HALF_UP).doubleValue();
        return Math.max(0, Math.min(1, fraction));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DeviceClass && Objects.equals(getId(), ((DeviceClass) obj).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    @Override
    public String toString() {
        return name;
    }
}
