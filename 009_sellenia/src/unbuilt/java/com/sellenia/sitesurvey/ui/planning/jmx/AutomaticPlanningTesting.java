/*
 * Lets an outside JMX client drive the site-survey application: it opens, creates and saves
 * projects, applies named planning parameters and capacity requirements, runs automatic and
 * channel planning, and exports map images and heatmap statistics. Most operations report failure
 * as false instead of throwing, and log when they start and finish. Each planning operation
 * registers a plan-deployed listener that releases a one-shot latch, starts planAndDeploy, and
 * then blocks the caller until the latch opens. The operations share state only through the
 * injected services; for example, configure writes into the planning controller's selections, and
 * createPlan then asks that same controller for its calculation model.
 */
package com.sellenia.sitesurvey.ui.planning.jmx;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.planning.api.util.DisableRadiosConfiguration;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.HeatmapProperties;
import com.sellenia.sitesurvey.heatmap.HeatmapReportingSystem;
import com.sellenia.sitesurvey.heatmap.HeatmapReportingSystem.ReportingAnalysisMode;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.TargetRadioSetType;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirement;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.sitesurvey.model.capacity.DeviceConfiguration;
import com.sellenia.sitesurvey.model.capacity.NullCapacityRequirement;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.template.reporting.DocxVisualization;
import com.sellenia.sitesurvey.ui.MapImageExportService;
import com.sellenia.sitesurvey.ui.planning.AutoPlannerCalculationModel;
import com.sellenia.sitesurvey.ui.planning.AutoPlanningController;
import com.sellenia.sitesurvey.ui.planning.PlannerCalculationModel;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningController;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.summary.VisualizationStatisticsData;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.NullRegulatoryDomain;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.support.CapacityRequirementService;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// JMX bean for driving planning, configuration and visualization exports from outside the application.
public class AutomaticPlanningTesting implements AutomaticPlanningTestingMBean {

    /**
     * Logs under a fixed logger name rather than the class's qualified name, so logging
     * configuration has to target that name.
     */
    private static final Logger logger = LoggerFactory.getLogger("AutomaticPlanningTesting");
    /**
     * Fixed line terminator for every line of the statistics XML, so the output is the same on
     * every platform.
     */
    private static final String EOL = "\n";

    private final ProjectService projectService;
    private final AutoPlanningController planningController;
    private final ChannelPlanningController channelPlanningController;
    private final RequirementsService requirementsService;
    private final CapacityRequirementService capacityRequirementService;
    private final MapImageExportService mapImageExportService;
    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;
    private final HeatmapSystem heatmapSystem;

    
    /**
     * Only stores the services that the operations use; registering with JMX is done separately by
     * addPlanningBean.
     */
    public AutomaticPlanningTesting(ProjectService projectService, AutoPlanningController planningController, ChannelPlanningController channelPlanningController,
            RequirementsService requirementsService, CapacityRequirementService capacityRequirementService,
            WlanAdapterService wlanAdapterService, MapImageExportService mapImageExportService,
            SiteSurveyDomain domain, ActiveMapSelection activeMapSelection, MeasurementSelectionModel measurementSelectionModel,
            HeatmapSystem heatmapSystem) {
        this.projectService = projectService;
        this.planningController = planningController;
        this.channelPlanningController = channelPlanningController;
        this.requirementsService = requirementsService;
        this.capacityRequirementService = capacityRequirementService;
        this.mapImageExportService = mapImageExportService;
        this.domain = domain;
        this.activeMapSelection = activeMapSelection;
        this.heatmapSystem = heatmapSystem;
    }

    @Override
    public boolean openProject(String projectPath) {
        logger.info("Open project:" + projectPath);
        boolean result;
        // Any exception from opening, such as a missing or unreadable file, is logged and turned
        // into false, so the JMX caller never sees the stack trace.
        try {
            projectService.openProjectFile(Optional.empty(), new File(projectPath));
            result = true;
        } catch (Exception e) {
            logger.error("Could not open project:" + projectPath, e);
            result = false;
        } finally {
            logger.info("Open project done");
        }
        return result;
        
    }
    
    @Override
    public boolean newProject() {
        logger.info("Create new project");
        // There is no catch here, so an exception from newProject reaches the JMX caller; when the
        // call completes normally the result is always true.
        try {
            projectService.newProject(Optional.empty());
            return true;
        } finally {
            logger.info("Create new project done");
        }
    }
    
    @Override
    public boolean configure(Properties properties) {
        // Applies the entries in the map's iteration order and stops at the first key that fails
        // or is not recognised; entries applied before that point stay applied. Properties is a
        // Hashtable, so that order is not the order in which keys were added. Each value is cast
        // to String, so a non-string value ends the call with a ClassCastException rather than
        // false.
        try {
            logger.info("configure:" + properties);
            for (Entry<Object, Object> entry : properties.entrySet()) {
                if ("paramNameAPType".equals(entry.getKey())) {
                    if (!configureAPType((String)entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                }
                else if ("paramNameRequirement".equals(entry.getKey())) {
                    if (!configureRequirement((String)entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                }
                else if ("paramNameAPHeight".equals(entry.getKey())) {
                    if (!configureAPHeight((String)entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                }
                else if ("paramNameTxPower".equals(entry.getKey())) {
                    if (!configureTx2GHzPower((String)entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                    if (!configureTx5GHzPower((String)entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                }
                else if ("paramNameTx2GHzPower".equals(entry.getKey())) {
                    if (!configureTx2GHzPower((String)entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                }
                else if ("paramNameTx5GHzPower".equals(entry.getKey())) {
                    if (!configureTx5GHzPower((String)entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                }
                else if ("paramNameBandwidth5G".equals(entry.getKey())) {
                    if (!configureBandwidthOn5G((String)entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                }
                else if ("paramNameRegulatoryDomain".equals(entry.getKey())) {
                    if (!configureRegulatoryDomain((String)entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                }
                else if ("paramNameChannels2G".equals(entry.getKey())) {
                    if (!configureChannels2G((String)entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                }
                else if ("paramNameChannels5G".equals(entry.getKey())) {
                    if (!configureChannels5G((String)entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                }
                else {
                    logger.error("Unknown configuration parameter name:" + entry.getKey() + " value:" + entry.getValue());
                    return false;
                }
            }
            return true;
        } finally {
            logger.info("configure done");
        }
    }

    /**
     * Selects the first requirement whose display name matches exactly, including case; if none
     * matches, the current selection is left unchanged and the result is false.
     */
    private boolean configureRequirement(String requirementName) {
        try {
            logger.info("configureRequirement requirementName:" + requirementName);
            for (Requirement requirement : requirementsService.getRequirementSelection().getOptions()) {
                if (requirement.getName().getDisplayName().equals(requirementName)) {
                    logger.info("Selected requirement:" + requirementName);
                    requirementsService.getRequirementSelection().select(requirement);
                    return true;
                }
            }
            return false;
        } finally {
            logger.info("configureRequirement");
        }
    }

    /**
     * Matches when the given text contains both the type's model and its vendor name as
     * substrings, and the first option in option order wins. If one vendor offers models "A1" and
     * "A10", the input "vendor A10" also contains "A1", so whichever of the two is listed first is
     * selected.
     */
    private boolean configureAPType(String typeName) {
        try {
            logger.info("configureAPType typeName:" + typeName);
            for (AccessPointType type : planningController.getAccessPointTypeSelection().getOptions()) {
                if ((typeName.contains(type.getModel())) && (typeName.contains(type.getVendorName()))) {
                    logger.info("selecting AP type:" + typeName);
                    planningController.getAccessPointTypeSelection().select(type);
                    return true;
                }
            }
            return false;
        } finally {
            logger.info("configureAPType done");
        }
    }

    /**
     * The string is read as milliwatts, so "20" sets 20 mW on the 2.4 GHz band. Only a malformed
     * number is turned into false; any other exception propagates out of configure.
     */
    private boolean configureTx2GHzPower(String power) {
        try {
            logger.info("configureTx2GHzPower Setting power to " + power);
            planningController.getTransmitPowerValueMap().get(FrequencyBand.TWO).setValue(Power.milliWatts(Double.parseDouble(power)));
            return true;
        } catch (NumberFormatException e) {
            logger.error("TxPower invalid format:" + power, e);
            return false;
        } finally {
            logger.info("configureTx2GHzPower done");
        }
    }
    
    /**
     * Same as the 2.4 GHz setter but writes the 5 GHz entry of the transmit power map, again in
     * milliwatts.
     */
    private boolean configureTx5GHzPower(String power) {
        try {
            logger.info("configureTx5GHzPower Setting power to " + power);
            planningController.getTransmitPowerValueMap().get(FrequencyBand.FIVE).setValue(Power.milliWatts(Double.parseDouble(power)));
            return true;
        } catch (NumberFormatException e) {
            logger.error("TxPower invalid format:" + power, e);
            return false;
        } finally {
            logger.info("configureTx5GHzPower done");
        }
    }

    /**
     * The value is read as metres, so "2.5" sets an antenna height of 2.5 m; malformed text
     * returns false.
     */
    private boolean configureAPHeight(String height) {
        try {
            logger.info("configureAPHeight setting height to " + height);
            planningController.getAntennaHeight().setValue(Length.metres(Double.parseDouble(height)));
            return true; 
        } catch (NumberFormatException e) {
            logger.error("AP height invalid format:" + height, e);
            return false;
        } finally {
            logger.info("configureAPHeight done");
        }
    }

    /**
     * fromBandwidthName returns an Optional and get() is called on it directly, so an unrecognised
     * name throws NoSuchElementException, which this method does not catch.
     */
    private boolean configureBandwidthOn5G(String bandwidthName) {
        try {
            logger.info("configureBandwidthOn5G Setting bandwidth to " + bandwidthName);
            planningController.getChannelBandwidthSelection(FrequencyBand.FIVE).select(ChannelBandwidth.fromBandwidthName(bandwidthName).get());
            return true;
        } finally {
            logger.info("configureBandwidthOn5G done");
        }
    }

    /**
     * An unknown code is detected by comparing the lookup result with the null-object domain. In
     * that case nothing is selected and the result is false. The local variable hides the domain
     * field inside this method.
     */
    private boolean configureRegulatoryDomain(String code) {
        try {
            logger.info("configureRegulatoryDomain Setting RegulatoryDomain to " + code);
            RegulatoryDomain domain = RegulatoryDomain.findByCode(code);
            if (NullRegulatoryDomain.INSTANCE.equals(domain)) {
                return false;
            }
            planningController.getRegulatoryDomainSelection().select(domain);
            return true;
        } finally {
            logger.info("configureRegulatoryDomain done");
        }
    }

    /**
     * The channel string is parsed before the current selection is touched, so a parse exception
     * leaves the selected channels unchanged. After that, every 2.4 GHz channel is removed in
     * place through the iterator and the parsed set is added, while 5 GHz selections are kept.
     */
    private boolean configureChannels2G(String channels) {
        try {
            logger.info("configureChannels2G Setting channels 2G to " + channels);
            ChannelSet channelSet = ChannelSet.fromString(channels);
            Iterator<Channel> iter = planningController.getSelectedChannels().iterator();
            while (iter.hasNext()) {
                Channel next = iter.next();
                if (FrequencyBand.TWO.equals(next.getFrequencyBand())) {
                    iter.remove();
                }
            }
            planningController.getSelectedChannels().addAll(channelSet.channels());
            return true;
        } finally {
            logger.info("configureChannels2G done");
        }
    }

    /**
     * Takes a comma-separated list of FrequencyBlock constant names. Tokens are not trimmed, so
     * "A, B" yields " B", and valueOf rejects it with IllegalArgumentException. By then the 5 GHz
     * channels have already been removed and earlier blocks added, so the selection is left partly
     * updated.
     */
    private boolean configureChannels5G(String blocks) {
        try {
            logger.info("configureChannels5G Setting channels 5G to " + blocks);
            // An empty string produces no tokens, which leaves no 5 GHz channel selected while
            // still returning true.
            StringTokenizer tokenizer = new StringTokenizer(blocks, ",");
            Iterator<Channel> iter = planningController.getSelectedChannels().iterator();
            while (iter.hasNext()) {
                Channel next = iter.next();
                if (FrequencyBand.FIVE.equals(next.getFrequencyBand())) {
                    iter.remove();
                }
            }
            // Each block contributes every channel of its named channel set; adding a channel
            // twice through overlapping blocks is handled by whatever collection
            // getSelectedChannels returns.
            while (tokenizer.hasMoreTokens()) {
                FrequencyBlock next = FrequencyBlock.valueOf(tokenizer.nextToken());
                logger.info("Adding frequency block" + next.name());
                next.getNamedChannelSet().channels.channels().forEach(
                        ch -> planningController.getSelectedChannels().add(ch));
            }
            return true;
        } finally {
            logger.info("configureChannels5G done");
        }
    }


    /**
     * First selects the null requirement, then builds one configuration per entry whose key names
     * a known device class; unknown names are skipped. With {A=10, B=5}, where only A is a device
     * class, the result holds 10 devices of class A. If no key matches, the null requirement stays
     * selected and the result is false.
     */
    @Override
    public boolean setCapacityRequirements(Map<String, Integer> deviceCountMap) {
        try {
            logger.info("setCapacityRequirements Configuring capacity requirement deviceCountMap:" + deviceCountMap);
            capacityRequirementService.getCapacityRequirementSelection().select(NullCapacityRequirement.INSTANCE);
            List<DeviceConfiguration> configs = new ArrayList<>();
            for (Entry<String, Integer> entry : deviceCountMap.entrySet()) {
                logger.info("DeviceClass:" + entry.getKey() + " instanceCount:" + entry.getValue());
                DeviceClass dc = findDeviceClass(entry.getKey());
                if (dc != null) {
                    configs.add(new DeviceConfiguration(entry.getValue(), dc));
                }
            }
            if (configs.isEmpty()) {
                logger.error("Failed configuring capacity requirement");
                return false;
            }
            // The stored requirements are replaced with this single new one, which is then
            // selected, and capacity inclusion is switched on so the planner takes it into
            // account.
            CapacityRequirement req = new CapacityRequirement(configs.toArray(new DeviceConfiguration[0]));
            capacityRequirementService.getCapacityRequirements().clear();
            capacityRequirementService.getCapacityRequirements().add(req);
            capacityRequirementService.getCapacityRequirementSelection().select(req);
            planningController.getCapacityRequirementIncludedValue().setValue(true);
            return true;
        } finally {
            logger.info("setCapacityRequirements done");
        }
    }
    
    /**
     * Only flips the inclusion flag; the selected capacity requirement stays as it is.
     */
    @Override
    public boolean setIncludeCapacityRequirements(boolean included) {
        try {
            logger.info("setIncludeCapacityRequirements state:" + included);
            planningController.getCapacityRequirementIncludedValue().setValue(included);
            return true;
        } finally {
            logger.info("setIncludeCapacityRequirements done");
        }
    }

    /**
     * Returns the first device class whose name matches exactly, including case, or null when the
     * repository finds none.
     */
    private DeviceClass findDeviceClass(final String name) {
        Iterator<DeviceClass> iter = capacityRequirementService.getDeviceClassRepository().findAll(new Specification<DeviceClass>() {

            @Override
            public boolean matches(DeviceClass dc) {
                return dc.getName().equals(name);
            }
        });
        if (iter.hasNext()) {
            return iter.next();
        }
        return null;
    }

    /**
     * Planning feasibility is checked before a listener is added, so a refused request registers
     * nothing. The listener is added before planAndDeploy so that a deployment that finishes
     * immediately still releases the latch.
     */
    @Override
    public boolean createPlan() {
        try {
            logger.info("createPlan");
            final CountDownLatch latch = new CountDownLatch(1);
            if (!planningController.isPlanningPossible()) {
                logger.error("Could not create plan");
                return false;
            }
            planningController.addPlanDeployedUpdateListener(new UpdateListener() {
                
                @Override
                public void stateUpdated() {
                    latch.countDown();
                }
            });
            // An exception from starting the plan returns false right away; without this the
            // caller would wait on a latch that nothing releases.
            try {
                AutoPlannerCalculationModel calculationModel = planningController.getAutoPlannerCalculationModel();
                planningController.planAndDeploy(calculationModel);
            } catch (Exception e) {
                logger.error("Exception during planning", e);
                return false;
            }
            // Waits with no time limit until the controller reports the plan deployed; an
            // interrupt ends the wait and the result is false.
            latch.await();
            return true;
        } catch (InterruptedException e) {
            return false;
        } finally {
            logger.info("createPlan done");
        }
    }

    /**
     * createNewFile only makes sure the file exists; it returns false for a file that already
     * exists, and that result is ignored. An IOException, such as a missing parent directory, is
     * logged and gives false.
     */
    @Override
    public boolean saveProject(String projectPath) {
        try {
            logger.info("saveProject Saving project:" + projectPath);
            File file = new File(projectPath);
            file.createNewFile();
            boolean ok = projectService.saveProject(file);
            if (!ok) {
                logger.error("Could not save file:" + projectPath);
            }
            return ok;
        } catch (IOException e) {
            logger.error("Could not save file:" + projectPath, e);
            return false;
        } finally {
            logger.info("saveProject done");
        }
    }

    /**
     * Acts only on simulated radios. Power is given here in dBm, unlike the milliwatt values used
     * by configure, and each radio's band is taken from its current channel. Disabled simulated
     * radios are switched back on. The result is always true.
     */
    public boolean resetRadios(double twoGhzPower, double fiveGhzPower) {
        domain.getAccessPointRepository().accessPoints().forEach(
                ap -> ap.getWifiRadios().stream().forEach(radio -> {
                    if (radio.isSimulated()) {
                        if (FrequencyBand.TWO.equals(radio.getChannel().getFrequencyBand())) {
                            ((SimulatedWifiRadio)radio).setTransmitPower(Power.dBm(twoGhzPower));
                        }
                        if (FrequencyBand.FIVE.equals(radio.getChannel().getFrequencyBand())) {
                            ((SimulatedWifiRadio)radio).setTransmitPower(Power.dBm(fiveGhzPower));
                        }
                        if (!radio.isRadioEnabled()) {
                            ((SimulatedWifiRadio)radio).setRadioEnabled(true);
                        }
                    }
                }));
        return true;
    }
    
    /**
     * Runs channel planning over all known 2.4 GHz channels with 5 GHz fixed at 20 MHz, in ALL
     * mode for my APs. The sixth constructor argument is true here, where createChannelPlan20Hz
     * passes false. The call blocks until the channel planner reports deployment.
     */
    public boolean disableRadios() {
        try {
            logger.info("disableRadios");
            final CountDownLatch latch = new CountDownLatch(1);
            // The listener is registered before planning starts, so a deployment that completes at
            // once still opens the latch.
            channelPlanningController.addPlanDeployedUpdateListener(new UpdateListener() {
                
                @Override
                public void stateUpdated() {
                    latch.countDown();
                }
            });
            try {
                PlannerCalculationModel calculationModel = new PlannerCalculationModel(
                        new HashSet<>(Channel.KNOWN_2_4GHZ_CHANNELS), 
                        ImmutableMap.of(FrequencyBand.FIVE, ChannelBandwidth.BW_20),
                        ChannelPlanningMode.ALL, 
                        ChannelPlanningRadiosIncludedMode.MY_APS,
                        false, true, DisableRadiosConfiguration.getLegacyConfig());
                channelPlanningController.planAndDeploy(calculationModel);
            } catch (Exception e) {
                logger.error("Exception during planning", e);
                return false;
            }
            latch.await();
            return true;
        } catch (InterruptedException e) {
            return false;
        } finally {
            logger.info("disableRadios done");
        }        
    }
    
    /**
     * Builds the candidate channels from a 2.4 GHz channel-set string and comma-separated 5 GHz
     * block names, then plans with 5 GHz fixed at 20 MHz. The call blocks until deployment
     * finishes or planning throws.
     */
    @Override
    public boolean createChannelPlan20Hz(String channelSet24GHz, String frequencyBlock5GHz) {
        try {
            logger.info("createChannelPlan20Hz channelSet24GHz:" + channelSet24GHz +
                    " frequencyBlock5GHz:" + frequencyBlock5GHz);
            final CountDownLatch latch = new CountDownLatch(1);
            channelPlanningController.addPlanDeployedUpdateListener(new UpdateListener() {
                
                @Override
                public void stateUpdated() {
                    latch.countDown();
                }
            });
            try {
                // The helper takes the 5 GHz blocks first and the 2.4 GHz string second, the
                // reverse of this method's parameters. An unknown block name throws inside this
                // try and so gives false.
                PlannerCalculationModel calculationModel = new PlannerCalculationModel(
                        channelPlannerConfigureChannels(frequencyBlock5GHz, channelSet24GHz), 
                        ImmutableMap.of(FrequencyBand.FIVE, ChannelBandwidth.BW_20),
                        ChannelPlanningMode.ALL, 
                        ChannelPlanningRadiosIncludedMode.MY_APS,
                        false, false, DisableRadiosConfiguration.getLegacyConfig());
                channelPlanningController.planAndDeploy(calculationModel);
            } catch (Exception e) {
                logger.error("Exception during planning", e);
                return false;
            }
            latch.await();
            return true;
        } catch (InterruptedException e) {
            return false;
        } finally {
            logger.info("createChannelPlan20Hz done");
        }
    }


    /**
     * Returns a new set made of every channel in the named 5 GHz blocks plus the parsed 2.4 GHz
     * channels. As a side effect it clears the automatic planning controller's selected channels,
     * even though the result goes to the channel planner.
     */
    private Set<Channel> channelPlannerConfigureChannels(String blocks, String twoPointFourchannelSetStr) {
        try {
            logger.info("configureChannels, blocks " + blocks + ", twoPointFourchannelSetStr: " + twoPointFourchannelSetStr);
            StringTokenizer tokenizer = new StringTokenizer(blocks, ",");
            // The clear happens before any token is parsed, so the selected channels end up empty
            // even when a block name is rejected.
            planningController.getSelectedChannels().clear();
            Set<Channel> result = new HashSet<>();
            while (tokenizer.hasMoreTokens()) {
                FrequencyBlock next = FrequencyBlock.valueOf(tokenizer.nextToken());
                logger.info("Adding frequency block" + next.name());
                next.getNamedChannelSet().channels.channels().forEach(
                        ch -> result.add(ch));
            }
            result.addAll(ChannelSet.fromString(twoPointFourchannelSetStr).channels());
            return result;
        } finally {
            logger.info("configureChannels done");
        }
    }
    
    /**
     * The file is built from the directory and the file name, and it is always written as PNG
     * whatever extension the name carries.
     */
    @Override
    public boolean exportImage(String fileName, String directory) {
        final File file = new File(directory, fileName);
        try {
            logger.info("exportImage Exporing image to " + file.getAbsolutePath());
            try {
                mapImageExportService.export(file, "png");
                return true;
            } catch (Exception e) {
                logger.error("Could not export to file:" + file.getAbsolutePath(), e);
                return false;
            }
        } finally {
            logger.info("exportImage done");
        }
    }
    
    /**
     * Selects the first map whose name matches ignoring case. An exception from the lookup or the
     * selection is logged, and both that case and no match give false.
     */
    @Override
    public boolean setActiveMap(final String mapName) {
        logger.info("setActiveMap Setting map to " + mapName);
        try {
            Iterator<com.sellenia.survey.model.map.Map> iter = domain.getMapRepository().findAll(new Specification<com.sellenia.survey.model.map.Map>() {
    
                @Override
                public boolean matches(com.sellenia.survey.model.map.Map map) {
                    return map.getName().equalsIgnoreCase(mapName);
                }});
            if (iter.hasNext()) {
                activeMapSelection.select(iter.next());
                return true;
            }
            logger.error("Could not set map to:" + mapName);
        } catch (Exception e) {
            logger.error("Could not set map to:" + mapName, e);
        } finally {
            logger.info("setActiveMap done");
        }
        return false;
    }
    
    /**
     * Names are collected into a set, so two maps with the same name show up as one entry.
     */
    @Override
    public Set<String> getMaps() {
        logger.info("getMaps");
        return domain.getMapRepository().listAll().stream().map(map -> map.getName()).collect(Collectors.toSet());
    }

    /**
     * Compares map names case-sensitively, unlike setActiveMap, so a name that setActiveMap
     * accepts can still return no areas here.
     */
    @Override
    public Set<UUID> getAreaIdsForMap(String mapName) {
        return domain.getCapacityRelatedAreaRepository().allUserDefinedAreas().filter(
                area -> area.getMap().getName().equals(mapName)).map(area -> area.getId().toUuid()).collect(Collectors.toSet());
    }

    /**
     * Uses the area's own "signal_strength" criterion when the area exists and has one. Otherwise
     * it falls back to the criterion of the globally active requirement, and returns NaN when
     * neither has such a criterion. An unknown UUID therefore gets the global value rather than an
     * error.
     */
    @Override
    public double getRssiRequirementForArea(UUID uuid) {
        Optional<UserDefinedArea> opt = domain.getCapacityRelatedAreaRepository().allUserDefinedAreas().filter(
                area -> area.getId().toUuid().equals(uuid)).findFirst();
        
        if (opt.isPresent()) {
            for (RequirementCriterion criteria : opt.get().getRequirement().listCriteria()) {
                if (criteria.getType().equals("signal_strength")) {
                    return criteria.getCriterionSpecification().valueAsDouble();
                }
            }
        }
        for (RequirementCriterion criteria : domain.getRequirementsRepository().getRequirementSelection().getActiveRequirement().listCriteria()) {
            if (criteria.getType().equals("signal_strength")) {
                return criteria.getCriterionSpecification().valueAsDouble();
            }
        }
        return Double.NaN;
    }
    
    /**
     * Maps older visualization names to current heatmap type names; checkVisualizationName
     * consults it only after the direct and tag-name lookups fail.
     */
    private Map<String, String> oldNameToNewMap = ImmutableMap.
            <String, String> builder().
            put("Channel Overlap", ChannelOverlapHeatmapType.NAME).
            put("Interference / Noise", InterferenceHeatmapType.NAME).
            build();
    
    /**
     * Resolves a requested name in stages, each applied only if the previous name is still unknown
     * to the reporting system. First a legacy medium-usage name is rewritten, then the DOCX tag
     * map is tried, then the old-name map. For example, "Channel Overlap" is found by none of the
     * first steps and becomes ChannelOverlapHeatmapType.NAME. Returns null when no stage produces
     * a known type.
     */
    private String checkVisualizationName(String visualizationName, 
            HeatmapReportingSystem reportingSystem, ReportingAnalysisMode analysisMode) {
        String heatmapName = visualizationName;
        if ("Medium usage(max)".equalsIgnoreCase(heatmapName)) {
            // Maps the legacy name to the production heatmap name.
            heatmapName = UniformApplMediumUsageHeatmapType.PRODUCTION_NAME;
        }
        if (reportingSystem.findHeatmapTypeByName(analysisMode, heatmapName) == null) {
            if (DocxVisualization.TAG_NAME_BY_HEATMAP_NAME.containsKey(heatmapName)) {
                heatmapName = DocxVisualization.TAG_NAME_BY_HEATMAP_NAME.get(heatmapName);
            }
        }
        if (reportingSystem.findHeatmapTypeByName(analysisMode, heatmapName) == null) {
            if (oldNameToNewMap.containsKey(heatmapName)) {
                heatmapName = oldNameToNewMap.get(heatmapName);
            }
        }
        if (reportingSystem.findHeatmapTypeByName(analysisMode, heatmapName) == null) {
            logger.warn("Could not find heatmap with " + visualizationName);
            return null;
        } else {
            if (!heatmapName.equals(visualizationName)) {
                logger.info("Changed heatmap name to " + heatmapName);
            }
        }
        return heatmapName;
    }
    
    /**
     * Starts reporting, resolves the heatmap type, fills its properties from the radio selection
     * and the remaining params, and renders the heatmap for the active map asynchronously. The
     * callback writes a PNG and an XML statistics file and then ends reporting. The caller waits
     * up to ten minutes for it.
     */
    @Override
    public boolean exportVisualizationAndStatistics(String analysisModeName, String name, 
            Map<String, String> params, String targetFolder, final String visualizationFileName, final String statisticsFileName) {
        final HeatmapReportingSystem reportingSystem = heatmapSystem.getReportingSystem();
        logger.info("exportVisualizationAndStatistics analysisMode:" + analysisModeName + " name:" + name + " params:" + params + 
                " targetForlder:" + targetFolder + " visualizationFileName:" + visualizationFileName + " statisticsFileName:" + statisticsFileName);
        ReportingAnalysisMode analysisMode = ReportingAnalysisMode.SITE_SURVEY;
        // startReporting must be matched by endReporting on every path: an unresolved name ends it
        // here, the callback ends it after writing, and the finally below covers early exits.
        reportingSystem.startReporting(analysisMode);
        String heatmapName = checkVisualizationName(name, reportingSystem, analysisMode);
        if (heatmapName == null) {
            reportingSystem.endReporting();
            return false;
        }
        // Stays true until the callback has released the latch, so the finally ends reporting only
        // when the method leaves early through an exception, the timeout or an interrupt.
        boolean didStart = true;
        try {
            HeatmapType type = reportingSystem.findHeatmapTypeByName(analysisMode, heatmapName);
            final HeatmapProperties properties = reportingSystem.createProperties(type);
            Set<Radio> radios = selectRadiosForVisualization(params);                    
            // Target radios come from the apSelection and quickBandSelection filters; a params
            // entry with the same property name, applied in the loop below, would overwrite this
            // value.
            properties.set(ApplicationVisualizationVariables.TARGET_RADIOS.getName(), 
                    TargetRadioSetType.TargetRadioSetTypeValue.createRadioSet(radios));
            // The two selection keys are removed from the caller's map so they are not passed on
            // as heatmap properties; this mutates the argument, and an unmodifiable map would
            // throw here.
            params.remove("apSelection");
            params.remove("quickBandSelection");
            for (Entry<String, String> entry : params.entrySet()) {
                // Each remaining parameter is set as a heatmap property under its own name, with
                // its string value unchanged.
                properties.set(entry.getKey(), entry.getValue());
            }
            final Heatmap heatmap = reportingSystem.getHeatmap(type, activeMapSelection.getSelectedObject(), properties);
            final CountDownLatch latch = new CountDownLatch(1);
            logger.info("Calling createImage for heatmap " + type.getName());
            // The consumer receives the rendered image. Its outer finally ends reporting and
            // releases the latch even if writing throws a runtime exception, so the waiting caller
            // is not held for the full timeout.
            mapImageExportService.createImage(heatmap, activeMapSelection.getSelectedObject(), new Consumer<BufferedImage>() {

                @Override
                public void accept(BufferedImage image) {
                    try {
                        if (heatmap.isEmpty()) {
                            logger.warn("Heatmap is empty");
                        }
                        File file = new File(targetFolder, visualizationFileName);
                        logger.info("Exporting visualization image to " + file.getAbsolutePath());
                        File statisticsFile = new File(targetFolder, statisticsFileName);
                        logger.info("Exporting visualization statistics to " + statisticsFile.getAbsolutePath());
                        try {
                            // ImageIO.write returns false when no PNG writer accepts the image;
                            // this and an IOException are logged, and the statistics file is still
                            // written afterwards.
                            if (!ImageIO.write(image, "png", file)) {
                                logger.error("Failed exporting visualization");
                            }
                        } catch (IOException e) {
                            logger.error("Failed exporting visualization", e);
                        }
                        FileWriter writer = null;
                        
                        try {
                            writer = new FileWriter(statisticsFile);
                            writer.write(buildStatisticsXML(heatmap.getVisualizationStatisticsData()));
                        } catch (IOException e) {
                            logger.error("Failed to save statistics to file:" + statisticsFile.getAbsolutePath(), e);
                        } finally {
                            // The writer is closed separately so that a statistics write failure
                            // still releases the file; an exception on close is ignored.
                            try {
                                if (writer != null) {
                                    writer.close();
                                }
                            } catch (IOException e2) { }
                        }
                    } finally {
                        reportingSystem.endReporting();
                        logger.info("exportVisualizationAndStatistics done");
                        latch.countDown();
                    }
                }
            });
            try {
                // Waits at most ten minutes; on timeout the result is false and the finally ends
                // reporting.
                if (!latch.await(10, TimeUnit.MINUTES)) {
                    logger.error("Timed out while rendering image");
                    return false;
                }
            } catch (InterruptedException e) {
                logger.error("Interrupted while rendering image", e);
                return false;
            }
            didStart = false;
            return true;
        } finally {
            if (didStart) {
                reportingSystem.endReporting();
            }            
        }
    }
    
    
    /**
     * Combines two filters with AND, and each one matches every radio unless its parameter has a
     * recognised value. "myaps" keeps radios of visible own access points, and "notmy" keeps all
     * other radios, including those of hidden own access points. "2.4ghz" and "5ghz" restrict the
     * band. So apSelection=myaps with quickBandSelection=5ghz yields the 5 GHz radios of visible
     * own APs.
     */
    private Set<Radio> selectRadiosForVisualization(Map<String, String> params) {
        Specification<Radio> spec1 = FixedBooleanSpecification.alwaysMatch();
        if (params.containsKey("apSelection")) {
            String apSelection = params.get("apSelection");
            logger.info("Selected radios using " + apSelection);
            // The list of own radios is computed once and captured by both specifications;
            // contains on a list is a linear scan for each radio tested.
            final List<Radio> myAps = domain.getAccessPointRepository().
                    accessPoints().
                        filter(ap -> (ap.isMyAccessPoint() && !ap.isHiddenAccessPoint())).
                        flatMap(ap -> ap.radios()).
                        collect(Collectors.toList());
            if ("myaps".equals(apSelection)) {
                spec1 = new Specification<Radio>() {

                    @Override
                    public boolean matches(Radio radio) {
                        return myAps.contains(radio);
                    }
                };
            } else if ("notmy".equals(apSelection)) {
                spec1 = new Specification<Radio>() {

                    @Override
                    public boolean matches(Radio radio) {
                        return !myAps.contains(radio);
                    }
                };
            }
        }
        // Any quickBandSelection value other than the two recognised strings, including different
        // case, leaves this filter matching all radios.
        Specification<Radio> spec2 = FixedBooleanSpecification.alwaysMatch();
        if (params.containsKey("quickBandSelection")) {
            String quickBandSelection = params.get("quickBandSelection");
            logger.info("Selected quickband using " + quickBandSelection);
            if ("2.4ghz".equals(quickBandSelection)) {
                spec2 = new Specification<Radio>() {

                    @Override
                    public boolean matches(Radio radio) {
                        return FrequencyBand.TWO.equals(radio.getFrequencyBand());
                    }
                };
            } else if ("5ghz".equals(quickBandSelection)) {
                spec2 = new Specification<Radio>() {

                    @Override
                    public boolean matches(Radio radio) {
                        return FrequencyBand.FIVE.equals(radio.getFrequencyBand());
                    }
                };                
            }
        }
        return Sets.newHashSet(domain.getAccessPointRepository().findAllRadios(AndSpecification.both(spec1, spec2)));
    }

    /**
     * Produces a root statistics element holding the map-wide ranges, followed by one area element
     * per area ID carrying that area's ranges. For a map with two areas, that gives the map ranges
     * followed by two area elements.
     */
    private String buildStatisticsXML(VisualizationStatisticsDataProvider provider) {
        VisualizationStatisticsData mapData = provider.getMapStatistics();
        StringBuilder builder = new StringBuilder();
        builder.append("<statistics>" + EOL);
        buildStatisticsXML(mapData, builder);
        for (UUID id : provider.getAreaIDs()) {
            VisualizationStatisticsData areaData = provider.getAreaStatistics(id);
            builder.append("<area id='" + id + "'>" + EOL);
            buildStatisticsXML(areaData, builder);
            builder.append("</area>" + EOL);
        }
        builder.append("</statistics>" + EOL);
        return builder.toString();
    }

    /**
     * Writes one range element per range, with its bounds and inclusiveness as attributes. Each
     * range element holds a single value element with four shares: by area and by slot count, each
     * measured against the whole map topology and against only the slots that have values.
     */
    private void buildStatisticsXML(VisualizationStatisticsData data,
            StringBuilder builder) {
        for (Range range : data.getRanges()) {
            builder.append("<range lower='");
            builder.append(range.getLowerBound());
            builder.append("' lowerInclusive='");
            builder.append(range.isLowerBoundInclusive());
            builder.append("' upper='");
            builder.append(range.getUpperBound());
            builder.append("' upperInclusive='");
            builder.append(range.isUpperBoundInclusive());
            builder.append("'>" + EOL);
            builder.append("<value");
            builder.append(" areaShareOfRangeWithinMapTopology='");
            builder.append(data.getAreaShareOfRangeWithinMapTopology(range));
            builder.append("'");    
            builder.append(" areaShareOfRangeWithinSlotsHavingValues='");
            builder.append(data.getAreaShareOfRangeWithinSlotsHavingAnyValue(range));
            builder.append("'");    
            builder.append(" slotCountShareOfRangeWithinMapTopology='");
            builder.append(data.getSlotCountShareOfRangeWithinMapTopology(range));
            builder.append("'");
            builder.append(" slotCountShareOfRangeWithinSlotsHavingValues='");
            builder.append(data.getSlotCountShareOfRangeWithinSlotsHavingValues(range));
            builder.append("'");
            builder.append("/>" + EOL);
            builder.append("</range>" + EOL);
        }
    }
    
    /**
     * Registers a new instance with the platform MBean server under a fixed ObjectName. Any
     * failure, including a second registration under the same name, is logged rather than thrown,
     * so application start-up continues without the bean.
     */
    public static void addPlanningBean(SiteSurveyApplication application) {
        try {
            ManagementFactory.getPlatformMBeanServer().registerMBean(
                    new AutomaticPlanningTesting(
                    		application.getProjectService(),
                    		application.getPlanningController(),
                    		application.getChannelPlanningController(),
                    		application.getRequirementsService(), 
                    		application.getCapacityRequirementService(),
                    		application.getWlanAdapterService(),
                    		application.getImageExportService(),
                    		application.getDomain(),
                    		application.getActiveMapSelection(),
                    		application.getMeasurementSelectionModel(),
                    		application.getHeatmapSystem()), new ObjectName("SiteSurvey:name=AutomaticPlanningTestingMBean"));
        } catch (Exception e) {
            logger.error("Could not instantiate AutomaticPlanningTesting bean", e);
        }
    }

    /**
     * A null map name counts radios on every map; otherwise names are compared ignoring case. The
     * band is read from each radio's band channel. When includeDisabled is false, only enabled
     * radios are counted. The long count is cast to int.
     */
    @Override
    public int countRadios(FrequencyBand band, String mapName, boolean includeDisabled) {
        Predicate<Radio> mapFilter = (mapName == null) ? radio -> true : radio -> (radio.getPosition().getMap().getName().equalsIgnoreCase(mapName));
        if (includeDisabled) {
            return (int)domain.getAccessPointRepository().wifiRadios().filter(mapFilter).filter(
                    radio -> (band.equals(radio.getBandChannel().getChannel().getFrequencyBand()))).count();
        } else {        
            return (int)domain.getAccessPointRepository().wifiRadios().
                    filter(mapFilter).
                    filter((WifiRadio radio) -> (radio.isRadioEnabled())).
                    filter(radio -> (band.equals(radio.getBandChannel().getChannel().getFrequencyBand()))).count();
        }
    }
}
