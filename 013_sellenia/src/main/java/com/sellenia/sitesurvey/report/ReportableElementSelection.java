/*
 * Offers a fixed catalogue of report sections and heatmaps as a selection model, where being
 * selected simply means the Reportable's enabled flag is set. The catalogue is a two-level tree
 * built once per instance by getReportables and kept in reportables: top-level groups, most of
 * which hold a list of child entries. Whole entries are switched through selected, deSelected and
 * clearSelected, while children are found and switched by display name inside a given parent.
 * getSelected and listAll read the same stored list, so whatever either path changes is what later
 * report building sees.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.heatmap.type.BluetoothCoverageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.DataRateHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.MaximumChannelBandwidthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NumberOfAccessPointsHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingRoundTripTimeHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SecondarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.TertiarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ThroughputJitterHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityDistributionHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.MaxThroughputHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumChannelPowerHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumUtilizationHeatmapType;
import com.sellenia.sitesurvey.report.oneclick.reportable.AccessPointsByOwnerReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.AccessPointsReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.AccessPointsWithoutPositionReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.AssociatedAccessPointHeatmapReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.BluetoothDevicesByOwnerReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.BluetoothDevicesReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.BluetoothReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.CableNotesReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.CapacityRequirementReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.ConnectivityReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.CoverageReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.GenericHeatmapReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.InterferersHeatmapReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.NetworkCapacityReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.NetworkHealthReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.NotesReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.PictureNotesReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.Reportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.ReportableSelection;
import com.sellenia.sitesurvey.report.oneclick.reportable.SpectrumReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.SurveyBookmarksReportable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportableElementSelection implements ReportableSelection<Reportable> {

    /**
     * Built once when the instance is created; every later toggle changes these same objects, and
     * listAll hands out this list itself rather than a copy.
     */
    private final List<Reportable> reportables = getReportables();

    @Override
    public String getNameFor(Reportable element) {
        return element.getDisplayName();
    }

    @Override
    public void selected(String elementName, Reportable type) {
        type.getChildren().forEach(e -> {
            if (e.getDisplayName().equals(elementName)) {
                e.setEnabled(true);
            }
        });
    }

    @Override
    public void deSelected(String elementName, Reportable type) {
        type.getChildren().forEach(e -> {
            if (e.getDisplayName().equals(elementName)) {
                e.setEnabled(false);
            }
        });
    }

    @Override
    public List<Reportable> listAll() {
        return reportables;
    }

    @Override
    public void selected(Reportable element) {
        element.setEnabled(true);
    }

    @Override
    public void deSelected(Reportable element) {
        element.setEnabled(false);
    }

    @Override
    public void clearSelected() {
        reportables.forEach(e -> e.setEnabled(false));
    }

    @Override
    public List<Reportable> getSelected() {
        List<Reportable> selected = new ArrayList<>();
        for (Reportable reportable : reportables) {
            if (reportable.isEnabled()) {
                selected.add(reportable);
            }
        }
        return selected;
    }

    @Override
    public boolean isSelected(Reportable element) {
        return element.isEnabled();
    }

    @Override
    public boolean isSelected(String elementName, Reportable type) {
        for (Reportable child : type.getChildren()) {
            if (child.getDisplayName().equals(elementName)) {
                return child.isEnabled();
            }
        }
        return false;
    }

    /**
     * Builds a fresh tree on each call: thirteen top-level entries in a fixed order, which is also
     * the order listAll and getSelected report them in. Nine of them wrap a child list built just
     * before them, AccessPointsWithoutPositionReportable gets an empty list, and the rest take no
     * list argument.
     */
    public List<Reportable> getReportables() {
        List<Reportable> result = new ArrayList<>();

        // Coverage group: nine generic heatmaps, each identified by its heatmap type's NAME and
        // created with both flags true.
        List<Reportable> coverageHeatmaps = new ArrayList<>();
        coverageHeatmaps.add(new GenericHeatmapReportable(SignalStrengthHeatmapType.NAME, true, true));
        coverageHeatmaps.add(new GenericHeatmapReportable(SecondarySignalStrengthHeatmapType.NAME, true, true));
        coverageHeatmaps.add(new GenericHeatmapReportable(TertiarySignalStrengthHeatmapType.NAME, true, true));
        coverageHeatmaps.add(new GenericHeatmapReportable(SignalToNoiseHeatmapType.NAME, true, true));
        coverageHeatmaps.add(new GenericHeatmapReportable(ChannelOverlapHeatmapType.NAME, true, true));
        coverageHeatmaps.add(new GenericHeatmapReportable(NumberOfAccessPointsHeatmapType.NAME, true, true));
        coverageHeatmaps.add(new GenericHeatmapReportable(InterferenceHeatmapType.NAME, true, true));
        coverageHeatmaps.add(new GenericHeatmapReportable(DataRateHeatmapType.NAME, true, true));
        coverageHeatmaps.add(new GenericHeatmapReportable(MaxThroughputHeatmapType.NAME, true, true));
        result.add(new CoverageReportable(coverageHeatmaps));

        List<Reportable> connectivityHeatmaps = new ArrayList<>();
        connectivityHeatmaps.add(new AssociatedAccessPointHeatmapReportable());
        // Unlike the coverage entries, the connectivity heatmaps after the associated-AP entry are
        // created with both flags false and carry conditions: packet loss gets the two keys
        // "has-ping" and "has-throughput-udp" through the Or variant, while round-trip time and
        // jitter each get a single key through the And variant.
        GenericHeatmapReportable pingPacketLossHeatmap = new GenericHeatmapReportable(PingPacketLossHeatmapType.NAME, false, false);
        pingPacketLossHeatmap.setActiveOrConditional(new String[]{"has-ping", "has-throughput-udp"});
        connectivityHeatmaps.add(pingPacketLossHeatmap);
        GenericHeatmapReportable pingRoundTripTimeHeatmap = new GenericHeatmapReportable(PingRoundTripTimeHeatmapType.NAME, false, false);
        pingRoundTripTimeHeatmap.setActiveAndConditional(new String[]{"has-ping"});
        connectivityHeatmaps.add(pingRoundTripTimeHeatmap);
        GenericHeatmapReportable jitterHeatmap = new GenericHeatmapReportable(ThroughputJitterHeatmapType.NAME, false, false);
        jitterHeatmap.setActiveAndConditional(new String[]{"has-throughput-udp"});
        connectivityHeatmaps.add(jitterHeatmap);
        result.add(new ConnectivityReportable(connectivityHeatmaps));

        List<Reportable> spectrumHeatmaps = new ArrayList<>();
        // Both spectrum heatmaps use the flags false, true and each depends on the single key
        // "has-spectrum".
        GenericHeatmapReportable spectrumUtilizationHeatmap = new GenericHeatmapReportable(SpectrumUtilizationHeatmapType.NAME, false, true);
        spectrumUtilizationHeatmap.setActiveAndConditional(new String[]{"has-spectrum"});
        spectrumHeatmaps.add(spectrumUtilizationHeatmap);
        GenericHeatmapReportable spectrumChannelPowerHeatmap = new GenericHeatmapReportable(SpectrumChannelPowerHeatmapType.NAME, false, true);
        spectrumChannelPowerHeatmap.setActiveAndConditional(new String[]{"has-spectrum"});
        spectrumHeatmaps.add(spectrumChannelPowerHeatmap);
        result.add(new SpectrumReportable(spectrumHeatmaps));

        List<Reportable> networkHealthHeatmaps = new ArrayList<>();
        networkHealthHeatmaps.add(new GenericHeatmapReportable(NetworkHealthHeatmapType.NAME, true, true));
        networkHealthHeatmaps.add(new GenericHeatmapReportable(NetworkIssuesHeatmapType.NAME, true, true));
        result.add(new NetworkHealthReportable(networkHealthHeatmaps));

        List<Reportable> capacityHeatmaps = new ArrayList<>();
        // This entry is named by PRODUCTION_NAME, not by NAME like its neighbours.
        capacityHeatmaps.add(new GenericHeatmapReportable(UniformApplMediumUsageHeatmapType.PRODUCTION_NAME, true, true));
        capacityHeatmaps.add(new GenericHeatmapReportable(CapacityDistributionHeatmapType.NAME, true, true));
        capacityHeatmaps.add(new GenericHeatmapReportable(CapacityHealthHeatmapType.NAME, true, true));
        result.add(new CapacityRequirementReportable(capacityHeatmaps));

        List<Reportable> bluetoothHeatmaps = new ArrayList<>();
        // The only heatmap in the catalogue created with the flags true, false.
        bluetoothHeatmaps.add(new GenericHeatmapReportable(BluetoothCoverageHeatmapType.NAME, true, false));
        result.add(new BluetoothReportable(bluetoothHeatmaps));

        List<Reportable> accessPointsByOwner = new ArrayList<>();
        // The access point group mixes two owner-based entries, created with true and with false,
        // and a channel-bandwidth heatmap in the same child list.
        accessPointsByOwner.add(new AccessPointsByOwnerReportable(true));
        accessPointsByOwner.add(new AccessPointsByOwnerReportable(false));
        accessPointsByOwner.add(new GenericHeatmapReportable(MaximumChannelBandwidthHeatmapType.NAME, true, true));
        result.add(new AccessPointsReportable(accessPointsByOwner));

        List<Reportable> bluetoothDevicesByOwner = new ArrayList<>();
        bluetoothDevicesByOwner.add(new BluetoothDevicesByOwnerReportable(true));
        bluetoothDevicesByOwner.add(new BluetoothDevicesByOwnerReportable(false));
        result.add(new BluetoothDevicesReportable(bluetoothDevicesByOwner));

        result.add(new InterferersHeatmapReportable());

        List<Reportable> notes = new ArrayList<>();
        notes.add(new PictureNotesReportable());
        notes.add(new CableNotesReportable());
        result.add(new NotesReportable(notes));

        result.add(new SurveyBookmarksReportable());

        result.add(new AccessPointsWithoutPositionReportable(Collections.emptyList()));

        result.add(new NetworkCapacityReportable());

        return result;
    }

}
