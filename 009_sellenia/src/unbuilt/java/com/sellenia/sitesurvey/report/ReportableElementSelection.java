/*
 * Holds a fixed two-level tree of report sections and lets a caller switch sections on or off. The
 * tree is built once, when the instance is created, from top-level group reportables that each
 * wrap a list of child entries, mostly heatmaps named by their heatmap type constants. Selection
 * state lives in each Reportable's enabled flag rather than in this class. The unnamed selected
 * and deSelected methods and the bulk methods act on top-level entries, while the String-taking
 * overloads find a child of a given parent by its display name.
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
import com.sellenia.sitesurvey.report.oneclick.reportable.MapNotesReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.NetworkCapacityReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.NetworkHealthReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.NotesReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.Reportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.ReportableSelection;
import com.sellenia.sitesurvey.report.oneclick.reportable.SpectrumReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.SurveyBookmarksReportable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportableElementSelection implements ReportableSelection<Reportable> {

    /**
     * Filled by getReportables() during field initialization, so every instance owns its own tree
     * and all later selection calls act on these same objects.
     */
    private final List<Reportable> reportables = getReportables();

    @Override
    public String getNameFor(Reportable reportable) {
        return reportable.getDisplayName();
    }

    @Override
    public void selected(String s, Reportable reportable) {
        // Compares s with each child's display name using equals, so the text must match exactly;
        // every matching child is enabled, not only the first, and an unknown name changes
        // nothing.
        for (Reportable r : reportable.getChildren()) {
            if (r.getDisplayName().equals(s)) {
                r.setEnabled(true);
            }
        }
    }

    @Override
    public void deSelected(String s, Reportable reportable) {
        // Mirror of the named selected overload: disables each child whose display name equals s,
        // and does nothing when none matches.
        for (Reportable r : reportable.getChildren()) {
            if (r.getDisplayName().equals(s)) {
                r.setEnabled(false);
            }
        }
    }

    @Override
    public List<Reportable> listAll() {
        // Returns the internal list itself, not a copy, so a caller that adds or removes entries
        // changes what the bulk methods and getSelected iterate over.
        return this.reportables;
    }

    @Override
    public void selected(Reportable r) {
        r.setEnabled(true);
    }

    @Override
    public void deSelected(Reportable r) {
        r.setEnabled(false);
    }

    @Override
    public void deSelectAll() {
        // Only top-level entries get setEnabled here; whether their children follow depends on
        // each Reportable's own setEnabled.
        for (Reportable r : this.reportables) {
            r.setEnabled(false);
        }
    }

    @Override
    public void selectAll() {
        // Same scope as deSelectAll: the loop reaches top-level entries only.
        for (Reportable r : this.reportables) {
            r.setEnabled(true);
        }
    }

    @Override
    public List<Reportable> getSelected() {
        // A new list on each call, in the build order of getReportables; only top-level entries
        // are tested, so a child is never added to this list directly.
        List<Reportable> r = new ArrayList<>();
        for (Reportable re : this.reportables) {
            if (re.isEnabled()) {
                r.add(re);
            }
        }
        return r;
    }

    @Override
    public boolean isSelected(Reportable r) {
        return r.isEnabled();
    }

    @Override
    public boolean isSelected(String s, Reportable reportable) {
        // Returns the state of the first child whose name matches, so later children with the same
        // name are ignored; no match, including an empty child list, gives false.
        for (Reportable r : reportable.getChildren()) {
            if (r.getDisplayName().equals(s)) {
                return r.isEnabled();
            }
        }
        return false;
    }

    /**
     * Builds a fresh tree on every call; the field initializer relies on this, and calling it
     * again later returns new objects unlinked from the selection state held in reportables.
     */
    public List<Reportable> getReportables() {
        List<Reportable> reportables = new ArrayList<>();

        // coverage
        List<Reportable> coverage = new ArrayList<>();
        coverage.add(new GenericHeatmapReportable(SignalStrengthHeatmapType.NAME, true, true));
        coverage.add(new GenericHeatmapReportable(SecondarySignalStrengthHeatmapType.NAME, true, true));
        coverage.add(new GenericHeatmapReportable(TertiarySignalStrengthHeatmapType.NAME, true, true));
        coverage.add(new GenericHeatmapReportable(SignalToNoiseHeatmapType.NAME, true, true));
        coverage.add(new GenericHeatmapReportable(ChannelOverlapHeatmapType.NAME, true, true));
        coverage.add(new GenericHeatmapReportable(NumberOfAccessPointsHeatmapType.NAME, true, true));
        coverage.add(new GenericHeatmapReportable(InterferenceHeatmapType.NAME, true, true));
        coverage.add(new GenericHeatmapReportable(DataRateHeatmapType.NAME, true, true));
        coverage.add(new GenericHeatmapReportable(MaxThroughputHeatmapType.NAME, true, true));

        reportables.add(new CoverageReportable(coverage));

        // connectivity
        List<Reportable> connectivity = new ArrayList<>();

        connectivity.add(new AssociatedAccessPointHeatmapReportable());
        // Unlike the coverage heatmaps, the connectivity heatmaps are created with both flags
        // false and then given condition keys: packet loss through setActiveOrConditional with two
        // keys, round-trip time and jitter through setActiveAndConditional with one key each.
        GenericHeatmapReportable pingPacketLoss = new GenericHeatmapReportable(PingPacketLossHeatmapType.NAME, false, false);
        pingPacketLoss.setActiveOrConditional(new String []{"has-ping", "has-throughput-udp"});
        connectivity.add(pingPacketLoss);
        GenericHeatmapReportable pingRoundTripTime = new GenericHeatmapReportable(PingRoundTripTimeHeatmapType.NAME, false, false);
        pingRoundTripTime.setActiveAndConditional(new String []{"has-ping"});
        connectivity.add(pingRoundTripTime);

        GenericHeatmapReportable throughputJitter = new GenericHeatmapReportable(ThroughputJitterHeatmapType.NAME, false, false);
        throughputJitter.setActiveAndConditional(new String []{"has-throughput-udp"});
        connectivity.add(throughputJitter);

        reportables.add(new ConnectivityReportable(connectivity));
        // spectrum analyser
        List<Reportable> spectrum = new ArrayList<>();
        // Both spectrum heatmaps pass false then true to the constructor and depend on the single
        // has-spectrum key, each through its own new array.
        GenericHeatmapReportable channelUtilisation = new GenericHeatmapReportable(SpectrumUtilizationHeatmapType.NAME, false, true);
        channelUtilisation.setActiveAndConditional(new String[]{"has-spectrum"});
        spectrum.add(channelUtilisation);
        GenericHeatmapReportable channelPower = new GenericHeatmapReportable(SpectrumChannelPowerHeatmapType.NAME, false, true);
        channelPower.setActiveAndConditional(new String[]{"has-spectrum"});
        spectrum.add(channelPower);

        reportables.add(new SpectrumReportable(spectrum));

        // network health
        List<Reportable> health = new ArrayList<>();
        health.add(new GenericHeatmapReportable(NetworkHealthHeatmapType.NAME, true, true));
        health.add(new GenericHeatmapReportable(NetworkIssuesHeatmapType.NAME, true, true));

        reportables.add(new NetworkHealthReportable(health));

        // capacity requirements
        List<Reportable> capacityRequirements = new ArrayList<>();

        // Uses PRODUCTION_NAME rather than NAME for this type, so the child's name comes from that
        // constant.
        capacityRequirements.add(new GenericHeatmapReportable(UniformApplMediumUsageHeatmapType.PRODUCTION_NAME, true, true));
        capacityRequirements.add(new GenericHeatmapReportable(CapacityDistributionHeatmapType.NAME, true, true));
        capacityRequirements.add(new GenericHeatmapReportable(CapacityHealthHeatmapType.NAME, true, true));

        reportables.add(new CapacityRequirementReportable(capacityRequirements));

        //bluetooth
        List<Reportable> bluetooth = new ArrayList<>();
        // The only generic heatmap in the whole tree built with flags true, false.
        bluetooth.add(new GenericHeatmapReportable(BluetoothCoverageHeatmapType.NAME, true, false));

        reportables.add(new BluetoothReportable(bluetooth));
        // Access points
        List<Reportable> accessPoints = new ArrayList<>();

        // Two entries of the same class that differ only in the constructor flag; if their display
        // names were equal, the named selected and deSelected would toggle both together.
        accessPoints.add(new AccessPointsByOwnerReportable(true));
        accessPoints.add(new AccessPointsByOwnerReportable(false));
        accessPoints.add(new GenericHeatmapReportable(MaximumChannelBandwidthHeatmapType.NAME, true, true));

        reportables.add(new AccessPointsReportable(accessPoints));

        // bluetooth devices
        List<Reportable> bluetoothDevices = new ArrayList<>();

        // Same true/false pairing as the access-point owner entries, with the same reliance on
        // distinct display names.
        bluetoothDevices.add(new BluetoothDevicesByOwnerReportable(true));
        bluetoothDevices.add(new BluetoothDevicesByOwnerReportable(false));

        reportables.add(new BluetoothDevicesReportable(bluetoothDevices));

        // Added at top level with no group list built for it here, so it is switched through the
        // unnamed overloads and the bulk methods.
        reportables.add(new InterferersHeatmapReportable());
        // notes

        List<Reportable> notes = new ArrayList<>();
        notes.add(new MapNotesReportable());
        notes.add(new CableNotesReportable());

        reportables.add(new NotesReportable(notes));

        reportables.add(new SurveyBookmarksReportable());

        // Constructed with the immutable empty list from Collections.emptyList().
        reportables.add(new AccessPointsWithoutPositionReportable(Collections.emptyList()));

        reportables.add(new NetworkCapacityReportable());

        // The top-level order set above is the order listAll and getSelected report.
        return reportables;
    }
}
