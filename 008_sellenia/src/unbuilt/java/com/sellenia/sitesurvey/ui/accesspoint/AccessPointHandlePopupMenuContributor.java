/*
 * Adds access point entries to a handle popup menu. A freeze group appears when every selected
 * handle is an AccessPointHandle and every radio of those access points is an unfrozen
 * DefaultRadio. With the "802.11n" feature enabled and exactly one such handle selected, a titled
 * group lists 802.11n details taken from the first measurement of that access point that carries
 * them. The executor and clock are only passed on to the freeze action.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.NRadioInformation;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.ui.action.NoOpAction;
import com.sellenia.ui.menu.PopupMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

public class AccessPointHandlePopupMenuContributor implements HandlePopupMenuContributor {

    private final AccessPointService accessPointService;
    private final CommandExecutor commandExecutor;
    private final TimeSource clock;

    public AccessPointHandlePopupMenuContributor(AccessPointService accessPointService, CommandExecutor commandExecutor, TimeSource clock) {
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
        this.clock = clock;
    }

    @Override
    public void contribute(PopupMenuBuilder builder, HandleSystem handleSystem) {
        // The freeze group is offered before the 802.11n group.
        contributeFreezeWhenApplicaple(builder, findFreezableAccessPoints(handleSystem));
        if (FeatureManager.getInstance().isEnabled("802.11n")) {
            contributeNAccessPointInformationWhenApplicable(builder, handleSystem);
        }
    }

    private void contributeNAccessPointInformationWhenApplicable(PopupMenuBuilder builder, HandleSystem handleSystem) {
        List<Handle> selectedHandles = CollectionUtils.listFrom(handleSystem.getHandleSelection().handles());
        // Returns without adding anything unless exactly one handle is selected, it is an
        // AccessPointHandle, and its access point has 802.11n information.
        if (selectedHandles.size() != 1) {
            return;
        }
        Handle selectedAP = selectedHandles.get(0);
        if (!(selectedAP instanceof AccessPointHandle)) {
            return;
        }
        AccessPointHandle apHandle = (AccessPointHandle)selectedAP;
        CompositeAccessPoint accessPoint = apHandle.getAccessPoint();
        if (!isNRadioAccessPoint(accessPoint)) {
            return;
        }
        // Repeats the same search isNRadioAccessPoint just ran; both find the same first match, so
        // the result here is not null.
        NRadioInformation measurement = getNInformationFor(accessPoint);
        addNInfoForMeasurement(builder, measurement);
    }

    private void addNInfoForMeasurement(PopupMenuBuilder builder, NRadioInformation measurement) {
        // The group title is a NoOpAction, so the title entry itself does nothing; the entries
        // come from HighThroughputMenuItemBuilder.
        builder.beginPopupGroup(new NoOpAction(Messages.getString("AccessPointHandlePopupMenuContributor.802.11nMenuItemTitle"))); //$NON-NLS-1$
        List<JMenuItem> menuItems = new HighThroughputMenuItemBuilder(measurement).build();
        for (JMenuItem each : menuItems) {
            builder.add(each);
        }
        builder.endPopupGroup();
    }

    /**
     * Scans radios in order, then each radio's measurements in order, and returns the first
     * 802.11n information found, or null if none has it.
     */
    private NRadioInformation getNInformationFor(CompositeAccessPoint accessPoint) {
        for (Radio radio : accessPoint.getRadios()) {
            for (AccessPointMeasurement apm : radio.listAccessPointMeasurements()) {
                if (apm.containsNRadioInformation()) {
                    return apm.getNRadioInformation();
                }
            }
        }
        return null;
    }

    private boolean isNRadioAccessPoint(CompositeAccessPoint accessPoint) {
        return getNInformationFor(accessPoint) != null;
    }

    private void contributeFreezeWhenApplicaple(PopupMenuBuilder builder, List<DefaultRadio> freezableAccessPoints) {
        // No entry at all when nothing qualifies for freezing.
        if (freezableAccessPoints.isEmpty()) {
            return;
        }
        builder.beginGroup();
        builder.add(new FreezeSelectedAccessPointsOnMapAction(commandExecutor, accessPointService, freezableAccessPoints, clock));
        builder.endGroup();
    }

    /**
     * All or nothing: one non-access-point handle or one radio that cannot be frozen discards
     * everything collected. For example, if the first access point adds two unfrozen DefaultRadios
     * and the second has a frozen radio, the result is empty. An empty selection also yields an
     * empty list.
     */
    private List<DefaultRadio> findFreezableAccessPoints(HandleSystem handleSystem) {
        List<DefaultRadio> accessPoints = emptyFreezableAccessPoints();
        for (Handle handle : Elements.of(handleSystem.getHandleSelection().handles())) {
            if (!(handle instanceof AccessPointHandle)) {
                // Returns a fresh empty list rather than the partly filled one.
                return emptyFreezableAccessPoints();
            }
            AccessPointHandle accessPointHandle = (AccessPointHandle)handle;
            CompositeAccessPoint accessPoint = accessPointHandle.getAccessPoint();
            for (Radio radio : accessPoint.getRadios()) {
                if (isFreezable(radio)) {
                    // The cast holds because isFreezable has just confirmed the radio is a
                    // DefaultRadio.
                    accessPoints.add((DefaultRadio)radio);
                }
                else {
                    return emptyFreezableAccessPoints();
                }
            }
        }
        return accessPoints;
    }

    private static boolean isFreezable(Radio radio) {
        // Radio types other than DefaultRadio never count as freezable, whatever their frozen
        // state.
        return (radio instanceof DefaultRadio && !radio.isFrozen());
    }

    private static List<DefaultRadio> emptyFreezableAccessPoints() {
        // A new mutable list on every call, because findFreezableAccessPoints adds to the one it
        // starts with.
        return new ArrayList<DefaultRadio>();
    }

}
