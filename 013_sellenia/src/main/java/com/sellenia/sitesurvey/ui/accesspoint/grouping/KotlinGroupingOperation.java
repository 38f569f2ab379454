/*
 * Regroups measured access point measurements by passing them to the merge grouping service and
 * applying the returned groups to the model. doGrouping turns each eligible measurement into a
 * GroupableAccessPointMeasurement carrying its own id and its original access point and radio ids,
 * then asks the service to group them. On the Swing thread it moves every measurement whose radio
 * changed, creating the access points and radios the groups ask for. Visualization updates are
 * blocked throughout that step, and empty radios are removed before they are unblocked.
 */
package com.sellenia.sitesurvey.ui.accesspoint.grouping;

import com.sellenia.macgrouping.GroupingServicesFactory;
import com.sellenia.macgrouping.grouping.model.GroupableAccessPoint;
import com.sellenia.macgrouping.grouping.model.GroupableAccessPointMeasurement;
import com.sellenia.macgrouping.grouping.model.GroupableRadio;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.wifi.WlanBand;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.GroupingServicesCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class KotlinGroupingOperation implements Runnable {

    private final AccessPointService accessPointService;
    private final SiteSurveyDomain siteSurveyDomain;
    private final VisualizationControl visualizationControl;
    private final GroupingServicesFactory groupingServicesFactory = GroupingServicesCache.getGroupingServicesFactory();

    KotlinGroupingOperation(AccessPointService accessPointService,
                            SiteSurveyDomain siteSurveyDomain,
                            VisualizationControl visualizationControl) {
        this.accessPointService = accessPointService;
        this.siteSurveyDomain = siteSurveyDomain;
        this.visualizationControl = visualizationControl;

        // The log level is set on the shared cached factory each time an operation is constructed.
        groupingServicesFactory.getLog().setLevel(30);
    }

    @Override
    public void run() {
        doGrouping();
    }

    private void doGrouping() {
        List<GroupableAccessPointMeasurement> groupableApms = prepareApmsForGrouping(accessPointService.getAllAccessPoints(),
                                                                                     siteSurveyDomain.getAccessPointMeasurementIdCache());

        // Grouping is computed on the calling thread; only applying the result is deferred to
        // Swing.
        List<GroupableAccessPoint> groups = groupingServicesFactory.getMergeGroupingService().groupApmsToExistingApms(groupableApms, new ArrayList<>());

        // Blocking and unblocking surround both the regrouping and the removal of radios left
        // empty by moved measurements.
        SwingUtilities.invokeLater(() -> {
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            applyGroupingToApList(groups);

            accessPointService.removeEmptyRadios();
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        });
    }

    /**
     * Frozen access points and simulated radios are skipped, and every other radio must be a
     * MeasuredWifiRadio or the cast fails. Each measurement's id comes from the cache's
     * getOrCreateIdFor, and applyGroupingToApList later resolves it back with getById.
     */
    protected static List<GroupableAccessPointMeasurement> prepareApmsForGrouping(List<AccessPoint> accessPoints, NonBaseEntityIdCache<AccessPointMeasurement> apmIdCache) {

        List<GroupableAccessPointMeasurement> groupableApms = new ArrayList<>();
        for (AccessPoint ap : accessPoints) {
            if (ap.isFrozen())
                continue;

            for (Radio r : ap.getRadios()) {
                if (r.isSimulated())
                    continue;

                for (AccessPointMeasurement apm : ((MeasuredWifiRadio) r).getMeasurements()) {
                    List<Integer> unsignedBytes = new ArrayList<>(apm.getInformationElementBytes().length);
                    for (byte byteValue : apm.getInformationElementBytes()) {
                        // Java bytes are signed, so masking with 0xFF maps them to 0..255; for
                        // example, the byte -1 becomes 255.
                        int unsignedInt = Byte.valueOf(byteValue).byteValue() & 0xFF;
                        unsignedBytes.add(unsignedInt);
                    }

                    List<String> wlanBands = new ArrayList<>(apm.getAllWlanBands().size());
                    for (WlanBand wlanBand : apm.getAllWlanBands()) {
                        wlanBands.add(wlanBand.getBandName());
                    }

                    // The SSID is passed only for a known network and the security only when
                    // present, otherwise null; bands are passed as their names.
                    GroupableAccessPointMeasurement groupableApm = new GroupableAccessPointMeasurement(apmIdCache.getOrCreateIdFor(apm).toParseableString(),
                                                                                                       apm.getMac().toLong(),
                                                                                                       apm.getNetwork().isKnown() ? apm.getNetwork().getSsid() : null,
                                                                                                       unsignedBytes,
                                                                                                       apm.getChannel().getPrimaryNumber(),
                                                                                                       apm.getSecurity() == null ? null : apm.getSecurity().getInternalName(),
                                                                                                       wlanBands,
                                                                                                       ap.getId().toParseableString(),
                                                                                                       ((MeasuredWifiRadio) r).getId().toParseableString());
                    groupableApms.add(groupableApm);
                }
            }
        }
        return groupableApms;
    }

    /**
     * Radios are indexed by parseable id string so that group radio ids and each measurement's
     * original radio id can be looked up. Radios created here are added to the same index.
     */
    private void applyGroupingToApList(List<GroupableAccessPoint> groups) {

        Map<String, MeasuredWifiRadio> idToMeasuredRadios = new HashMap<>();
        accessPointService.getWifiService().streamMeasuredRadios().forEach(r -> idToMeasuredRadios.put(r.getId().toParseableString(), r));

        for (GroupableAccessPoint group : groups) {
            AccessPoint currentAp;
            // A group without a uuid becomes a new access point created with no radios; otherwise
            // the uuid names an existing one.
            if (group.getUuid() == null) {
                currentAp = accessPointService.getWifiService().addAccessPoint(new ArrayList<>());
            } else {
                currentAp = accessPointService.getAccessPoint(ID.parse(group.getUuid()));
            }

            for (GroupableRadio radio : group.getRadios()) {
                MeasuredWifiRadio currentRadio;
                // Likewise, a radio without a uuid is created, attached to the current access
                // point and indexed.
                if (radio.getUuid() == null) {
                    currentRadio = new MeasuredWifiRadio();
                    currentAp.addRadio(currentRadio);
                    idToMeasuredRadios.put(currentRadio.getId().toParseableString(), currentRadio);
                } else {
                    currentRadio = idToMeasuredRadios.get(radio.getUuid());
                }

                for (GroupableAccessPointMeasurement groupableApm : radio.getAccessPointMeasurements()) {

                    AccessPointMeasurement apm = siteSurveyDomain.getAccessPointMeasurementIdCache().getById(ID.parse(groupableApm.getUuid()));

                    // Only measurements whose original and new radio ids differ are touched;
                    // unchanged ones stay where they are.
                    boolean wasMoved = !groupableApm.getOriginalRadioId().equals(groupableApm.getNewRadioId());
                    if (wasMoved) {
                        AccessPoint oldAccessPoint = accessPointService.getAccessPoint(ID.parse(groupableApm.getOriginalApId()));

                        MeasuredWifiRadio originalRadio = idToMeasuredRadios.get(groupableApm.getOriginalRadioId());
                        originalRadio.removeMeasurement(apm);

                        currentRadio.addMeasurement(apm);

                        // An access point with no note takes over the old access point's note. It
                        // is then renamed to the group's name, or to its default name when the
                        // group has none.
                        if (currentAp.getAccessPointNote() == null) {
                            currentAp.setAccessPointNote(oldAccessPoint.getAccessPointNote());
                        }
                        if (group.getApName()!= null) {
                            currentAp.getAccessPointNote().setName(group.getApName());
                        } else {
                            currentAp.getAccessPointNote().setName(currentAp.defaultName());
                        }

                        // The my-access-point flag is only set here, never cleared, so one moved
                        // measurement from such an access point marks the target.
                        if (oldAccessPoint.isMyAccessPoint()) {
                            currentAp.setMyAccessPoint(true);
                        }
                    }
                }
            }
        }
    }
}
