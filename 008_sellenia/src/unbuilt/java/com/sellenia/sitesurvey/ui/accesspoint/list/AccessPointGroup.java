/*
 * Lets whole access points be selected by keeping a shared radio group in step: adding or removing
 * an access point adds or removes each of its radios. An access point counts as contained only
 * while every one of its radios is in the group. Listeners are registered straight on the radio
 * group, so they also hear about radio changes made elsewhere.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;

public class AccessPointGroup implements Group<CompositeAccessPoint> {

	private final RadioGroup selectedRadiosGroup;

	public AccessPointGroup(RadioGroup selectedAccessPointsGroup) {
		this.selectedRadiosGroup = selectedAccessPointsGroup;
	}

	@Override
	public void add(CompositeAccessPoint t) {
		for (Radio each : t.getRadios()) {
			selectedRadiosGroup.add(each);
		}
	}

	@Override
	public boolean contains(CompositeAccessPoint t) {
		// An access point with no radios skips the loop and counts as contained.
		for (Radio each : t.getRadios()) {
			if (!selectedRadiosGroup.contains(each)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void remove(CompositeAccessPoint t) {
		for (Radio each : t.getRadios()) {
			selectedRadiosGroup.remove(each);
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
