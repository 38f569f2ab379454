/*
 * Shows the results of a network capacity calculation in a Swing window, with one tab per
 * frequency band. The controller gives the capacity manager one observable listener. For every
 * band view it adds two filtering listeners to it: one feeds that band's report builder, and one
 * feeds the band view's own chart callbacks. During a run, startStatistics stores the channel and
 * radio-property maps, and each category callback refills a pie dataset. endStatistics then turns
 * the report into an HTML access point table and recomputes every share table. The repository must
 * be set through initialize, and startStatistics must have run, before endStatistics builds the
 * report.
 */
package com.sellenia.sitesurvey.ui.capacity;

import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.util.DoubleCounter;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.capacity.DeviceClassType;
import com.sellenia.visualization.capacity.IEEE80211MacFrameTypeAndSubType;
import com.sellenia.visualization.capacity.IEEE80211MacFrameTypeAndSubType.MacFrameType;
import com.sellenia.visualization.capacity.roaming.info.DeviceAssocationInfoModel;
import com.sellenia.visualization.capacity.stats.CapacityStatisticListener;
import com.sellenia.visualization.capacity.stats.CapacityStatisticListener.ApplicationType;
import com.sellenia.visualization.capacity.stats.FilteringCapacityStatisticsListener;
import com.sellenia.visualization.capacity.stats.ObservableCapacityStatisticsListener;
import com.sellenia.visualization.capacity.stats.QuantityCapacityReport;
import com.sellenia.visualization.capacity.stats.QuantityCapacityReportBuilder;
import com.sellenia.visualization.capacity.stats.QuantityCapacityReportEntry;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiPredicate;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * Builds the view and registers its listeners with the capacity manager. Callers then use getView
 * to show the result.
 */
public class SampleNetworkCapacityConfigurationController {

    /**
     * Used only in the constructor, to register the listener; no other method here calls it.
     */
    private final CapacityRequirementManager capacityRequirementService;
    private SampleNetworkCapacityConfigurationView view;

    public SampleNetworkCapacityConfigurationController(CapacityRequirementManager capacitRequirementService,
                                                        AccessPointRepository apRepository) {
        this.capacityRequirementService = capacitRequirementService;

        // The manager is given this one listener; the loop below adds two listeners from each band
        // view to it.
        ObservableCapacityStatisticsListener statisticListener = new ObservableCapacityStatisticsListener();

        // The view has to exist before the loop, because its constructor creates the band views
        // whose listeners are registered here.
        this.view = new SampleNetworkCapacityConfigurationView();
        this.view.getFreqViews().values().forEach(fv -> {
            statisticListener.addListener(fv.getTotalListener());
            statisticListener.addListener(fv.getApReportListener());
        });
        // The listener is handed to the manager only after every band view's listeners have been
        // added to it.
        this.capacityRequirementService.setStatisticListener(statisticListener);

        // Passes the repository down to every band view; their AP report looks up access point
        // names and maps in it when endStatistics runs.
        view.initialize(apRepository);
    }

    public SampleNetworkCapacityConfigurationView getView() {
        return view;
    }

    /**
     * Top-level panel holding one tab per frequency band; freqViewMap lets the controller reach
     * each band's listeners.
     */
    public static class SampleNetworkCapacityConfigurationView {
        private JPanel mainPanel;
        private JTabbedPane tabbedPane;
        /**
         * Filled once in the constructor and returned as-is by getFreqViews, so callers work on
         * this same map.
         */
        private Map<FrequencyBand, SampleNetworkCapacityConfigurationFrequencyView> freqViewMap;

        public SampleNetworkCapacityConfigurationView() {
            this.freqViewMap = new HashMap<>();
            this.mainPanel = new JPanel();
            mainPanel.setLayout(new BorderLayout());
            this.tabbedPane = new JTabbedPane();

            // One tab per known frequency band
            FrequencyBand.knownValuesInOrder().forEach((fb) -> {
                SampleNetworkCapacityConfigurationFrequencyView view = new SampleNetworkCapacityConfigurationFrequencyView(fb);
                freqViewMap.put(fb, view);
                // The tab title is the band's describe() text, and tabs follow the order of
                // knownValuesInOrder.
                tabbedPane.add(fb.describe(), view.getComponent());
            });
            mainPanel.add(tabbedPane, BorderLayout.CENTER);
        }

        /**
         * Must be called before any statistics run ends, since endStatistics on each band view
         * reads the repository.
         */
        public void initialize(AccessPointRepository apRepository) {
            freqViewMap.values().forEach(fv -> fv.initialize(apRepository));
        }

        public Map<FrequencyBand, SampleNetworkCapacityConfigurationFrequencyView> getFreqViews() {
            return freqViewMap;
        }

        public JComponent getComponent() {
            return mainPanel;
        }

        /**
         * Opens a new window with this title around mainPanel and sizes it to 600 by 200 pixels
         * before showing it.
         */
        public void displayInDialogWithParent(WindowContext context) {
            WindowContext dialogContext = context.createWindow(Optional.of("Network capacity configuration"),
                    false,true);
            JComponent contentComp = getComponent();
            dialogContext.setComponent(contentComp);

            dialogContext.setWidth(600);
            dialogContext.setHeight(200);
            dialogContext.show(Optional.empty());
        }
    }

    /**
     * Per-band view that is itself the target of band-wide total statistics (through
     * getTotalListener) and owns the report builder fed by getApReportListener. Pie charts change
     * as each callback arrives; the AP report and the share tables change only in endStatistics.
     */
    public static class SampleNetworkCapacityConfigurationFrequencyView implements CapacityStatisticListener {
        private JPanel mainPanel;
        private JTabbedPane tabbedPane;

        private  PieAndTableStatisticsPane applicationDataset;
        private  PieAndTableStatisticsPane deviceDataset;
        private  PieAndTableStatisticsPane macFrameSubTypeDataset;
        private  PieAndTableStatisticsPane macFrameTypeDataset;
        private  PieAndTableStatisticsPane technologyDataset;
        private  PieAndTableStatisticsPane mcsDataset;
        private  PieAndTableStatisticsPane accessCategoryDataset;
        private  PieAndTableStatisticsPane bandwidthDataset;
        private  PieAndTableStatisticsPane channelDataset;
        private  PieAndTableStatisticsPane streamCountDataset;

        /**
         * createPieAndTableStatisticsPane adds each pane it makes to this list, so endStatistics
         * can refresh every share table.
         */
        private List<PieAndTableStatisticsPane> statsPaneList;

        /**
         * Set by createCapacityReportPane during construction; endStatistics replaces its content
         * on each run.
         */
        private JPanel apReportPane;

        /**
         * One builder per band view, kept for the view's lifetime; endStatistics calls build() on
         * it.
         */
        private QuantityCapacityReportBuilder quantityCapacityReportBuilder;

        /**
         * Both maps use the same integer keys as the report entries; they are null until
         * startStatistics stores them.
         */
        private Map<Integer, NextGenerationRadioBandChannel> quantityChannelMap;
        private Map<Integer, RadioProperties> quantityRadioPropertiesMap;

        private AccessPointRepository apRepository;

        /**
         * The band this view shows; both listener filters and the report heading compare against
         * it.
         */
        FrequencyBand fb;

        private DomainToModelIdMapper domainToModelIdMapper;

        public SampleNetworkCapacityConfigurationFrequencyView(FrequencyBand fb) {
            this.fb = fb;
            this.statsPaneList = new ArrayList<>();
            this.quantityCapacityReportBuilder = new QuantityCapacityReportBuilder();
            this.mainPanel = new JPanel();

            mainPanel.setLayout(new BorderLayout());
            this.tabbedPane = new JTabbedPane();

            // Tabs appear in the order they are added here, with the AP report first.
            tabbedPane.add("AP report", createCapacityReportPane());
            tabbedPane.add("Applications", createApplicationChartPane());
            tabbedPane.add("Device classes", createDeviceChartPane());
            tabbedPane.add("MacFrameSubType", createMacFrameSubTypeChartPane());
            tabbedPane.add("MacFrameType", createMacFrameTypeChartPane());
            tabbedPane.add("Wlan technologies", createTechnologyChartPane());
            tabbedPane.add("MCS", createMcsChartPane());
            tabbedPane.add("AC", createAccessCategoryChartPane());
            tabbedPane.add("Bandwidth", createBandwidthChartPane());
            tabbedPane.add("Channel", createChannelChartPane());
            tabbedPane.add("Spatial stream count", createStreamCountChartPane());
            mainPanel.add(tabbedPane, BorderLayout.CENTER);
        }

        // Per-radio statistics of this band feed the AP report
        public CapacityStatisticListener getApReportListener() {
            // Unlike getTotalListener, this filter checks only the band, so both keyed and
            // key-less statistics of this band reach the report builder. Each call wraps the same
            // builder in a new filter.
            return new FilteringCapacityStatisticsListener(new BiPredicate<Optional<Integer>, FrequencyBand>() {
                @Override
                public boolean test(Optional<Integer> integer, FrequencyBand fb_) {
                    // Inside the filter, fb is the view's field and fb_ is the band of the
                    // incoming statistic.
                    return fb_.equals(fb);
                }
            }, quantityCapacityReportBuilder);
        }

        // Only band-wide totals (no radio id) of this band feed the charts
        public CapacityStatisticListener getTotalListener() {
            // The target is this view, so the chart callbacks below receive only what passes this
            // filter. For example, a statistic for this band keyed Optional.of(3) is dropped here
            // but still passes the AP report filter.
            return new FilteringCapacityStatisticsListener(new BiPredicate<Optional<Integer>, FrequencyBand>() {
                @Override
                public boolean test(Optional<Integer> integer, FrequencyBand fb_) {
                    return !integer.isPresent() && fb_.equals(fb);
                }
            }, this);
        }

        public void initialize(AccessPointRepository apRepository) {
            this.apRepository = apRepository;
        }

        @Override
        public void startStatistics(Map<Integer, NextGenerationRadioBandChannel> quantityChannelMap,
                                    Map<Integer, String> radioStackNameMap,
                                    Map<Integer, RadioProperties> quantityRadioPropertiesMap,
                                    DomainToModelIdMapper domainToModelIdMapper) {
            // Stores the references as given; reportToTable reads the channel and radio-property
            // maps when endStatistics runs.
            this.quantityChannelMap = quantityChannelMap;
            this.quantityRadioPropertiesMap = quantityRadioPropertiesMap;
            this.domainToModelIdMapper = domainToModelIdMapper;

        }

        @Override
        public boolean isReportQuantityStatistics() {
            return true;
        }

        @Override
        public final boolean isEnabled() {
            return true;
        }

        @Override
        public void endStatistics() {
            // Builds the report, swaps the panel's content for a single label holding the HTML
            // table, and then recomputes the share table of every chart pane from the values set
            // during the run.
            QuantityCapacityReport quantityCapacityReport = quantityCapacityReportBuilder.build();
            apReportPane.removeAll();
            JLabel apReportPaneLabel = new JLabel(reportToHTML(quantityCapacityReport));
            apReportPane.add(apReportPaneLabel);

            // The panel's children changed after it may already be on screen; revalidate makes
            // Swing lay out the new label.
            apReportPane.revalidate();
            // The pie charts already show their data; this step is what rebuilds the HTML share
            // tables under them.
            statsPaneList.forEach(item -> {
                item.update();
            });
        }

        /**
         * Wraps the table in HTML so the JLabel renders it, with the band description as the
         * heading.
         */
        private String reportToHTML(QuantityCapacityReport report) {
            StringBuilder b = new StringBuilder();
            b.append("<HTML>");
            b.append("<H2>");
            b.append(fb.describe());
            b.append("</H2>");
            b.append("</br>");
            b.append(reportToTable(report, fb));
            b.append("</br>");
            b.append("</br>");
            b.append("</HTML>");
            return b.toString();
       }

       /**
        * The fb parameter shadows the field, but reportToHTML passes the field, so both are the
        * same band. Only rows whose channel lies in this band are kept, and the report's fractions
        * are multiplied by 100 for the percent columns. Bit rates are written unchanged.
        */
       private String reportToTable(QuantityCapacityReport report, FrequencyBand fb) {

           HTMLTableBuilder builder = new HTMLTableBuilder(1);
           builder.startRow();
           builder.header("Owner");
           builder.header("Channel");
           builder.header("Techology");
           builder.header("Channel Usage (%)");
           builder.header("Own (%)");
           builder.header("Contention (%)");
           builder.header("#Clients");
           builder.header("total (Mbps)");
           builder.header("Enduser (Mbps)");
           builder.header("BG/M (Mbps)");
           builder.header("Efficiency (%)");
           builder.header("Map");
           builder.endRow();

           // Highest total medium usage first
           Comparator<Entry<Integer, QuantityCapacityReportEntry>> comparator = (a, b) -> {
               // b is compared before a, which reverses the natural order: usages of 0.2 and 0.6
               // put the 0.6 row first.
               return Double.compare(b.getValue().getTotalMediumUsage(), a.getValue().getTotalMediumUsage());
           };

           report.stream()
                   .filter((e) -> {
                       Integer q = e.getKey();
                       // Every report key must be present in quantityChannelMap and
                       // quantityRadioPropertiesMap from startStatistics; a missing key makes get
                       // return null, and the row then fails with a NullPointerException.
                       NextGenerationRadioBandChannel ch = quantityChannelMap.get(q);
                       return fb.equals(ch.getChannel().getFrequencyBand());
                   }).sorted(comparator)
                   .forEach((entry) -> {
                       // The Owner and Map columns both come from the radio's parent access point,
                       // looked up in the repository by its UUID.
                       UUID apId = quantityRadioPropertiesMap.get(entry.getKey()).getParentAccessPointId();
                       AccessPoint ap = apRepository.get(new ID(apId));
                       builder.startRow();
                       builder.cell(ap.getAccessPointNote().getName());
                       // Looks up the same channel again to fill the Channel and Technology
                       // columns.
                       NextGenerationRadioBandChannel ch = quantityChannelMap.get(entry.getKey());
                       builder.cell(ch.toSimpleChannel().describe());
                       builder.cell(ch.getBand().toString());
                       // A total medium usage of 0.35 is shown as 35 in the percent column; the
                       // same scaling applies to the Own, Contention and Efficiency columns.
                       builder.cell(100 * entry.getValue().getTotalMediumUsage());
                       builder.cell(100 * entry.getValue().getOwnMediumUsage());
                       builder.cell(100 * entry.getValue().getContentionMediumUsage());
                       builder.cell(entry.getValue().getTotalNumberOfClients());
                       builder.cell(entry.getValue().getTotalBitRate());
                       builder.cell(entry.getValue().getEndUserBitRate());
                       builder.cell(entry.getValue().getBackgroundOrManagementBitRate());
                       builder.cell(100 * entry.getValue().getMacEfficiency());
                       builder.cell(ap.getPosition().getMap().getName());
                       builder.endRow();
                   });
           return builder.build();
       }

        /**
         * No-op: association statistics do not change any chart or the report in this view.
         */
        @Override
        public void associationStatistics(DeviceAssocationInfoModel deviceAssocationInfoModel,
                                          Map<Integer, Double> totalWithChannelOverheadLimitDuration) {
        }

        /**
         * No-op: quantity medium usage reaches neither the charts nor the report through this
         * method.
         */
        @Override
        public void quantityStatistics(FrequencyBand frequencyBand,
                              Map<Integer, Double> medUsage,
                              Map<Integer, Double> medUsageSuccessfullTransfers) {

        }

        /**
         * No-op, like quantityStatistics.
         */
        @Override
        public void quantityNeighborContentionStatistics(FrequencyBand frequencyBand,
                                                     Map<Integer, Double> medUsage,
                                                     Map<Integer, Double> medUsageSuccessfullTransfers) {
        }

        public JComponent getComponent() {
            return mainPanel;
        }

        /**
         * Called once from the constructor; it must set apReportPane before endStatistics can run.
         * The scroll pane lets the wide report table scroll.
         */
        public JComponent createCapacityReportPane() {
            this.apReportPane = new JPanel();
            return new JScrollPane(apReportPane);
        }

        /**
         * Registering the pane in statsPaneList is what makes endStatistics refresh its table; a
         * pane built without this method would keep an empty table.
         */
        private PieAndTableStatisticsPane createPieAndTableStatisticsPane(String title) {
            PieAndTableStatisticsPane p = new PieAndTableStatisticsPane(title);
            statsPaneList.add(p);
            return p;
        }

        public PieAndTableStatisticsPane createApplicationChartPane() {
            this.applicationDataset = createPieAndTableStatisticsPane("Medium usage analysis per Application type");
            return applicationDataset;
        }

        public JPanel createDeviceChartPane() {
            this.deviceDataset = createPieAndTableStatisticsPane("Medium usage analysis per Device Class");
            return deviceDataset;
        }

        public JPanel createMacFrameSubTypeChartPane() {
            this.macFrameSubTypeDataset = createPieAndTableStatisticsPane("Medium usage analysis per IEEE802.11 MAC frame subtype");
            return macFrameSubTypeDataset;
        }

        public JPanel createMacFrameTypeChartPane() {
            this.macFrameTypeDataset = createPieAndTableStatisticsPane("Medium usage analysis per IEEE802.11 MAC frame type");
            return macFrameTypeDataset;
        }

        public JPanel createTechnologyChartPane() {
            this.technologyDataset = createPieAndTableStatisticsPane("Medium usage analysis per WLAN technology");
            return technologyDataset;
        }

        public JPanel createMcsChartPane() {
            this.mcsDataset = createPieAndTableStatisticsPane("Medium usage analysis per Modulation and coding scheme");
            return mcsDataset;
        }

        public JPanel createAccessCategoryChartPane() {
            this.accessCategoryDataset = createPieAndTableStatisticsPane("Medium usage analysis per access category");
            return accessCategoryDataset;
        }

        public JPanel createBandwidthChartPane() {
            this.bandwidthDataset = createPieAndTableStatisticsPane("Medium usage analysis per channel bandwidth");
            return bandwidthDataset;
        }

        public JPanel createChannelChartPane() {
            this.channelDataset = createPieAndTableStatisticsPane("Medium usage analysis per channel");
            return channelDataset;
        }

        public JPanel createStreamCountChartPane() {
            this.streamCountDataset = createPieAndTableStatisticsPane("Medium usage analysis per number of spatial streams");
            return streamCountDataset;
        }

        /**
         * Rebuilds the application and access category charts from scratch. Management and
         * background applications are each pooled into a single slice, whatever their size. The
         * remaining applications get their own slice only if they reach 2% of the total.
         */
        @Override
        public void applicationStatistics(Optional<Integer> qid,
                                          FrequencyBand fb,
                                          Map<ApplicationType, Double> totalMediumUtilization,
                                          Map<ApplicationType, Double> totalSuccessfullMediumUtilization) {
            applicationDataset.clear();
            accessCategoryDataset.clear();
            double appMgmt = 0.;
            double appBg = 0.;
            double appOthers = 0.;
            double total = 0.;
            Map<IEEE80211eAccessCategory, DoubleCounter> acToCounter = new HashMap<>();
            // The first pass sums all usage, so that the 2% threshold is relative to the whole
            // band.
            for (Entry<ApplicationType, Double> entry : totalMediumUtilization.entrySet()) {
                total += entry.getValue();
            }
            // Applications below this share of the total are grouped as "Others"
            double minFrac = 0.02;
            for (Entry<ApplicationType, Double> entry : totalMediumUtilization.entrySet()) {
                ApplicationType at = entry.getKey();
                // The management check runs first, so an application that is both management and
                // background is counted as management.
                if (at.getApplicationProfile().is80211ManagementApplication()) {
                    appMgmt += entry.getValue();
                } else if (at.getApplicationProfile().isBackgroundApplication()) {
                    appBg += entry.getValue();
                } else {
                    // Example: with a total of 2.0 the threshold is 0.04, so an application using
                    // 0.03 goes into Others and one using 0.05 gets its own slice.
                    if (entry.getValue() < minFrac * total) {
                        appOthers += entry.getValue();
                    } else {
                        // Slices are keyed by profile name; two types with the same profile name
                        // replace each other, and the last one wins.
                        applicationDataset.setValue(entry.getKey().getApplicationProfile().getName(), entry.getValue());
                    }
                }
                // Every entry is counted toward its access category, including those pooled as
                // management, background or Others, so the AC chart covers the whole total.
                DoubleCounter counter = acToCounter.computeIfAbsent(at.getApplicationProfile().getAccessCategory(), ac -> new DoubleCounter());
                counter.update(entry.getValue());
            }
            // These three slices are always set, even when they are 0, so they also appear as rows
            // in the share table.
            applicationDataset.setValue("Others", appOthers);
            applicationDataset.setValue("802.11 management", appMgmt);
            applicationDataset.setValue("Other background", appBg);
            acToCounter.forEach((k, v) -> {
                accessCategoryDataset.setValue(k, v.getValue());
            });
        }

        /**
         * Unlike the other callbacks, a null or empty map returns before clear(), so the previous
         * device chart stays in place.
         */
        @Override
        public void deviceClassStatistics(Optional<Integer> qid,
                                          FrequencyBand fb,
                                          Map<DeviceClassType, Double> totalMediumUtilization,
                                          Map<DeviceClassType, Double> totalSuccessfullMediumUtilization) {
            if (totalMediumUtilization == null || totalMediumUtilization.isEmpty()) {
                return;
            }
            deviceDataset.clear();
            for (Entry<DeviceClassType, Double> entry : totalMediumUtilization.entrySet()) {
                DeviceClassType dt = entry.getKey();
                // An entry with a null class key is labelled "AccessPoint"; classes with equal
                // names replace each other, and the last value is kept.
                String name = "AccessPoint";
                if (dt != null) {
                    name = dt.getName();
                }
                deviceDataset.setValue(name, entry.getValue());
            }
        }

        /**
         * Each frame subtype gets its own slice, keyed by the subtype object. Its value is also
         * accumulated per frame type in a DoubleCounter, which feeds the coarser frame type chart.
         */
        @Override
        public void macPacketTypeStatistics(Optional<Integer> qid,
                                            FrequencyBand fb,
                                            Map<IEEE80211MacFrameTypeAndSubType, Double> totalMediumUtilization,
                                            Map<IEEE80211MacFrameTypeAndSubType, Double> totalSuccessfullMediumUtilization) {
            macFrameSubTypeDataset.clear();
            macFrameTypeDataset.clear();
            Map<MacFrameType, DoubleCounter> macFrameTypeToCounter = new HashMap<>();
            // Both charts are cleared first, so a subtype missing from this run leaves no stale
            // slice.
            for (Entry<IEEE80211MacFrameTypeAndSubType, Double> entry : totalMediumUtilization.entrySet()) {
                macFrameSubTypeDataset.setValue(entry.getKey(), entry.getValue());
                IEEE80211MacFrameTypeAndSubType stype = entry.getKey();
                MacFrameType macType = stype.getMacFrameType();
                DoubleCounter counter = macFrameTypeToCounter.computeIfAbsent(macType, t -> new DoubleCounter());
                counter.update(entry.getValue());
            }
            macFrameTypeToCounter.forEach((k, v) -> {
                macFrameTypeDataset.setValue(k, v.getValue());
            });
        }

        /**
         * Slices are keyed directly by the WlanBand value.
         */
        @Override
        public void technologyStatistics(Optional<Integer> qid,
                                         FrequencyBand fb,
                                         Map<WlanBand, Double> totalMediumUtilization,
                                         Map<WlanBand, Double> totalSuccessfullMediumUtilization) {
            technologyDataset.clear();
            for (Entry<WlanBand, Double> entry : totalMediumUtilization.entrySet()) {
                technologyDataset.setValue(entry.getKey(), entry.getValue());
            }
        }

        /**
         * The label is the scheme's short string; schemes that share a short string overwrite each
         * other.
         */
        @Override
        public void mcsStatistics(Optional<Integer> qid,
                                  FrequencyBand fb,
                                  Map<IEEE80211ModulationAndCodingScheme, Double> totalMediumUtilization,
                                  Map<IEEE80211ModulationAndCodingScheme, Double> totalSuccessfullMediumUtilization) {
            mcsDataset.clear();
            for (Entry<IEEE80211ModulationAndCodingScheme, Double> entry : totalMediumUtilization.entrySet()) {
                mcsDataset.setValue(entry.getKey().toShortString(), entry.getValue());
            }
        }

        /**
         * Bandwidth slices are labelled with the bandwidth's toString text.
         */
        @Override
        public void txBandwidthModeStatistics(Optional<Integer> qid,
                                              FrequencyBand fb,
                                              Map<ChannelBandwidth, Double> totalMediumUtilization,
                                              Map<ChannelBandwidth, Double> totalSuccessfullMediumUtilization) {
            bandwidthDataset.clear();
            for (Entry<ChannelBandwidth, Double> entry : totalMediumUtilization.entrySet()) {
                bandwidthDataset.setValue(entry.getKey().toString(), entry.getValue());
            }
        }

        @Override
        public void channelStatistics(Optional<Integer> qid,
                                      FrequencyBand fb,
                                      Map<Integer, Double> totalMediumUtilization,
                                      Map<Integer, Double> totalSuccessfullMediumUtilization) {
            channelDataset.clear();
            for (Entry<Integer, Double> entry : totalMediumUtilization.entrySet()) {
                // Concatenating with "" turns a key such as 36 into the label "36"; table rows are
                // still ordered by value, not by channel.
                channelDataset.setValue("" + entry.getKey(), entry.getValue());
            }
        }

        @Override
        public void streamCountStatistics(Optional<Integer> qid,
                                          FrequencyBand fb,
                                          Map<Integer, Double> totalMediumUtilization,
                                          Map<Integer, Double> totalSuccessfullMediumUtilization) {
            streamCountDataset.clear();
            for (Entry<Integer, Double> entry : totalMediumUtilization.entrySet()) {
                // The stream count becomes the label, so 2 streams shows as "2".
                streamCountDataset.setValue("" + entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Pie chart above a share table. valueMap mirrors the pie dataset because the table is built
     * from it, not from the chart.
     */
    static class PieAndTableStatisticsPane extends JPanel {

        private DefaultPieDataset dataset;
        /**
         * Keys are raw Comparable because different panes use strings, enums and other objects as
         * labels.
         */
        private Map<Comparable, Double> valueMap;
        private JLabel tablePanel;

        public PieAndTableStatisticsPane(String title) {
            this.valueMap = new HashMap<>();
            this.dataset = new DefaultPieDataset();
            JFreeChart chart = createChart(dataset, title);
            ChartPanel chartPanel = new ChartPanel(chart);
            this.tablePanel = new JLabel("");
            // The two-row, one-column grid gives the chart the top half and the table the bottom
            // half.
            setLayout(new GridLayout(2, 1));
            add(chartPanel);
            add(tablePanel);
        }

        private JFreeChart createChart(PieDataset dataset, String title) {
            // Turns the legend and tooltips on and URL generation off, in the argument order of
            // JFreeChart's createPieChart.
            JFreeChart chart = ChartFactory.createPieChart(title, dataset, true, true, false);
            PiePlot plot = (PiePlot) chart.getPlot();
            plot.setLabelFont(ESSFont.REGULAR.getFont(12));
            plot.setNoDataMessage("No data available");
            // Not forcing a circle lets the pie stretch to the shape of the panel.
            plot.setCircular(false);
            plot.setLabelGap(0.02);
            return chart;
        }

        /**
         * Clears both stores together, so a key absent from the next run leaves neither a slice
         * nor a row behind.
         */
        public void clear() {
            dataset.clear();
            valueMap.clear();
        }

        /**
         * Writing a key again replaces its earlier value in both the dataset and the map.
         */
        public void setValue(Comparable comparable, double d) {
            dataset.setValue(comparable, d);
            valueMap.put(comparable, d);
        }

        /**
         * Called from endStatistics. setValue alone changes the chart but not this table, so the
         * table shows the last run's values until this runs.
         */
        public void update() {
            HTMLTableBuilder builder = new HTMLTableBuilder(4);
            builder.startRow();
            builder.header("Type");
            builder.header("Share (%)");
            builder.endRow();
            DoubleCounter sum = new DoubleCounter();
            // The Share column divides by this counter: with a counter value of 4, an entry of 1
            // is shown as 25. If the counter is 0, double division gives NaN or infinity.
            valueMap.values().stream().forEach((v) -> {
                sum.update(v);
            });

            // Largest share first
            Comparator<Map.Entry<Comparable, Double>> comparator = (a, b) -> {
                // Negating the comparison sorts in descending order, so 0.6 comes before 0.2.
                return -Double.compare(a.getValue(), b.getValue());
            };
            valueMap.entrySet().stream().sorted(comparator).forEach((entry) -> {
                builder.startRow();
                builder.cell(entry.getKey().toString());
                builder.cell(100 * entry.getValue() / sum.getValue());
                builder.endRow();
            });
            // Wrapping the table in HTML tags makes the JLabel render it as a table rather than as
            // plain text.
            tablePanel.setText("<HTML>" + builder.build() + "</HTML>");
        }
    }
}
