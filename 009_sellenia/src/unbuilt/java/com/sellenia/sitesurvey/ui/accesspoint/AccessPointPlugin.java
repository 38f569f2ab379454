/*
 * Wires the access point feature into the plugin manager. The constructor builds the map layers,
 * handle source, radio finder and edit actions around one AccessPointEditor, and start registers
 * tools, popup menus, layers, layer controllers and handle sources. Several DefaultLayerController
 * instances are created up front and shared by layers, tools and finders, so one visibility switch
 * affects both drawing and hit-testing. A position listener changes the editor's RadioGroup: it
 * first looks for a whole access point at the clicked position and falls back to a single radio.
 * Update listeners set up in start keep the root controller and its sub-layer controllers in step.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.SignalPredictionModeSelection;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.APSelectionListener;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointFinder;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointNameLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AntennaLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.ApDistancesLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.CoveragePlanningLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.RadioLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.floor.NearestFloorAPLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.CoverageToolBehaviour;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.FloorManager;
import com.sellenia.support.WallService;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

/**
 * Constructed with its collaborators, then started once through start(PluginManager), which
 * registers everything the constructor prepared.
 */
public class AccessPointPlugin implements Plugin {

    /**
     * The ID constants are keys for the plugin manager's tool, layer and controller maps. Most
     * come from a class name, and a suffix keeps two entries that share a class apart. For
     * example, AccessPointLayer's name plus "Bluetooth" and plus "MyApIcons" give two different
     * keys.
     */
    public static final String ID = AccessPointPlugin.class.getName();
    public static final String BLUETOOTH_TOOL_ID = AccessPointPlugin.class.getName() + "Bluetooth";
    public static final String NAME_LAYER_ID = AccessPointNameLabelLayer.class.getName();
    public static final String BLUETOOTH_NAME_LAYER_ID = AccessPointNameLabelLayer.class.getName()+"Bluetooth";
    public static final String RADIOS_LAYER_ID = RadioLabelLayer.class.getName();
    public static final String ANTENNAS_RADIATION_LAYER_ID = AntennaLayer.class.getName();
    public static final String MY_ACCESS_POINTS_LAYER_ID = AccessPointLayer.class.getName() + "MyApIcons";
    public static final String COVERAGE_PERIMETER_ID = CoveragePlanningLayer.class.getName();

    public static final String BLUETOOTH_LAYER_ID = AccessPointLayer.class.getName() + "Bluetooth";

    public static final String WIDE_CHANNELS_LAYER_ID = AccessPointLayer.class.getName() + "WideChannels";

    /**
     * A plain Object used as a key, so it matches only by identity and can never equal any of the
     * String IDs above.
     */
    public static final Object ANTENNA_DIRECTION_ID = new Object();

    public static final String NEAREST_FLOOR_AP_LAYER_ID = NearestFloorAPLayer.class.getName();

    public static final String AP_DISTANCES_LAYER_ID = ApDistancesLayer.class.getName();


    /**
     * Shared with the handle source, radio label, antenna and name label layers, the radio finder
     * and both tools. Its visibility is also the flag findAccessPointByPosition passes to
     * AccessPointFinder.
     */
    private final DefaultLayerController bluetoothLayerController = new DefaultLayerController();

    private final DefaultLayerController radiosLayerController = new DefaultLayerController();
    /**
     * Parent controller: the update listeners in start link its visibility to the sub-controllers,
     * and findAccessPointByPosition finds nothing while it is hidden.
     */
    private final DefaultLayerController rootLayerController = new DefaultLayerController();
    /**
     * Only handed to RadioLabelLayer and registered under WIDE_CHANNELS_LAYER_ID; no layer of its
     * own is added under that key.
     */
    private final DefaultLayerController wideChannelsLayerController = new DefaultLayerController();
    private final DefaultLayerController nearestFloorAPLayerController = new DefaultLayerController();
    private final NearestFloorAPLayer nearestFloorAPLayer;

    private final DefaultLayerController apDistancesLayerController = new DefaultLayerController();
    /**
     * Passed to both AccessPointLayer instances, so one switch drives both of them.
     */
    private final DefaultLayerController myAccessPointsLayerController = new DefaultLayerController();
    private final MapPresentationModel mapPresentationModel;
    /**
     * The filtered view taken from the editor. Most layers get both this proxy and the editor's
     * unfiltered getAccessPointRepository().
     */
    final FilteredRepositoryProxy<AccessPoint> accessPointRepository;
    private final AccessPointHandleSource handleSource;
    private final CommandHistory commandExecutor;
    private final Executor domainExecutor;
    final AccessPointEditor accessPointService;
    private final PositionSelector positionSelector;
    private final IAccessPointRadioConfigurationController accessPointRadioConfigurationController;
    private final CoverageToolBehaviour accessPointCoveragePerimeterController;
    private final SnapperController snapperController;
    private final ReportingHooks analyticsService;
    private final MapModel mapModel;
    private final ApDistancesLayer apDistancesLayer;
    private final AccessPointLayer accessPointLayer;
    private final AccessPointLayer bluetoothLayer;
    private final RadioLabelLayer radioLabelLayer;
    private final AntennaLayer antennaLayer;
    private final MapRepository mapRepository;
    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    private final RadioFinder radioFinder;

    public AccessPointPlugin(MapPresentationModel mapPresentationModel,
                             CommandHistory commandExecutor, Executor domainExecutor,
                             AccessPointEditor accessPointService,
                             PositionSelector positionSelector,
                             IAccessPointRadioConfigurationController accessPointRadioConfigurationController,
                             PowerUnitSetting powerUnitSetting,
                             NoteImageHandler noteImageHandler, ProjectService projectService,
                             CoverageToolBehaviour accessPointCoveragePerimeterController,
                             MapRepository mapRepository,
                             CapacityRelatedAreaRepository capacityRelatedAreaRepository,
                             SnapperController snapperController,
                             MapModel mapModel,
                             AntennaTypeRepository antennaTypeRepository, LengthUnitSetting lengthUnitSetting,
                             SystemSettings settings, RegulatoryDomainSelection regulatoryDomainSelection,
                             ReportingHooks analyticsService, BuildingRepository buildingRepository,
                             ActiveMapSelection activeMapSelection,
                             SignalPredictionModeSelection signalPredictionModeSelection, FloorManager floorManager,
                             WallService wallService, ScaleMeter scaleMeter) {
        this.mapPresentationModel = mapPresentationModel;
        // Read from the editor before any layer is built, because every layer below takes this
        // proxy.
        this.accessPointRepository = accessPointService.getFilteredAccessPoints();
        this.commandExecutor = commandExecutor;
        this.domainExecutor = domainExecutor;
        this.accessPointService = accessPointService;
        this.positionSelector = positionSelector;
        this.accessPointRadioConfigurationController = accessPointRadioConfigurationController;
        this.accessPointCoveragePerimeterController = accessPointCoveragePerimeterController;
        this.mapRepository = mapRepository;
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
        // A missing coverage controller is replaced by AccessPointToolBehaviour.NONE here.
        // CoveragePlanningLayer in start receives the same controller wrapped in
        // Optional.ofNullable instead, so null is allowed for this argument.
        this.handleSource = new AccessPointHandleSource(accessPointService.getAccessPointRepository(),
                accessPointService, (accessPointCoveragePerimeterController != null) ? accessPointCoveragePerimeterController : AccessPointToolBehaviour.NONE,
                mapPresentationModel.getTransform(), bluetoothLayerController);
        this.snapperController = snapperController;
        this.mapModel = mapModel;
        this.analyticsService = analyticsService;

        // The two AccessPointLayer instances differ only in their fifth and sixth boolean
        // arguments, which are swapped. Both are registered with the editor before the label and
        // distance layers are built.
        this.accessPointLayer = new AccessPointLayer(mapModel, Optional.empty(), accessPointRepository, accessPointService.getRadioGroup(), false, true, Optional.empty(), Optional.empty(),
                true, myAccessPointsLayerController);
        this.bluetoothLayer = new AccessPointLayer(mapModel, Optional.empty(), accessPointRepository, accessPointService.getRadioGroup(), true, false, Optional.empty(), Optional.empty(), true,
                myAccessPointsLayerController);
        accessPointService.setAccessPointLayer(accessPointLayer);
        accessPointService.setSecondaryAccessPointLayer(bluetoothLayer);

        // RadioLabelLayer is the only layer given the wide-channels controller, next to the shared
        // bluetooth controller.
        this.radioLabelLayer = new RadioLabelLayer(mapModel, accessPointRepository,
                accessPointService.getAccessPointRepository(), bluetoothLayerController, wideChannelsLayerController, accessPointService.getRadioGroup(), Optional.empty(), Optional.empty());
        this.antennaLayer = new AntennaLayer(mapModel, accessPointRepository,
                accessPointService.getAccessPointRepository(), Optional.empty(), bluetoothLayerController, Optional.empty());
        this.nearestFloorAPLayer = new NearestFloorAPLayer(mapModel, buildingRepository,
                accessPointService.getFilteredAccessPoints(),
                activeMapSelection,
                signalPredictionModeSelection, accessPointService.getRadioGroup(), floorManager);
        // Takes accessPointLayer itself, so this must run after that layer is constructed.
        this.apDistancesLayer = new ApDistancesLayer(
                mapModel,
                activeMapSelection,
                accessPointRepository,
                accessPointService.getRadioGroup(),
                accessPointLayer, lengthUnitSetting,
                wallService,
                accessPointService.getAccessPointRepository(),
                scaleMeter
        );

        // Hit-testing for single radios. Its result depends on the bluetooth and radios
        // controllers passed here, and it is shared by findRadioByPosition, the popup menu and
        // both tools.
        this.radioFinder = new RadioFinder(mapPresentationModel, bluetoothLayerController, radiosLayerController);
        // The editor gets its actions manager last, after all layers exist. The analytics and
        // command-history objects are shared with the tools created in start.
        accessPointService.setActionsManager(new EditAccessPointActionsManager(commandExecutor, antennaTypeRepository, lengthUnitSetting, powerUnitSetting, regulatoryDomainSelection,
                settings, noteImageHandler, projectService, accessPointService, analyticsService));
    }

    @Override
    public void start(PluginManager manager) {
        // These three controllers are local to start, so only the listeners and registrations
        // below can reach them.
        DefaultLayerController antennaLayerController = new DefaultLayerController();
        DefaultLayerController coveragePerimeterLayerController = new DefaultLayerController();
        // Unlike the other controllers, this one is built with false. Both name label layers share
        // it, so they are shown and hidden together.
        DefaultLayerController accessPointNameLabelLayerController = new DefaultLayerController(false);


        // One menu object serves two roles: it is registered as a point-based contributor, and it
        // is wrapped for the tools through PopupMenuAdapter inside a CompositePopupMenu.
        EditAccessPointPopupMenu accessPointMenu = new EditAccessPointPopupMenu(accessPointService,
                mapPresentationModel, rootLayerController, radioFinder);
        manager.addPointBasedPopupMenuContributor(ID, accessPointMenu);
        CompositePopupMenu popupMenu = new CompositePopupMenu(new PopupMenuAdapter(accessPointMenu));
        // Both tools get the same popup menu, controllers, handle source and radio finder.
        // Selections and visibility changes made through one tool are therefore seen by the other.
        manager.addTool(ID, new AccessPointTool(accessPointService,
                mapPresentationModel, commandExecutor, popupMenu,
                accessPointRadioConfigurationController,
                rootLayerController, bluetoothLayerController,
                accessPointCoveragePerimeterController,
                handleSource, snapperController, radioFinder,
                analyticsService));

        manager.addTool(BLUETOOTH_TOOL_ID, new BluetoothBeaconTool(accessPointService,
                mapPresentationModel, commandExecutor, popupMenu,
                accessPointRadioConfigurationController,
                rootLayerController, bluetoothLayerController,
                accessPointCoveragePerimeterController,
                handleSource, snapperController, radioFinder,
                analyticsService));

        // Each layer is passed through its controller's bindVisibilityToLayer before it is
        // registered under its key.
        manager.addLayer(ID, rootLayerController.bindVisibilityToLayer(accessPointLayer));

        manager.addLayer(ANTENNAS_RADIATION_LAYER_ID,
                antennaLayerController.bindVisibilityToLayer(antennaLayer));

        manager.addLayer(BLUETOOTH_LAYER_ID,
                bluetoothLayerController.bindVisibilityToLayer(bluetoothLayer));

        manager.addLayer(RADIOS_LAYER_ID,
                radiosLayerController.bindVisibilityToLayer(radioLabelLayer));

        manager.addLayer(NAME_LAYER_ID,
                accessPointNameLabelLayerController.bindVisibilityToLayer(
                        new AccessPointNameLabelLayer(mapModel, accessPointRepository,
                                accessPointService.getAccessPointRepository(), Optional.empty(), false, bluetoothLayerController, Optional.empty())));
        // The bluetooth name layer reuses NAME_LAYER_ID's controller. No controller is registered
        // under BLUETOOTH_NAME_LAYER_ID.
        manager.addLayer(BLUETOOTH_NAME_LAYER_ID,
                accessPointNameLabelLayerController.bindVisibilityToLayer(
                        new AccessPointNameLabelLayer(mapModel, accessPointRepository,
                                accessPointService.getAccessPointRepository(), Optional.empty(), true, bluetoothLayerController, Optional.empty())));
        // Coverage work on this layer is handed to domainExecutor rather than being run here.
        manager.addLayer(COVERAGE_PERIMETER_ID, coveragePerimeterLayerController.bindVisibilityToLayer(
                new CoveragePlanningLayer(mapModel, Optional.ofNullable(accessPointCoveragePerimeterController),
                accessPointRepository, accessPointService.getAccessPointRepository(), mapRepository,
                capacityRelatedAreaRepository,
                domainExecutor)));
        manager.addLayer(NEAREST_FLOOR_AP_LAYER_ID, nearestFloorAPLayerController.bindVisibilityToLayer(nearestFloorAPLayer));
        // Needs the manager to already hold the EditPlugin tool. The cast throws
        // ClassCastException if that tool is not an EditTool.
        EditTool editTool = (EditTool) manager.getTool(EditPlugin.ID);
        editTool.linkToNearestFloorLayer(nearestFloorAPLayer);

        manager.addLayer(AP_DISTANCES_LAYER_ID, apDistancesLayerController.bindVisibilityToLayer(apDistancesLayer));

        // Controllers are registered under the same keys as their layers, except that
        // MY_ACCESS_POINTS_LAYER_ID and WIDE_CHANNELS_LAYER_ID get a controller with no layer
        // under that key.
        manager.addLayerController(ID, rootLayerController);
        manager.addLayerController(ANTENNAS_RADIATION_LAYER_ID, antennaLayerController);
        manager.addLayerController(COVERAGE_PERIMETER_ID, coveragePerimeterLayerController);

        manager.addLayerController(RADIOS_LAYER_ID, radiosLayerController);

        manager.addLayerController(BLUETOOTH_LAYER_ID, bluetoothLayerController);
        manager.addLayerController(NAME_LAYER_ID, accessPointNameLabelLayerController);
        manager.addLayerController(WIDE_CHANNELS_LAYER_ID, wideChannelsLayerController);
        manager.addLayerController(NEAREST_FLOOR_AP_LAYER_ID, nearestFloorAPLayerController);
        manager.addLayerController(AP_DISTANCES_LAYER_ID, apDistancesLayerController);
        manager.addLayerController(MY_ACCESS_POINTS_LAYER_ID, myAccessPointsLayerController);

        // Both handle sources are wrapped through the root controller, so their handles follow the
        // root layer's visibility.
        LayerHandleController layerPointController = new LayerHandleController(rootLayerController);
        manager.addHandleSource(ID, layerPointController.create(handleSource));
        manager.addHandleSource(ANTENNA_DIRECTION_ID, layerPointController.create(new AntennaHandleSource(
                accessPointService.getAccessPointRepository(), mapPresentationModel.getTransform(),
                antennaLayerController, bluetoothLayerController)));

        // From here on, position selections change the editor's RadioGroup through the listener
        // built in selectRadiosNearPosition.
        positionSelector.addListener(selectRadiosNearPosition());

        // Hiding the root layer hides all sub-layers; showing it while the main sub-layers are hidden shows them all again
        rootLayerController.addUpdateListener(() -> {
            // Hiding the root cascades to all six sub-controllers. The re-show branch checks only
            // the radios, antenna and name label controllers. For example, if only the antenna
            // layer is still visible when the root is shown, nothing else is turned on.
            if (!rootLayerController.isLayerVisible()) {
                radiosLayerController.setLayerVisible(false);
                bluetoothLayerController.setLayerVisible(false);
                antennaLayerController.setLayerVisible(false);
                accessPointNameLabelLayerController.setLayerVisible(false);
                wideChannelsLayerController.setLayerVisible(false);
                myAccessPointsLayerController.setLayerVisible(false);
            } else {
                if (!radiosLayerController.isLayerVisible() && !antennaLayerController.isLayerVisible() && !accessPointNameLabelLayerController.isLayerVisible()) {
                    radiosLayerController.setLayerVisible(true);
                    bluetoothLayerController.setLayerVisible(true);
                    antennaLayerController.setLayerVisible(true);
                    accessPointNameLabelLayerController.setLayerVisible(true);
                    wideChannelsLayerController.setLayerVisible(true);
                    myAccessPointsLayerController.setLayerVisible(true);
                }
            }
        });

        // Each sub-controller listener re-shows a hidden root when its own layer becomes visible.
        // That can run the root listener above, which, if radios, antenna and name labels are all
        // hidden, also turns those three on, along with bluetooth, wide channels and my access
        // points.
        radiosLayerController.addUpdateListener(() -> {
            if (radiosLayerController.isLayerVisible() && !rootLayerController.isLayerVisible()) {
                rootLayerController.setLayerVisible(true);
            }
        });
        bluetoothLayerController.addUpdateListener(() -> {
            if (bluetoothLayerController.isLayerVisible() && !rootLayerController.isLayerVisible()) {
                rootLayerController.setLayerVisible(true);
            }
        });
        antennaLayerController.addUpdateListener(() -> {
            if (antennaLayerController.isLayerVisible() && !rootLayerController.isLayerVisible()) {
                rootLayerController.setLayerVisible(true);
            }
        });
        accessPointNameLabelLayerController.addUpdateListener(
            () -> {
                if (accessPointNameLabelLayerController.isLayerVisible() && !rootLayerController.isLayerVisible()) {
                    rootLayerController.setLayerVisible(true);
                }
            }
        );
        myAccessPointsLayerController.addUpdateListener(() -> {
            if (myAccessPointsLayerController.isLayerVisible() && !rootLayerController.isLayerVisible()) {
                rootLayerController.setLayerVisible(true);
            }
        });
    }

    /**
     * Builds the listener that positionSelector calls. Each method looks up an access point first
     * and tries a single radio only when no access point is found.
     */
    private APSelectionListener<Position> selectRadiosNearPosition() {
        return new APSelectionListener<Position>() {

            @Override
            public void toggleSelection(Position position) {
                // The editor's RadioGroup is changed in place, not copied.
                RadioGroup selection = accessPointService.getRadioGroup();
                Optional<AccessPoint> accessPoint = findAccessPointByPosition(position, accessPointRepository);

                if (accessPoint.isPresent()) {
                    // Copying the members into a HashSet makes the containsAll check use set
                    // lookups. If all of the access point's radios are already selected, a toggle
                    // removes them; otherwise it adds all of them. An access point with zero
                    // radios counts as fully selected, so removeAll is called with an empty list.
                    if (new HashSet<>(selection.listMembers()).containsAll(accessPoint.get().getRadios())) {
                        selection.removeAll(accessPoint.get().getRadios());
                    } else {
                        selection.addAll(accessPoint.get().getRadios());
                    }
                } else {
                    Optional<Radio> radioToBeRemoved = findRadioByPosition(position);
                    if (radioToBeRemoved.isPresent()) {
                        // With no access point at the position, the single radio found there, if
                        // any, flips in or out of the selection. If nothing is found, the
                        // selection is left unchanged.
                        if (selection.contains(radioToBeRemoved.get())) {
                            selection.remove(radioToBeRemoved.get());
                        } else {
                            selection.add(radioToBeRemoved.get());
                        }
                    }
                }
            }
            @Override
            public void select(Position position) {
                RadioGroup selection = accessPointService.getRadioGroup();
                Optional<AccessPoint> accessPoint = findAccessPointByPosition(position, accessPointRepository);

                if (accessPoint.isPresent()) {
                    if (!new HashSet<>(selection.listMembers()).containsAll(accessPoint.get().getRadios())) {
                        selection.addAll(accessPoint.get().getRadios());
                    }
                } else {
                    Optional<Radio> radioToBeRemoved = findRadioByPosition(position);
                    if (radioToBeRemoved.isPresent()) {
                        if (!selection.contains(radioToBeRemoved.get())) {
                            selection.add(radioToBeRemoved.get());
                        }
                    }
                }
            }
            @Override
            public void clearSelection() {
                // Clearing is delegated to the editor rather than done on the group directly.
                accessPointService.clearRadioGroup();
            }
        };
    }

    /**
     * Returns empty whenever the root layer is hidden, so clicks then fall through to
     * findRadioByPosition. The bluetooth controller's visibility is passed to the finder on each
     * call. Callers pass the filtered proxy field for the repository parameter, which has the same
     * name.
     */
    Optional<AccessPoint> findAccessPointByPosition(Position position, FilteredRepositoryProxy<AccessPoint> accessPointRepository) {
        if (rootLayerController.isLayerVisible()) {
            return new AccessPointFinder(mapPresentationModel).findClosestAccessPoint(position, accessPointRepository, bluetoothLayerController.isLayerVisible());
        } else {
            return Optional.empty();
        }
    }

    Optional<Radio> findRadioByPosition(Position position) {
      // Keeps only access points on the same map as the position, compared with equals. Unlike the
      // access point lookup, this does not check the root layer's visibility.
      Set<AccessPoint> accessPointsInSameMap = accessPointRepository.listAll().stream()
         .filter(ap -> position.getMap().equals(ap.getMap()))
         .collect(Collectors.toSet());

      // Returns the first radio that radioFinder reports in the set's iteration order, which
      // Collectors.toSet does not fix. If no access point matches, the result is empty.
      for (AccessPoint accessPoint : accessPointsInSameMap) {
         Optional<Radio> result = this.radioFinder.findFromAp(accessPoint, position.getPoint());
         if (result.isPresent())
            return result;
      }
      return Optional.empty();
    }

    /**
     * Passes each activation to every wrapped menu, in the order given to the constructor. With no
     * menus, activate does nothing.
     */
    static class CompositePopupMenu implements PopupMenu {

        private final List<PopupMenu> menus;

        public CompositePopupMenu(PopupMenu... menus) {
            // Arrays.asList wraps the varargs array as a fixed-size list.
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
     * Lets a PointBasedPopupMenuContributor be used wherever a PopupMenu is expected, by
     * forwarding the builder and point to contribute unchanged.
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
