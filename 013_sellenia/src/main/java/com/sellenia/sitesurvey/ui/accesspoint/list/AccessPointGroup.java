/*
 * Presents a shared RadioGroup as a group of access points by expanding each access point into its
 * radios: adding or removing an access point adds or removes every one of its radios, and
 * membership is judged over those radios by id. Update listeners are registered directly on the
 * radio group, so they fire for radio changes made through any path.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;

public class AccessPointGroup implements Group<AccessPoint> {

    private final RadioGroup selectedRadiosGroup;

    public AccessPointGroup(RadioGroup selectedRadiosGroup) {
        this.selectedRadiosGroup = selectedRadiosGroup;
    }

    @Override
    public void add(AccessPoint accesspoint) {
        for (Radio radio : accesspoint) {
            selectedRadiosGroup.add(radio);
        }
    }

    @Override
    public boolean contains(AccessPoint accesspoint) {
        // Without this check an access point with no radios would pass the loop below vacuously
        // and be reported as contained.
        if (accesspoint.getNumberOfRadios() == 0) {
            return false;
        }
        for (Radio radio : accesspoint) {
            boolean contains = selectedRadiosGroup.containsRadioWithSameId(radio);
            if (!contains) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void remove(AccessPoint accesspoint) {
        for (Radio radio : accesspoint) {
            selectedRadiosGroup.remove(radio);
        }
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        selectedRadiosGroup.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        selectedRadiosGroup.removeUpdateListener(listener);
    }

}
