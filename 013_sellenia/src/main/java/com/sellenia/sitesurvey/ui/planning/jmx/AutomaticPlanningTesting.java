/*
 * Exposes a set of project, planning and export operations to external tools through the platform
 * MBean server, each acting on the application's live controllers, services and domain model.
 * String and map arguments from the caller are translated into selections on the shared planning
 * controller and capacity manager, which createPlan then plans against through that same
 * controller. Operations that finish asynchronously (automatic planning, channel planning, heatmap
 * rendering) register a listener or callback that releases a CountDownLatch, and the calling
 * thread blocks on it before returning. Most operations report success as a boolean and log
 * failures instead of throwing.
 */
package com.sellenia.sitesurvey.ui.planning.jmx;

import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.HeatmapProperties;
import com.sellenia.sitesurvey.heatmap.HeatmapReportingSystem;
import com.sellenia.sitesurvey.heatmap.HeatmapReportingSystem.ReportingAnalysisMode;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.TargetRadioSetType.TargetRadioSetTypeValue;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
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
import com.sellenia.sitesurvey.ui.planning.PlannerCalculationModel;
import com.sellenia.sitesurvey.ui.planning.PlanningController;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningController;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.summary.VisualizationStatisticsData;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.NullRegulatoryDomain;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * MBean that lets automated system tests drive AP planning over JMX.
 */
public class AutomaticPlanningTesting implements AutomaticPlanningTestingMBean {
    /**
     * The logger is looked up by a fixed name rather than by class; each public operation logs its
     * start and, inside a finally block, a "done" line that also appears after early returns or
     * exceptions.
     */
    private final static Logger logger = Logger.getLogger("AutomaticPlanningTesting");
    /**
     * Used only when building the statistics XML, so that output always uses a bare newline
     * whatever the platform separator is.
     */
    private static final String EOL = "\n";

    /**
     * Every collaborator is a reference to an object the running application also uses, so each
     * call here changes what the user interface shows and what later calls see.
     */
    private final ProjectService projectService;
    private final PlanningController planningController;
    private final RequirementsService requirementsService;
    private final CapacityRequirementManager capacityRequirementService;
    private final MapImageExportService mapImageExportService;
    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;
    private final HeatmapSystem heatmapSystem;
    private final ChannelPlanningController channelPlanningController;

    /**
     * Only stores references; the instance becomes reachable over JMX once addPlanningBean
     * registers it.
     */
    public AutomaticPlanningTesting(ProjectService projectService, PlanningController planningController,
            ChannelPlanningController channelPlanningController, RequirementsService requirementsService,
            CapacityRequirementManager capacityRequirementService, WlanAdapterService wlanAdapterService,
            MapImageExportService mapImageExportService, SiteSurveyDomain domain, ActiveMapSelection activeMapSelection,
            MeasurementSelectionModel measurementSelectionModel, HeatmapSystem heatmapSystem) {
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
    public boolean openProject(String fileName) {
        logger.info("Open project:" + fileName);
        try {
            projectService.openProjectFile(Optional.empty(), new File(fileName));
            return true;
        } catch (Exception e) {
            logger.error("Could not open project:" + fileName, e);
            return false;
        } finally {
            logger.info("Open project done");
        }
    }

    @Override
    public boolean newProject() {
        logger.info("Create new project");
        try {
            projectService.newProject(Optional.empty());
            return true;
        } finally {
            logger.info("Create new project done");
        }
    }

    @Override
    public boolean configure(Properties configParams) {
        try {
            logger.info("configure:" + configParams);

            // Properties iterates in hash order, not insertion order, so when several keys are
            // given the order in which they are applied is not the order they were put in.
            for (Map.Entry<Object, Object> entry : configParams.entrySet()) {
                if ("paramNameAPType".equals(entry.getKey())) {
                    if (!this.configureAPType((String) entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                } else if ("paramNameRequirement".equals(entry.getKey())) {
                    if (!this.configureRequirement((String) entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                } else if ("paramNameAPHeight".equals(entry.getKey())) {
                    if (!this.configureAPHeight((String) entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                } else if ("paramNameTxPower".equals(entry.getKey())) {
                    if (!this.configureTx2GHzPower((String) entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                    if (!this.configureTx5GHzPower((String) entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                } else if ("paramNameTx2GHzPower".equals(entry.getKey())) {
                    if (!this.configureTx2GHzPower((String) entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                } else if ("paramNameTx5GHzPower".equals(entry.getKey())) {
                    if (!this.configureTx5GHzPower((String) entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                } else if ("paramNameBandwidth5G".equals(entry.getKey())) {
                    if (!this.configureBandwidthOn5G((String) entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                } else if ("paramNameRegulatoryDomain".equals(entry.getKey())) {
                    if (!this.configureRegulatoryDomain((String) entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                } else if ("paramNameChannels2G".equals(entry.getKey())) {
                    if (!this.configureChannels2G((String) entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                } else if ("paramNameChannels5G".equals(entry.getKey())) {
                    if (!this.configureChannels5G((String) entry.getValue())) {
                        logger.error("Failed to configure paramter name:" + entry.getKey() + " value:" + entry.getValue());
                        return false;
                    }
                } else {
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
     * Compares against each option's display name exactly and case-sensitively; the first match is
     * selected and false means no option had that display name, leaving the previous selection in
     * place.
     */
    private boolean configureRequirement(String requirementName) {
        try {
            logger.info("configureRequirement requirementName:" + requirementName);
            for (Requirement requirement : this.requirementsService.getRequirementSelection().getOptions()) {
                if (requirement.getName().getDisplayName().equals(requirementName)) {
                    logger.info("Selected requirement:" + requirementName);
                    this.requirementsService.getRequirementSelection().select(requirement);
                    return true;
                }
            }
            return false;
        } finally {
            logger.info("configureRequirement");
        }
    }

    /**
     * Matches by containment, not equality: the given text must contain both the type's model and
     * its vendor name, so one string such as a vendor name followed by a model number can select a
     * type. Options are tried in order and the first hit wins, so if one model name is contained
     * in another, whichever type comes first is chosen.
     */
    private boolean configureAPType(String typeName) {
        try {
            logger.info("configureAPType typeName:" + typeName);
            for (AccessPointType type : this.planningController.getAccessPointTypeSelection().getOptions()) {

                if (typeName.contains(type.getModel()) && typeName.contains(type.getVendorName())) {
                    logger.info("selecting AP type:" + typeName);
                    this.planningController.getAccessPointTypeSelection().select(type);
                    return true;
                }
            }
            return false;
        } finally {
            logger.info("configureAPType done");
        }
    }

    /**
     * The value is read as milliwatts, e.g. "100" becomes 100 mW; a non-numeric string returns
     * false without touching the current setting. resetRadios, by contrast, takes dBm.
     */
    private boolean configureTx2GHzPower(String value) {
        try {
            logger.info("configureTx2GHzPower Setting power to " + value);
            this.planningController.getTransmit2GHzPowervalue().setValue(Power.milliWatts(Double.parseDouble(value)));
            return true;
        } catch (NumberFormatException e) {
            logger.error("TxPower invalid format:" + value, e);
            return false;
        } finally {
            logger.info("configureTx2GHzPower done");
        }
    }

    private boolean configureTx5GHzPower(String value) {
        try {
            logger.info("configureTx5GHzPower Setting power to " + value);
            this.planningController.getTransmit5GHzPowervalue().setValue(Power.milliWatts(Double.parseDouble(value)));
            return true;
        } catch (NumberFormatException e) {
            logger.error("TxPower invalid format:" + value, e);
            return false;
        } finally {
            logger.info("configureTx5GHzPower done");
        }
    }

    /**
     * Parsed as metres, e.g. "2.5" sets the antenna height to 2.5 m; parse failures return false
     * and leave the height unchanged.
     */
    private boolean configureAPHeight(String value) {
        try {
            logger.info("configureAPHeight setting height to " + value);
            this.planningController.getAntennaHeight().setValue(Length.metres(Double.parseDouble(value)));
            return true;
        } catch (NumberFormatException e) {
            logger.error("AP height invalid format:" + value, e);
            return false;
        } finally {
            logger.info("configureAPHeight done");

        }
    }

    /**
     * An unrecognised bandwidth name makes fromBandwidthName return an empty Optional, and get()
     * then throws NoSuchElementException, which propagates out of configure instead of yielding
     * false.
     */
    private boolean configureBandwidthOn5G(String value) {
        try {
            logger.info("configureBandwidthOn5G Setting bandwidth to " + value);
            this.planningController.getChannelBandwidthSelection().select(ChannelBandwidth.fromBandwidthName(value).get());
            return true;
        } finally {
            logger.info("configureBandwidthOn5G done");
        }
    }

    /**
     * findByCode signals an unknown code with the null-object domain rather than null, so that
     * case is detected by equality with NullRegulatoryDomain.INSTANCE and returns false before
     * anything is selected.
     */
    private boolean configureRegulatoryDomain(String value) {
        try {
            logger.info("configureRegulatoryDomain Setting RegulatoryDomain to " + value);
            RegulatoryDomain domain = RegulatoryDomain.findByCode(value);
            if (NullRegulatoryDomain.INSTANCE.equals(domain)) {
                return false;
            }
            this.planningController.getRegulatoryDomainSelection().setValue(domain);
            return true;
        } finally {
            logger.info("configureRegulatoryDomain done");
        }
    }

    /**
     * The parsed set must equal one of the named 2.4 GHz sets currently offered as options; a
     * valid channel set that is not offered still returns false and leaves the selection
     * unchanged.
     */
    private boolean configureChannels2G(String value) {
        try {
            logger.info("configureChannels2G Setting channels 2G to " + value);
            ChannelSet channelSet = ChannelSet.fromString(value);
            for (NamedChannelSet namedChannelSet : this.planningController.get2point4GhzChannelSetSelection().getOptions()) {
                if (namedChannelSet.channels.equals(channelSet)) {
                    this.planningController.get2point4GhzChannelSetSelection().select(namedChannelSet);
                    return true;
                }
            }
            return false;
        } finally {
            logger.info("configureChannels2G done");
        }
    }

    /**
     * The value is a comma-separated list of FrequencyBlock constant names; StringTokenizer drops
     * empty tokens, so "X,,Y" yields two blocks. An empty string clears the 5 GHz selection and
     * adds nothing, yet still returns true.
     */
    private boolean configureChannels5G(String value) {
        try {
            logger.info("configureChannels5G Setting channels 5G to " + value);
            StringTokenizer st = new StringTokenizer(value, ",");

            // Every channel listed as an option is removed first, so the resulting selection
            // contains only the channels of the listed blocks rather than adding to the previous
            // selection.
            for (Channel channel : this.planningController.get5GhzFrequencyBlockSelection().getOptions()) {
                this.planningController.get5GhzFrequencyBlockSelection().remove(channel);
            }
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // valueOf throws IllegalArgumentException for a name that is not a constant; by
                // then the selection has already been cleared and earlier blocks added, so a
                // failing list leaves a partial selection.
                FrequencyBlock block = FrequencyBlock.valueOf(token);
                logger.info("Adding frequency block" + block.name());
                block.getNamedChannelSet().channels.channels().forEach(channel -> {
                    this.planningController.get5GhzFrequencyBlockSelection().add(channel);
                });
            }
            return true;

        } finally {
            logger.info("configureChannels5G done");
        }
    }

    @Override
    public boolean setCapacityRequirements(Map<String, Integer> deviceCountMap) {
        try {
            logger.info("setCapacityRequirements Configuring capacity requirement deviceCountMap:" + deviceCountMap);
            // Selecting the null requirement first means that on the failure path the previous
            // requirement is no longer selected, even though the repository is left as it was.
            this.capacityRequirementService.getRequirementSelection().select(NullCapacityRequirement.INSTANCE);
            List<DeviceConfiguration> deviceConfigurations = new ArrayList<>();

            for (Map.Entry<String, Integer> entry : deviceCountMap.entrySet()) {
                logger.info("DeviceClass:" + entry.getKey() + " instanceCount:" + entry.getValue());
                DeviceClass dc = this.findDeviceClass(entry.getKey());
                // Names with no matching device class are skipped silently; only an entirely
                // unmatched map counts as failure.
                if (dc != null) {
                    deviceConfigurations.add(new DeviceConfiguration(entry.getValue(), dc));
                }
            }
            if (deviceConfigurations.isEmpty()) {
                logger.error("Failed configuring capacity requirement");
                return false;
            }
            CapacityRequirement capacityRequirement = new CapacityRequirement(
                    deviceConfigurations.toArray(new DeviceConfiguration[0]));
            // The repository is cleared before adding, so after success it holds exactly this one
            // requirement, which is then selected.
            this.capacityRequirementService.getRequirementRepository().clear();
            this.capacityRequirementService.getRequirementRepository().add(capacityRequirement);
            this.capacityRequirementService.getRequirementSelection().select(capacityRequirement);
            this.planningController.getCapacityRequirementIncludedValue().setValue(true);
            return true;

        } finally {
            logger.info("setCapacityRequirements done");
        }
    }

    @Override
    public boolean setIncludeCapacityRequirements(boolean state) {
        try {
            logger.info("setIncludeCapacityRequirements state:" + state);
            this.planningController.getCapacityRequirementIncludedValue().setValue(state);
            return true;
        } finally {
            logger.info("setIncludeCapacityRequirements done");
        }
    }

    /**
     * Scans the device class repository with an exact, case-sensitive name match and returns the
     * first hit, or null when none matches; callers must handle the null.
     */
    private DeviceClass findDeviceClass(final String name) {
        Iterator<DeviceClass> result = this.capacityRequirementService.getDeviceClassRepository()
                .findAll(new Specification<DeviceClass>() {
                    @Override
                    public boolean matches(DeviceClass arg) {
                        return arg.getName().equals(name);
                    }
                });
        if (result.hasNext()) {
            return result.next();
        } else {
            return null;
        }
    }

    @Override
    public boolean createPlan() {
        try {
            logger.info("createPlan");
            final CountDownLatch completed = new CountDownLatch(1);
            if (!this.planningController.isPlanningPossible()) {
                logger.error("Could not create plan");
                return false;
            }

            // The listener is registered before planAndDeploy so a notification fired during that
            // call still releases the latch. It is never removed; later deployments call countDown
            // on a latch already at zero, which has no effect.
            this.planningController.addPlanDeployedUpdateListener(new UpdateListener() {
                @Override
                public void stateUpdated() {
                    completed.countDown();
                }
            });

            try {
                AutoPlannerCalculationModel calcModel = this.planningController.getAutoPlannerCalculationModel();
                this.planningController.planAndDeploy(calcModel);

            } catch (Exception e) {
                logger.error("Exception during planning", e);
                return false;
            }
            // Waits with no timeout; the call only returns true once the deployed notification has
            // fired at least once after registration.
            completed.await();

            return true;
        } catch (InterruptedException e) {
            return false;
        } finally {
            logger.info("createPlan done");
        }
    }

    @Override
    public boolean saveProject(String fileName) {
        try {
            logger.info("saveProject Saving project:" + fileName);
            File file = new File(fileName);
            // Creates an empty file when none exists; its boolean result is ignored, so an
            // existing file is simply overwritten by the save that follows.
            file.createNewFile();
            boolean result = this.projectService.saveProject(file, Optional.empty());
            if (!result) {
                logger.error("Could not save file:" + fileName);
            }
            return result;
        } catch (IOException e) {
            logger.error("Could not save file:" + fileName, e);
            return false;
        } finally {
            logger.info("saveProject done");
        }
    }

    @Override
    public boolean resetRadios(final double transmitPower2ghz, final double transmitPower5ghz) {
        // reset simulated radios
        this.domain.getAccessPointRepository().accessPoints().forEach(ap -> {
            ap.getWifiRadios().stream().forEach(radio -> {
                // Each radio that reports itself as simulated is cast to SimulatedWifiRadio, so
                // that flag must only be set on instances of that class or the cast throws
                // ClassCastException.
                if (radio.isSimulated()) {
                    if (FrequencyBand.TWO.equals(radio.getChannel().getFrequencyBand())) {
                        ((SimulatedWifiRadio) radio).setTransmitPower(Power.dBm(transmitPower2ghz));
                    }
                    if (FrequencyBand.FIVE.equals(radio.getChannel().getFrequencyBand())) {
                        ((SimulatedWifiRadio) radio).setTransmitPower(Power.dBm(transmitPower5ghz));
                    }
                    // A disabled simulated radio is switched back on whatever its band; a radio on
                    // neither band keeps its power but is still enabled.
                    if (!radio.isRadioEnabled()) {
                        ((SimulatedWifiRadio) radio).setRadioEnabled(true);
                    }

                }
            });
        });

        return true;
    }

    @Override
    public boolean disableRadios() {
        try {
            logger.info("disableRadios");
            final CountDownLatch completed = new CountDownLatch(1);
            if (!this.channelPlanningController.isPlanningPossible()) {
                logger.error("Could not create plan");
                return false;
            }

            this.channelPlanningController.addPlanDeployedUpdateListener(new UpdateListener() {
                @Override
                public void stateUpdated() {
                    completed.countDown();
                }
            });

            try {
                // Building the model inside the try means any exception from construction or
                // planning is logged and returns false, but the listener added above stays
                // registered.
                PlannerCalculationModel calcModel = new PlannerCalculationModel(Collections.emptySet(),
                        ChannelBandwidth.BW_20, NamedChannelSet.TWO_POINT_FOUR_GHZ, ChannelPlanningMode.BOTH,
                        ChannelPlanningRadiosIncludedMode.MY_APS, true);
                this.channelPlanningController.planAndDeploy(calcModel);

            } catch (Exception e) {
                logger.error("Exception during planning", e);
                return false;
            }
            completed.await();

            return true;
        } catch (InterruptedException e) {
            return false;
        } finally {
            logger.info("disableRadios done");
        }
    }

    @Override
    public boolean createChannelPlan20Hz(String channelInfo24Ghz, String channelInfo5Ghz) {
        try {
            logger.info("createChannelPlan20Hz channelSet24GHz:" + channelInfo24Ghz + " frequencyBlock5GHz:"
                    + channelInfo5Ghz);
            final CountDownLatch completed = new CountDownLatch(1);
            if (!this.channelPlanningController.isPlanningPossible()) {
                logger.error("Could not create plan");
                return false;
            }

            this.channelPlanningController.addPlanDeployedUpdateListener(new UpdateListener() {
                @Override
                public void stateUpdated() {
                    completed.countDown();
                }
            });

            try {
                // Java evaluates arguments left to right, so the 5 GHz helper, which also clears
                // the planning controller's 5 GHz selection, runs before the 2.4 GHz string is
                // parsed. A bad block name or channel string throws inside this try and returns
                // false after that clearing has happened.
                PlannerCalculationModel calcModel = new PlannerCalculationModel(
                        this.channelPlannerConfigureChannels5G(channelInfo5Ghz), ChannelBandwidth.BW_20,
                        this.channelPlannerConfigureChannels2G(channelInfo24Ghz), ChannelPlanningMode.BOTH,
                        ChannelPlanningRadiosIncludedMode.MY_APS, false);
                this.channelPlanningController.planAndDeploy(calcModel);

            } catch (Exception e) {
                logger.error("Exception during planning", e);
                return false;
            }
            completed.await();

            return true;
        } catch (InterruptedException e) {
            return false;
        } finally {
            logger.info("createChannelPlan20Hz done");
        }
    }

    /**
     * Wraps any parsed channel set as a named set instead of requiring it to be one of the offered
     * options, unlike configureChannels2G; it logs under that method's names.
     */
    private NamedChannelSet channelPlannerConfigureChannels2G(String value) {
        try {
            logger.info("configureChannels2G Setting channels 2G to " + value);
            return NamedChannelSet.namedFrom(ChannelSet.fromString(value));

        } finally {
            logger.info("configureChannels2G done");
        }
    }

    /**
     * Returns the union of all channels in the listed blocks, with duplicates collapsed by the
     * HashSet. It also removes every option from the automatic planner's 5 GHz selection as a side
     * effect, even though the returned set is what the channel plan uses.
     */
    private Set<Channel> channelPlannerConfigureChannels5G(String value) {
        try {
            logger.info("configureChannels5G Setting channels 5G to " + value);
            StringTokenizer st = new StringTokenizer(value, ",");

            for (Channel channel : this.planningController.get5GhzFrequencyBlockSelection().getOptions()) {
                this.planningController.get5GhzFrequencyBlockSelection().remove(channel);
            }
            Set<Channel> channels = new HashSet<>();
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                FrequencyBlock block = FrequencyBlock.valueOf(token);
                logger.info("Adding frequency block" + block.name());
                // The channels go into the local set only; none are added back to the planning
                // controller's selection.
                block.getNamedChannelSet().channels.channels().forEach(channel -> channels.add(channel));

            }
            return channels;
        } finally {
            logger.info("configureChannels5G done");
        }
    }

    @Override
    public boolean exportImage(String fileName, String path) {
        File targetFile = new File(path, fileName);
        try {
            logger.info("exportImage Exporing image to " + targetFile.getAbsolutePath());
            try {
                this.mapImageExportService.export(targetFile, "png");
                return true;
            } catch (Exception e) {
                logger.error("Could not export to file:" + targetFile.getAbsolutePath(), e);
                return false;
            }
        } finally {
            logger.info("exportImage done");
        }
    }

    @Override
    public boolean setActiveMap(String mapName) {
        logger.info("setActiveMap Setting map to " + mapName);
        try {
            Iterator<com.sellenia.survey.model.map.Map> result = this.domain.getMapRepository()
                    .findAll(new Specification<com.sellenia.survey.model.map.Map>() {
                        @Override
                        public boolean matches(com.sellenia.survey.model.map.Map arg) {
                            return arg.getName().equalsIgnoreCase(mapName);
                        }
                    });
            if (result.hasNext()) {
                this.activeMapSelection.select(result.next());
                return true;

            } else {
                logger.error("Could not set map to:" + mapName);
            }
        } catch (Exception e) {
            logger.error("Could not set map to:" + mapName, e);
            return false;
        } finally {
            logger.info("setActiveMap done");
        }
        // Reached only when no map matched, after the else branch has logged the miss.
        return false;
    }

    @Override
    public Set<String> getMaps() {
        logger.info("getMaps");
        return this.domain.getMapRepository().listAll().stream().map(map -> map.getName()).collect(Collectors.toSet());
    }

    @Override
    public Set<UUID> getAreaIdsForMap(String mapName) {
        return this.domain.getCapacityRelatedAreaRepository().allUserDefinedAreas()
                .filter(area -> area.getMap().getName().equals(mapName)).map(area -> area.getId().toUuid())
                .collect(Collectors.toSet());
    }

    @Override
    public double getRssiRequirementForArea(UUID uuid) {
        Optional<UserDefinedArea> area = this.domain.getCapacityRelatedAreaRepository().allUserDefinedAreas()
                .filter(a -> a.getId().toUuid().equals(uuid)).findFirst();
        if (area.isPresent()) {
            for (RequirementCriterion criterion : area.get().getRequirement().listCriteria()) {
                // Only the first criterion of that type is used; the comparison is on the exact
                // type string.
                if (criterion.getType().equals("signal_strength")) {
                    return criterion.getCriterionSpecification().valueAsDouble();
                }
            }
        }
        // read the value of the active requirement.
        for (RequirementCriterion criterion : this.domain.getRequirementsRepository().getRequirementSelection()
                .getActiveRequirement().listCriteria()) {
            if (criterion.getType().equals("signal_strength")) {
                return criterion.getCriterionSpecification().valueAsDouble();
            }
        }
        // NaN is the no-value marker; callers must test with Double.isNaN because NaN never equals
        // itself.
        return Double.NaN;
    }

    /**
     * Maps legacy visualization names to current heatmap type names; consulted last by
     * checkVisualizationName, after the DocxVisualization table.
     */
    private Map<String, String> oldNameToNewMap = ImmutableMap.<String, String>builder()
            .put("Channel Overlap", ChannelOverlapHeatmapType.NAME)
            .put("Interference / Noise", InterferenceHeatmapType.NAME).build();

    /**
     * Resolves a possibly outdated visualization name to one the reporting system knows, trying
     * each rewrite only while the current name is still not found. Example: "Medium usage(max)"
     * becomes the uniform medium usage production name before any lookup. Returns null, after a
     * warning, when no rewrite produces a known name.
     */
    private String checkVisualizationName(String visualization, HeatmapReportingSystem heatmapSystem,
            ReportingAnalysisMode mode) {
        String result = visualization;
        // Map the former medium usage visualization name to the current one.
        if ("Medium usage(max)".equalsIgnoreCase(result)) {
            result = UniformApplMediumUsageHeatmapType.PRODUCTION_NAME;
        }
        // The DocxVisualization table is applied only when the name as given is unknown, so a
        // current name is never rewritten by it.
        if (heatmapSystem.findHeatmapTypeByName(mode, result) == null) {
            // Replace old name with new name if it exists.
            if (DocxVisualization.TAG_NAME_BY_HEATMAP_NAME.containsKey(result)) {
                result = DocxVisualization.TAG_NAME_BY_HEATMAP_NAME.get(result);
            }
        }
        if (heatmapSystem.findHeatmapTypeByName(mode, result) == null) {
            // Replace old name with new name if it exists.
            if (oldNameToNewMap.containsKey(result)) {
                result = oldNameToNewMap.get(result);
            }
        }
        // The final check also covers names that were rewritten, so a mapping to a type not
        // present in this mode still ends in null.
        if (heatmapSystem.findHeatmapTypeByName(mode, result) == null) {
            logger.warn("Could not find heatmap with " + visualization);
            return null;
        }
        if (!result.equals(visualization)) {
            logger.info("Changed heatmap name to " + result);
        }
        return result;
    }

    /**
     * Renders one heatmap for the selected map and writes it as a PNG plus a statistics XML file
     * into targetFolder. Reporting always runs in SITE_SURVEY mode. startReporting is paired with
     * exactly one endReporting on each path: immediately when the name cannot be resolved, in the
     * image callback after success, or in the outer finally when rendering is not confirmed. The
     * params map is modified, so it must be mutable.
     */
    @Override
    public boolean exportVisualizationAndStatistics(String analysisMode, String name, Map<String, String> params,
            String targetFolder, String visualizationFileName, String statisticsFileName) {
        boolean exported = false;
        final HeatmapReportingSystem reportingSystem = this.heatmapSystem.getReportingSystem();

        logger.info("exportVisualizationAndStatistics analysisMode:" + analysisMode + " name:" + name + " params:"
                + params + " targetForlder:" + targetFolder + " visualizationFileName:" + visualizationFileName
                + " statisticsFileName:" + statisticsFileName);

        ReportingAnalysisMode reportingAnalysisMode = ReportingAnalysisMode.SITE_SURVEY;

        reportingSystem.startReporting(reportingAnalysisMode);

        String checkedVisualizationName = checkVisualizationName(name, reportingSystem, reportingAnalysisMode);
        // The try block has not started yet, so reporting must be ended here by hand before
        // returning.
        if (checkedVisualizationName == null) {
            reportingSystem.endReporting();
            return false;
        }
        name = checkedVisualizationName;

        try {

            final HeatmapType heatmapType = reportingSystem.findHeatmapTypeByName(reportingAnalysisMode, name);

            HeatmapProperties properties = reportingSystem.createProperties(heatmapType);

            // Target radios are chosen from the apSelection and quickBandSelection entries and set
            // as a radio set property before the remaining parameters are copied.
            Set<Radio> targetRadios = selectRadiosForVisualization(params);
            properties.set(ApplicationVisualizationVariables.TARGET_RADIOS.getName(),
                    TargetRadioSetTypeValue.createRadioSet(targetRadios));

            // these quickband and targetradioset are handled above
            params.remove("apSelection");
            // Removing these keys alters the caller's map; an unmodifiable map throws
            // UnsupportedOperationException here.
            params.remove("quickBandSelection");

            // Every remaining entry is passed to the properties as a raw string key and value, so
            // keys must be property names the heatmap type understands.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                properties.set(entry.getKey(), entry.getValue());
            }

            // Both the heatmap and the image use the map selected at call time, so setActiveMap
            // must run first to target another map.
            final Heatmap heatmap = reportingSystem.getHeatmap(heatmapType, this.activeMapSelection.getSelectedObject(),
                    properties);
            final CountDownLatch completed = new CountDownLatch(1);
            logger.info("Calling createImage for heatmap " + heatmapType.getName());
            // The callback writes the files, ends reporting and releases the latch; image or
            // statistics write failures inside it are only logged, so the outer call can still
            // return true.
            this.mapImageExportService.createImage(heatmap, this.activeMapSelection.getSelectedObject(), image -> {
                try {
                    if (heatmap.isEmpty()) {
                        logger.warn("Heatmap is empty");
                    }
                    File file = new File(targetFolder, visualizationFileName);
                    logger.info("Exporting visualization image to " + file.getAbsolutePath());
                    File statisticsFile = new File(targetFolder, statisticsFileName);
                    logger.info("Exporting visualization statistics to " + statisticsFile.getAbsolutePath());
                    try {
                        // ImageIO.write returns false when no PNG writer accepts the image, which
                        // is logged separately from an IOException.
                        if (!ImageIO.write(image, "png", file)) {
                            logger.error("Failed exporting visualization");
                        }
                    } catch (IOException e) {
                        logger.error("Failed exporting visualization", e);
                    }
                    // The writer is closed in its own finally so the statistics file is released
                    // even when building or writing the XML throws IOException; a failure on close
                    // is ignored.
                    FileWriter writer = null;
                    try {
                        writer = new FileWriter(statisticsFile);
                        writer.write(buildStatisticsXML(heatmap.getVisualizationStatisticsData()));

                    } catch (IOException e) {
                        logger.error("Failed to save statistics to file:" + statisticsFile.getAbsolutePath(), e);
                    } finally {
                        try {
                            if (writer != null) {
                                writer.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                } finally {
                    // Placing these in a finally guarantees the latch is released and reporting
                    // ended even if building the statistics throws an unchecked exception.
                    reportingSystem.endReporting();
                    logger.info("exportVisualizationAndStatistics done");
                    completed.countDown();
                }
            });
            try {
                // The wait is capped at ten minutes; a timeout returns false and leaves exported
                // false, so the outer finally ends reporting.
                if (!completed.await(10, TimeUnit.MINUTES)) {
                    logger.error("Timed out while rendering image");
                    return false;
                }
            } catch (InterruptedException e) {
                logger.error("Interrupted while rendering image", e);
                return false;
            }
            // Set just before returning so the finally knows the callback has already ended
            // reporting.
            exported = true;
            return true;
        } finally {
            // after a successful export the image callback has already ended reporting
            if (!exported) {
                reportingSystem.endReporting();
            }
        }
    }

    /**
     * Builds a radio filter from two optional params: apSelection "myaps" keeps radios of access
     * points marked as mine, "notmy" keeps all others, and quickBandSelection "2.4ghz" or "5ghz"
     * keeps one band. Missing keys and any other values match everything. Example: myaps with 5ghz
     * returns the 5 GHz radios of my access points.
     */
    private Set<Radio> selectRadiosForVisualization(Map<String, String> params) {
        AndSpecification<Radio> radioSpecification;
        Specification<Radio> radioSelection = FixedBooleanSpecification.alwaysMatch();
        if (params.containsKey("apSelection")) {
            String selection = params.get("apSelection");
            logger.info("Selected radios using " + selection);
            // Compute the radio list outside of the specification. Less code is run.
            List<Radio> myApRadios = this.domain.getAccessPointRepository().accessPoints()
                    .filter(AccessPoint::isMyAccessPoint).flatMap(AccessPoint::radios).collect(Collectors.toList());

            // myApRadios is a List, so each contains call is linear in the number of my radios.
            if ("myaps".equals(selection)) {
                radioSelection = new Specification<Radio>() {
                    @Override
                    public boolean matches(Radio arg) {
                        return myApRadios.contains(arg);
                    }
                };
            } else if ("notmy".equals(selection)) {
                radioSelection = new Specification<Radio>() {
                    @Override
                    public boolean matches(Radio arg) {
                        return !myApRadios.contains(arg);
                    }
                };
            }
        }

        // The band filter uses Radio.getFrequencyBand, so it applies to every radio type, not only
        // Wi-Fi radios.
        Specification<Radio> radioSelectionBand = FixedBooleanSpecification.alwaysMatch();
        if (params.containsKey("quickBandSelection")) {
            String selection = params.get("quickBandSelection");
            logger.info("Selected quickband using " + selection);
            if ("2.4ghz".equals(selection)) {
                radioSelectionBand = new Specification<Radio>() {
                    @Override
                    public boolean matches(Radio arg) {
                        return FrequencyBand.TWO.equals(arg.getFrequencyBand());
                    }
                };
            } else if ("5ghz".equals(selection)) {
                radioSelectionBand = new Specification<Radio>() {
                    @Override
                    public boolean matches(Radio arg) {
                        return FrequencyBand.FIVE.equals(arg.getFrequencyBand());
                    }
                };
            }
        }
        // Both filters must match; with neither key present, every radio in the repository is
        // returned.
        radioSpecification = AndSpecification.both(radioSelection, radioSelectionBand);
        return Sets.newHashSet(this.domain.getAccessPointRepository().findAllRadios(radioSpecification));
    }

    /**
     * Produces a statistics element holding the whole-map ranges, then one area element per area
     * ID with that area's ranges, e.g. statistics, then range elements, then area id='…'
     * containing its own ranges. Values are appended as-is without XML escaping.
     */
    private String buildStatisticsXML(final VisualizationStatisticsDataProvider dataProvider) {
        VisualizationStatisticsData mapStatistics = dataProvider.getMapStatistics();
        StringBuilder str = new StringBuilder();
        str.append("<statistics>" + EOL);
        buildStatisticsXML(mapStatistics, str);

        for (UUID areaId : dataProvider.getAreaIDs()) {
            VisualizationStatisticsData areaStatistics = dataProvider.getAreaStatistics(areaId);
            // The area ID is a UUID, so it contains only hex digits and dashes and needs no
            // quoting beyond the single quotes.
            str.append("<area id='" + areaId + "'>" + EOL);
            buildStatisticsXML(areaStatistics, str);
            str.append("</area>" + EOL);

        }
        str.append("</statistics>" + EOL);
        return str.toString();
    }

    /**
     * Writes one range element per range, carrying its bounds and inclusiveness flags, with a
     * single value child holding the four share figures for that range; a data set with no ranges
     * appends nothing.
     */
    private void buildStatisticsXML(VisualizationStatisticsData visualizationStatisticsData, StringBuilder str) {
        for (Range range : visualizationStatisticsData.getRanges()) {
            str.append("<range lower='");
            str.append(range.getLowerBound());
            str.append("' lowerInclusive='");
            str.append(range.isLowerBoundInclusive());
            str.append("' upper='");
            str.append(range.getUpperBound());
            str.append("' upperInclusive='");
            str.append(range.isUpperBoundInclusive());
            str.append("'>" + EOL);

            str.append("<value areaShareOfRangeWithinMapTopology='");
            str.append(visualizationStatisticsData.getAreaShareOfRangeWithinMapTopology(range));
            str.append("' areaShareOfRangeWithinSlotsHavingValues='");
            str.append(visualizationStatisticsData.getAreaShareOfRangeWithinSlotsHavingAnyValue(range));
            str.append("' slotCountShareOfRangeWithinMapTopology='");
            str.append(visualizationStatisticsData.getSlotCountShareOfRangeWithinMapTopology(range));
            str.append("' slotCountShareOfRangeWithinSlotsHavingValues='");
            str.append(visualizationStatisticsData.getSlotCountShareOfRangeWithinSlotsHavingValues(range));
            str.append("'/>" + EOL);
            str.append("</range>" + EOL);
        }
    }

    /**
     * Creates the bean from the application's services and registers it on the platform MBean
     * server; any failure, such as a name already registered, is logged and leaves the application
     * running without the bean.
     */
    public static void addPlanningBean(SiteSurveyApplication app) {
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            // The ObjectName is fixed, so a second call in the same JVM fails with the name
            // already registered and only logs the error.
            ObjectName name = new ObjectName("SiteSurvey:name=AutomaticPlanningTestingMBean");
            AutomaticPlanningTestingMBean mbean = new AutomaticPlanningTesting(app.getProjectService(),
                    app.getPlanningController(), app.getChannelPlanningController(), app.getRequirementsService(),
                    app.getCapacityRequirementService(), app.getWlanAdapterService(), app.getImageExportService(),
                    app.getDomain(), app.getActiveMapSelection(), app.getMeasurementSelectionModel(),
                    app.getHeatmapSystem());
            mBeanServer.registerMBean(mbean, name);
        } catch (Exception e) {
            logger.error("Could not instantiate AutomaticPlanningTesting bean", e);
        }
    }

    @Override
    public int countRadios(FrequencyBand band, String mapName, boolean visible) {
        // Every radio's position and map are dereferenced when mapName is given, so each radio
        // must have both set.
        Predicate<WifiRadio> mapSpec = (mapName != null) ? (r -> r.getPosition().getMap().getName().equalsIgnoreCase(mapName))
                : (r -> true);
        // Stream counts are long and are narrowed to int by the cast.
        return (int) (visible
                ? this.domain.getAccessPointRepository().wifiRadios().filter(mapSpec)
                        .filter(r -> (band.equals(r.getBandChannel().getChannel().getFrequencyBand()))).count()
                : this.domain.getAccessPointRepository().wifiRadios().filter(mapSpec)
                        .filter(r -> r.isRadioEnabled())
                        .filter(r -> (band.equals(r.getBandChannel().getChannel().getFrequencyBand()))).count());
    }
}
