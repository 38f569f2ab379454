/*
 * Serves as the base for actions on a set of access points. The setupFor overloads fill in the
 * targets, the window parent and a special-action flag, and each returns this so the calls can be
 * chained. updateState runs on construction and again whenever the set of access points is
 * replaced. The static helpers decide whether the selected access points share one frozen status:
 * they build a widened interval from each measured radio's freeze times and test the intervals for
 * overlap.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.ui.SiteSurveyUI;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.BaseAction;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.Node;

public abstract class AccessPointAction
    extends BaseAction
    implements UpdateStateOnDemandAction {

    protected AccessPoint accessPoint = null;
    public Set<AccessPoint> accessPoints = new HashSet<>();
    protected WindowContext parent = null;
    protected Node parentNode = null;
    protected boolean isSpecialAction = false;

    public AccessPointAction(String name) {
        super(name);
        // This runs before any setupFor call, so at this point accessPoints is empty and
        // accessPoint is null.
        updateState();
    }

    public AccessPointAction setupFor(Set<AccessPoint> aps) {
        // The given set is kept by reference, and an empty set leaves the previous accessPoint in
        // place. Otherwise accessPoint becomes the first element the iterator yields, which for a
        // hash set has no fixed order.
        this.accessPoints = aps;
        if (!aps.isEmpty()) {
            this.accessPoint = aps.iterator().next();
        }
        updateState();
        return this;
    }

    public AccessPointAction setupFor(Node parent) {
        // A null node falls back to the UI root, and the window parent is derived from whichever
        // node is used.
        parentNode = parent != null ? parent : SiteSurveyUI.getRootNode();
        this.parent = WindowContext.getWindowParentForNode(parentNode);
        return this;
    }

    public AccessPointAction setupFor(WindowContext parent) {
        this.parent = parent;
        return this;
    }

    public AccessPointAction setupFor(boolean isSpecialAction) {
        this.isSpecialAction = isSpecialAction;
        return this;
    }

    protected List<AccessPoint> getSelectedMeasuredAccessPoints() {
        return accessPoints.stream()
            .filter(AccessPoint::hasOnlyMeasuredRadios)
            .toList();
    }

    protected static boolean allAPsWithSameFrozenStatus(List<AccessPoint> aps) {
        boolean allAPsUnfrozen = aps.stream().noneMatch(AccessPoint::isFrozen);
        boolean allAPsFrozen = aps.stream().allMatch(AccessPoint::isFrozen);
        // A mix of frozen and unfrozen access points gives false. An empty list gives true,
        // because noneMatch holds when there are no elements. A list where every access point is
        // frozen must also pass the interval check.
        return allAPsUnfrozen || (allAPsFrozen && allAPsFrozenAtSameTime(aps));
    }

    private static boolean allAPsFrozenAtSameTime(List<AccessPoint> aps) {
        Stream<MeasuredRadio> measuredRadios = aps.stream()
            .flatMap(ap -> ap.getAllMeasuredRadios().stream());
        List<MeasuredRadio> radios = measuredRadios.toList();
        if (radios.size() <= 1) {
            // Zero or one radio: nothing to compare
        } else {
            // Each radio is compared only with the first one. So if the first has interval [5,15]
            // and the others have [0,6] and [14,20], the check passes even though the last two do
            // not overlap.
            MeasuredRadio first = (MeasuredRadio) radios.get(0);
            for (int i = 1; i < radios.size(); i++) {
                MeasuredRadio current = (MeasuredRadio) radios.get(i);
                if (!areFrozenAtSameTime(first, current)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean areFrozenAtSameTime(Radio r1, Radio r2) {
        return freezeIntervalOf(r1).intersects(freezeIntervalOf(r2));
    }

    private static TimeInterval freezeIntervalOf(Radio r) {
        TimePoint minPoint = null, maxPoint = null;
        for (GenericDeviceMeasurement<?> apm : getAPMs(r)) {
            TimePoint freezeTime = apm.getFreezeTime();
            if (minPoint == null) {
                minPoint = freezeTime;
            } else {
                if (freezeTime.isBefore(minPoint)) {
                    minPoint = freezeTime;
                }
            }
            if (maxPoint == null) {
                maxPoint = freezeTime;
            } else {
                if (freezeTime.isAfter(maxPoint)) {
                    maxPoint = freezeTime;
                }
            }
        }
        // A radio with no measurements leaves both bounds null and ends here.
        if (minPoint == null || maxPoint == null) {
            throw new IllegalStateException("radio.isFrozen() check should prevent from reaching this code branch");
        }
        // Both bounds are widened by LEGACY_FREEZE_TIME_WINDOW. For example, freeze times at 100
        // and 130 with window w give the closed interval [100 - w, 130 + w].
        TimeInterval actualTimeInterval = TimeInterval.closed(
        		minPoint.minus(AccessPointMeasurement.LEGACY_FREEZE_TIME_WINDOW),
        		maxPoint.plus(AccessPointMeasurement.LEGACY_FREEZE_TIME_WINDOW));
        return actualTimeInterval;
	}

    protected static Collection<GenericDeviceMeasurement<?>> getAPMs(Radio r) {
        if (r.isWlanRadio()) {
            // WLAN and Bluetooth radios are read through their concrete types, and any other radio
            // technology throws. The measurements are gathered into a set, so equal measurements
            // count once.
            return ((WifiRadio) r).accessPointMeasurements().collect(Collectors.<GenericDeviceMeasurement<?>>toSet());
        } else if (r.isBluetooth()) {
            return ((BleRadio) r).accessPointMeasurements().collect(Collectors.<GenericDeviceMeasurement<?>>toSet());
        } else {
            throw new IllegalArgumentException("Unsupported radio type:" + r.getRadioTechnology());
        }
    }
}
