/*
 * Wires access point and Bluetooth beacon editing into the map UI: it registers tools, map layers,
 * layer controllers, handle sources and popup menu contributors with a plugin manager. The
 * constructor stores collaborators and builds the layers, handle source and radio finder that
 * don't need the manager, so it must run before start. Three layer controllers are fields shared
 * by the tools, layers, handle sources and RadioFinder, so a visibility change on one of them
 * reaches rendering, hit-testing and selection together. start also links visibility between the
 * root controller and its child controllers. Clicks on the map select radios through a listener
 * that first looks for the closest access point and falls back to a single radio.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.geometry.Point;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.CoverageToolBehaviour;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.commons.event.APSelectionListener;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.handle.CompositeHandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointFinder;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointNameLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AntennaLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.CoveragePlanningLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.RadioLabelLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

public class AccessPointPlugin implements Plugin {

    /**
     * Keys for the tool, layer and layer-controller registrations; the Bluetooth variants reuse a
     * class name plus a "Bluetooth" suffix so each key stays distinct from its non-Bluetooth
     * partner.
     */
    public static final String ID = AccessPointPlugin.class.getName();
    public static final String BLUETOOTH_TOOL_ID = AccessPointPlugin.class.getName() + "Bluetooth";
    public static final String NAME_LAYER_ID = AccessPointNameLabelLayer.class.getName();
    public static final String BLUETOOTH_NAME_LAYER_ID = AccessPointNameLabelLayer.class.getName() + "Bluetooth";
    public static final String RADIOS_LAYER_ID = RadioLabelLayer.class.getName();
    public static final String ANTENNAS_RADIATION_LAYER_ID = AntennaLayer.class.getName();
    public static final String COVERAGE_PERIMETER_ID = CoveragePlanningLayer.class.getName();
    public static final String BLUETOOTH_LAYER_ID = AccessPointLayer.class.getName() + "Bluetooth";
    /**
     * A plain Object instead of a string, so this handle-source key can only equal itself and
     * cannot clash with any class-name key.
     */
    public static final Object ANTENNA_DIRECTION_ID = new Object();

    private final AccessPointHandleSource handleSource;
    private final MapPresentationModel mapPresentationModel;
    private final CommandHistory commandExecutor;
    private final Executor domainExecutor;
    final AccessPointService accessPointService;
    private final PositionSelector positionSelector;
    final AccessPointRepository accessPointRepository;
    private final TimeSource clock;
    private final IAccessPointRadioConfigurationController accessPointRadioConfigurationController;
    private final PowerUnitSetting txPowerUnitSelection;
    private final NoteImageHandler imageHandler;
    private final HeatmapSystem heatmapSystem;
    private final SnapperController snapperController;
    private final CoverageToolBehaviour accessPointCoveragePerimeterController;
    /**
     * These three controllers are created at field initialisation because the constructor already
     * hands them to the handle source, label and antenna layers and the RadioFinder, before start
     * registers them.
     */
    final DefaultLayerController bluetoothLayerController = new DefaultLayerController();
    final DefaultLayerController radiosLayerController = new DefaultLayerController();
    final DefaultLayerController rootLayerController = new DefaultLayerController();
    private final ProjectService projectService;
    private final AntennaTypeRepository antennaTypeRepository;
    private final LengthUnitSetting lengthUnitSelection;
    private final SystemSettings systemSettings;
    private final RegulatoryDomainSelection regDomainSelection;
    private final MapModel mapModel;
    private final AccessPointLayer accessPointLayer;
    private final AccessPointLayer bluetoothLayer;
    private final RadioLabelLayer radioLabelLayer;
    private final AntennaLayer antennaLayer;
    private final RadioFinder radioFinder;
    private final MapRepository mapRepository;
    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    private final AnalyticsHandler analyticsService;

    public AccessPointPlugin(
            MapPresentationModel mapPresentationModel,
            AccessPointRepository accessPointRepository,
            CommandHistory commandExecutor,
            Executor domainExecutor,
            AccessPointService accessPointService,
            PositionSelector positionSelector,
            SurveyRecorder recorder,
            TimeSource clock,
            IAccessPointRadioConfigurationController accessPointRadioConfigurationController,
            PowerUnitSetting txPowerUnitSelection,
            NoteImageHandler imageHandler,
            ProjectService projectService,
            HeatmapSystem heatmapSystem,
            CoverageToolBehaviour accessPointCoveragePerimeterController,
            MapRepository mapRepository,
            CapacityRelatedAreaRepository capacityRelatedAreaRepository,
            SnapperController snapperController,
            MapModel mapModel,
            AntennaTypeRepository antennaTypeRepository,
            LengthUnitSetting lengthUnitSelection,
            SystemSettings systemSettings,
            RegulatoryDomainSelection regDomainSelection,
            AnalyticsHandler analyticsService) {
        this.mapPresentationModel = mapPresentationModel;
        this.accessPointRepository = accessPointRepository;
        this.commandExecutor = commandExecutor;
        this.domainExecutor = domainExecutor;
        this.accessPointService = accessPointService;
        this.positionSelector = positionSelector;
        this.clock = clock;
        this.accessPointRadioConfigurationController = accessPointRadioConfigurationController;
        this.heatmapSystem = heatmapSystem;
        this.accessPointCoveragePerimeterController = accessPointCoveragePerimeterController;
        this.mapRepository = mapRepository;
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
        // A null coverage behaviour is swapped for AccessPointToolBehaviour.NONE here only; the
        // tools in start receive the raw value, and the coverage layer receives it wrapped in
        // Optional.ofNullable.
        handleSource = new AccessPointHandleSource(
                accessPointRepository,
                accessPointService,
                accessPointCoveragePerimeterController != null
                        ? accessPointCoveragePerimeterController
                        : AccessPointToolBehaviour.NONE,
                mapPresentationModel.getTransform(),
                bluetoothLayerController);
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.snapperController = snapperController;
        this.mapModel = mapModel;
        this.antennaTypeRepository = antennaTypeRepository;
        this.lengthUnitSelection = lengthUnitSelection;
        this.systemSettings = systemSettings;
        this.regDomainSelection = regDomainSelection;
        this.analyticsService = analyticsService;

        // Main access point layer; it and bluetoothLayer below are built from the same arguments
        // except that the two boolean flags are swapped.
        accessPointLayer = new AccessPointLayer(
                mapModel, Optional.empty(),
                accessPointRepository, accessPointService.getSelectedRadios(),
                false, true, Optional.empty(), Optional.empty());

        // Bound to bluetoothLayerController in start, so this layer shows and hides with the
        // Bluetooth controller rather than the root one.
        bluetoothLayer = new AccessPointLayer(
                mapModel, Optional.empty(),
                accessPointRepository, accessPointService.getSelectedRadios(),
                true, false, Optional.empty(), Optional.empty());

        // Radio labels also get the Bluetooth controller and the selected-radio group, so their
        // output follows both Bluetooth visibility and the current selection.
        radioLabelLayer = new RadioLabelLayer(
                mapModel,
                accessPointRepository,
                bluetoothLayerController,
                accessPointService.getSelectedRadios(),
                Optional.empty(), Optional.empty());

        antennaLayer = new AntennaLayer(
                mapModel,
                accessPointRepository,
                Optional.empty(),
                bluetoothLayerController, Optional.empty());

        // RadioFinder gets both the Bluetooth and radios controllers; findRadioByPosition relies
        // on it for every single-radio hit test.
        this.radioFinder = new RadioFinder(
                mapPresentationModel,
                bluetoothLayerController,
                radiosLayerController);

    }

    @Override
    public void start(PluginManager manager) {
        // These three controllers exist only inside start; afterwards they are reachable through
        // the manager and the listeners added below.
        final DefaultLayerController antennasRadiationLayerController = new DefaultLayerController();
        final DefaultLayerController coveragePerimeterLayerController = new DefaultLayerController();
        // Unlike the others this controller is built with a false argument; it is shared by both
        // name-label layers.
        final DefaultLayerController nameLayerController = new DefaultLayerController(false);

        // One popup menu instance is shared by both the access point tool and the Bluetooth beacon
        // tool.
        CompositePopupMenu pin = makeAccessPointPopupMenu(radiosLayerController, bluetoothLayerController);
        manager.addTool(
                ID,
                new AccessPointTool(
                        accessPointService,
                        mapPresentationModel,
                        commandExecutor,
                        pin,
                        accessPointRadioConfigurationController,
                        rootLayerController, bluetoothLayerController, accessPointCoveragePerimeterController,
                        handleSource,
                        snapperController, radioFinder, analyticsService));
        manager.addTool(
                BLUETOOTH_TOOL_ID,
                new BluetoothBeaconTool(
                        accessPointService,
                        mapPresentationModel,
                        commandExecutor,
                        pin,
                        accessPointRadioConfigurationController,
                        rootLayerController, bluetoothLayerController, accessPointCoveragePerimeterController,
                        handleSource,
                        snapperController, radioFinder, analyticsService));
        // bindVisibilityToLayer is handed straight to addLayer, so its return value is what the
        // manager registers under each key.
        manager.addLayer(ID, rootLayerController.bindVisibilityToLayer(accessPointLayer));
        manager.addLayer(ANTENNAS_RADIATION_LAYER_ID, antennasRadiationLayerController.bindVisibilityToLayer(antennaLayer));
        manager.addLayer(BLUETOOTH_LAYER_ID, bluetoothLayerController.bindVisibilityToLayer(bluetoothLayer));
        manager.addLayer(RADIOS_LAYER_ID, radiosLayerController.bindVisibilityToLayer(radioLabelLayer));
        // Both name-label layers bind to nameLayerController and differ only in their boolean
        // argument; only NAME_LAYER_ID gets that controller registered, so toggling it shows or
        // hides both.
        manager.addLayer(NAME_LAYER_ID, nameLayerController.bindVisibilityToLayer(new AccessPointNameLabelLayer(
                                mapModel,
                                accessPointRepository,
                                Optional.empty(),
                                false,
                                bluetoothLayerController,
                                Optional.empty()
                        )
                ));
        manager.addLayer(BLUETOOTH_NAME_LAYER_ID, nameLayerController.bindVisibilityToLayer(new AccessPointNameLabelLayer(
                                mapModel,
                                accessPointRepository,
                                Optional.empty(),
                                true,
                                bluetoothLayerController,
                                Optional.empty()
                        )
                ));
        // Optional.ofNullable lets the coverage layer be built even when no coverage behaviour was
        // supplied.
        manager.addLayer(COVERAGE_PERIMETER_ID, coveragePerimeterLayerController.bindVisibilityToLayer(new CoveragePlanningLayer(
                mapModel,
                Optional.ofNullable(accessPointCoveragePerimeterController),
                accessPointRepository,
                mapRepository, capacityRelatedAreaRepository,
                domainExecutor)));
        // Six controllers are registered against seven layers; BLUETOOTH_NAME_LAYER_ID has no
        // controller of its own because it shares nameLayerController.
        manager.addLayerController(ID, rootLayerController);
        manager.addLayerController(ANTENNAS_RADIATION_LAYER_ID, antennasRadiationLayerController);
        manager.addLayerController(COVERAGE_PERIMETER_ID, coveragePerimeterLayerController);
        manager.addLayerController(RADIOS_LAYER_ID, radiosLayerController);
        manager.addLayerController(BLUETOOTH_LAYER_ID, bluetoothLayerController);
        manager.addLayerController(NAME_LAYER_ID, nameLayerController);
        // Freeze, multi-radio and antenna-linking contributors are combined under one key, so a
        // single handle popup draws on all three.
        manager.addHandlePopupMenuContributor(
                ID,
                new CompositeHandlePopupMenuContributor(
                        new FreezePopupMenuContributor(accessPointService, clock),
                        new MultiRadioAccessPointHandlePopupMenuContributor(
                                accessPointService,
                                commandExecutor),
                        new LinkAntennasPopupMenuContributor(
                                accessPointService.getSelectedRadios(),
                                commandExecutor)));
        // Both handle sources below are created through this one LayerHandleController built on
        // the root controller.
        LayerHandleController layerHandleController = new LayerHandleController(rootLayerController);
        manager.addHandleSource(
                ID,
                layerHandleController.create(handleSource));
        manager.addHandleSource(
                ANTENNA_DIRECTION_ID,
                layerHandleController.create(
                        new AntennaHandleSource(
                                accessPointRepository,
                                mapPresentationModel.getTransform(),
                                antennasRadiationLayerController,
                                bluetoothLayerController)));
        // Each call to start adds another listener to the position selector.
        positionSelector.addListener(selectRadiosNearPosition());
        manager.addPointBasedPopupMenuContributor(
                ID,
                new EditAccessPointPopupMenu(
                        accessPointService,
                        mapPresentationModel,
                        radiosLayerController,
                        commandExecutor,
                        txPowerUnitSelection,
                        imageHandler, bluetoothLayerController, projectService,
                        radioFinder, lengthUnitSelection, antennaTypeRepository, systemSettings, regDomainSelection, heatmapSystem));
        // Keeps the root controller and its children consistent: hiding the root hides all four
        // children, and showing it while radios, antennas and names are all hidden turns on all
        // four, Bluetooth included. Bluetooth is not part of that check, so if only Bluetooth was
        // visible when the root is shown, the other three are still turned on. If any one of
        // radios, antennas or names is already visible, nothing is changed.
        rootLayerController.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                if (!rootLayerController.isLayerVisible()) {
                    radiosLayerController.setLayerVisible(false);
                    bluetoothLayerController.setLayerVisible(false);
                    antennasRadiationLayerController.setLayerVisible(false);
                    nameLayerController.setLayerVisible(false);
                } else if (!radiosLayerController.isLayerVisible()
                        && !antennasRadiationLayerController.isLayerVisible()
                        && !nameLayerController.isLayerVisible()) {
                    // Auto-enable some if nothing else is enabled
                    radiosLayerController.setLayerVisible(true);
                    bluetoothLayerController.setLayerVisible(true);
                    antennasRadiationLayerController.setLayerVisible(true);
                    nameLayerController.setLayerVisible(true);
                }
            }
        });
        // Showing a child while the root is hidden makes the root visible again; hiding a child
        // never touches the root. The same rule repeats for the Bluetooth, antenna and name
        // controllers below.
        radiosLayerController.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                if (radiosLayerController.isLayerVisible() && !rootLayerController.isLayerVisible()) {
                    rootLayerController.setLayerVisible(true);
                }
            }
        });
        bluetoothLayerController.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                if (bluetoothLayerController.isLayerVisible() && !rootLayerController.isLayerVisible()) {
                    rootLayerController.setLayerVisible(true);
                }
            }
        });
        antennasRadiationLayerController.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                if (antennasRadiationLayerController.isLayerVisible() && !rootLayerController.isLayerVisible()) {
                    rootLayerController.setLayerVisible(true);
                }
            }
        });
        nameLayerController.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                if (nameLayerController.isLayerVisible() && !rootLayerController.isLayerVisible()) {
                    rootLayerController.setLayerVisible(true);
                }
            }
        });
    }

    /**
     * Wraps a new EditAccessPointPopupMenu, a separate instance from the one registered as a
     * point-based contributor in start, and uses the controllers passed in rather than the fields.
     */
    protected CompositePopupMenu makeAccessPointPopupMenu(DefaultLayerController radiosController, DefaultLayerController bluetoothController) {
        return new CompositePopupMenu(
                new PopupMenuAdapter(new EditAccessPointPopupMenu(
                        accessPointService,
                        mapPresentationModel,
                        radiosController,
                        commandExecutor,
                        txPowerUnitSelection,
                        imageHandler, bluetoothController, projectService,
                        radioFinder, lengthUnitSelection, antennaTypeRepository, systemSettings, regDomainSelection, heatmapSystem)));
    }

    /**
     * Builds the listener that start registers on the position selector; all three callbacks work
     * on the selected-radio group held by accessPointService.
     */
    private APSelectionListener<Position> selectRadiosNearPosition() {
        return new APSelectionListener<Position>() {

            @Override
            public void toggleSelection(Position position) {
                // A hit access point counts as selected only when all its radios are: with radios
                // A and B and only A selected, a toggle adds both, and the next toggle removes
                // both. If no access point is hit, a single radio near the position is toggled
                // instead; if neither is found, nothing changes.
                RadioGroup selectedRadios = accessPointService.getSelectedRadios();
                final Optional<AccessPoint> closestAp = findAccessPointByPosition(position, accessPointRepository);
                if (closestAp.isPresent()) {
                    if (selectedRadios.listMembers().containsAll(closestAp.get().getRadios())) {
                        selectedRadios.removeAll(closestAp.get().getRadios());
                    } else {
                        selectedRadios.addAll(closestAp.get().getRadios());
                    }
                } else {
                    Optional<Radio> closest = findRadioByPosition(position);
                    if (closest.isPresent()) {
                        if (selectedRadios.contains(closest.get())) {
                            selectedRadios.remove(closest.get());
                        } else {
                            selectedRadios.add(closest.get());
                        }
                    }
                }

            }

            @Override
            public void select(Position position) {
                RadioGroup selectedRadios = accessPointService.getSelectedRadios();
                final Optional<AccessPoint> closestAp = findAccessPointByPosition(position, accessPointRepository);
                if (closestAp.isPresent()) {
                    if (!selectedRadios.listMembers().containsAll(closestAp.get().getRadios())) {
                        selectedRadios.addAll(closestAp.get().getRadios());
                    }
                } else {
                    Optional<Radio> closest = findRadioByPosition(position);
                    if (closest.isPresent() && !selectedRadios.contains(closest.get())) {
                        selectedRadios.add(closest.get());
                    }
                }
            }

            @Override
            public void clearSelection() {
                // Clearing goes through the service, not the RadioGroup directly.
                accessPointService.clearSelectedRadios();
            }
        };
    }

    /**
     * Returns empty whenever the root layer is hidden, so hidden access points can't be picked;
     * Bluetooth visibility is passed on to the finder, and a new AccessPointFinder is built on
     * each call.
     */
    Optional<AccessPoint> findAccessPointByPosition(Position position, AccessPointRepository accessPoints) {
        if (rootLayerController.isLayerVisible()) {
            return new AccessPointFinder(mapPresentationModel)
                    .findClosestAccessPoint(position, accessPoints, bluetoothLayerController.isLayerVisible());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Only access points on the same map as the position, matched by map id, are searched; an
     * empty repository or no match gives an empty result. The root controller is not checked here,
     * and because the candidates sit in a Set from Collectors.toSet, the search order is
     * unspecified: when several access points have a radio at the point, which one wins is not
     * defined.
     */
    Optional<Radio> findRadioByPosition(Position position) {
        Set<AccessPoint> aps = accessPointRepository.stream()
                .filter(ap -> position.getMap().getId().equals(ap.getPosition().getMap().getId()))
                .collect(Collectors.toSet());

        for (AccessPoint ap : aps) {
            // The first radio found is returned and the remaining access points are not searched.
            Optional<Radio> radio = radioFinder.findFromAp(ap, position.getPoint());
            if (radio.isPresent()) {
                return radio;
            }
        }
        return Optional.empty();
    }

    /**
     * Activates each wrapped menu on the same builder and point, in the order they were passed to
     * the constructor.
     */
    static class CompositePopupMenu implements PopupMenu {

        private final List<PopupMenu> menus;

        public CompositePopupMenu(PopupMenu... menus) {
            // Arrays.asList gives a fixed-size list backed by the varargs array; the menus cannot
            // be added or removed after construction.
            this.menus = Arrays.asList(menus);
        }

        @Override
        public void activate(JfxPopupMenuBuilder menuBuilder, Point<Double> point) {
            for (PopupMenu menu : menus) {
                menu.activate(menuBuilder, point);
            }
        }
    }

    /**
     * Lets a point-based contributor stand in as a PopupMenu by forwarding activate to contribute
     * with the same builder and point.
     */
    static class PopupMenuAdapter implements PopupMenu {
        private final PointBasedPopupMenuContributor contributor;

        public PopupMenuAdapter(PointBasedPopupMenuContributor contributor) {
            this.contributor = contributor;
        }

        @Override
        public void activate(JfxPopupMenuBuilder menuBuilder, Point<Double> point) {
            contributor.contribute(menuBuilder, point);
        }
    }
}
