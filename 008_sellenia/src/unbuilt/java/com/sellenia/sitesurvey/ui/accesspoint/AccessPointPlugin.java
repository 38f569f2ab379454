/*
 * Wires the access point feature into the map when start is called. It builds the graphics factory
 * and mapper, the placement and composite tools, popup menus, layers, layer controllers and handle
 * sources, and registers them with the plugin manager. The constructor only stores its
 * collaborators, so the tool and handle source fields stay null until start runs. The service's
 * selected access points group is shared by the graphics factory, the mapper, the position
 * listener and countSelectedRadios, so all of them see the same selection. A survey recorder
 * listener dims the access point layer while recording.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.accesspoint.list.Editor;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;
import com.sellenia.sitesurvey.ui.view.ZoomPopupMenu;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.AlphaCompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;
import com.sellenia.ui.graphics.LazyMapperGraphicsElement;
import com.sellenia.ui.graphics.NullGraphicsElement;
import com.sellenia.ui.graphics.layers.AbstractLayerController;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.menu.PopupMenuBuilder;
import com.sellenia.ui.transform.ZoomController;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class AccessPointPlugin implements Plugin {

    protected static final Logger LOGGER = Logger.getLogger(AccessPointPlugin.class);
    public static final String ID = AccessPointPlugin.class.getName();
    /**
     * Layer id for access point names. Its layer draws nothing itself, and its controller switches
     * name display in the mapper instead.
     */
    public static final String NAME_LAYER_ID = ID + ".apNames";
    public static final String TOOL_ID = ID + ".tool";
    public static final String COMPOSITE_TOOL_ID = ID + ".composite_tool";
    /**
     * A plain Object used only as an identity key for the antenna direction handle source, so it
     * equals nothing but itself.
     */
    public static final Object ANTENNA_DIRECTION_ID = new Object();

    private final GraphicsUpdater graphicsUpdater;
    private AccessPointTool accessPointTool;
    private CompositeAccessPointTool compositeAccessPointTool;
    private AccessPointHandleSource handleSource;
    private final MapPresentationModel mapPresentationModel;
    private final CommandExecutor commandExecutor;
    private final AccessPointService accessPointService;
    private final PositionSelector positionSelector;
    private final ZoomController zoomController;
    private final CompositeAccessPointRepository compositeAccessPointRepository;
    private final Editor<SimulatedRadio> radioEditor;
    private final SurveyRecorder surveyRecorder;
    private final TimeSource clock;

    public AccessPointPlugin(MapPresentationModel mapPresentationModel, CompositeAccessPointRepository compositeAccessPointRepository,
            GraphicsUpdater graphicsUpdater, CommandExecutor commandExecutor, AccessPointService accessPointService,
            PositionSelector positionSelector, ZoomController zoomController, Editor<SimulatedRadio> radioEditor,
            SurveyRecorder surveyRecorder, TimeSource clock) {
        this.mapPresentationModel = mapPresentationModel;
        this.compositeAccessPointRepository = compositeAccessPointRepository;
        this.graphicsUpdater = graphicsUpdater;
        this.commandExecutor = commandExecutor;
        this.accessPointService = accessPointService;
        this.positionSelector = positionSelector;
        this.zoomController = zoomController;
        this.radioEditor = radioEditor;
        this.surveyRecorder = surveyRecorder;
        this.clock = clock;
    }

    @Override
    public void start(PluginManager pluginManager) {
        // The factory is created first because the mapper needs it. A system property can choose
        // its class; see createGraphicsFactory.
        AccessPointGraphicsFactory accessPointGraphicsFactory = createGraphicsFactory();
        DefaultLayerController accessPointLayerController = new DefaultLayerController();
        AccessPointGraphicsMapper accessPointGraphicsMapper = new AccessPointGraphicsMapper(compositeAccessPointRepository,
                mapPresentationModel, accessPointGraphicsFactory, graphicsUpdater, accessPointService.getMyAccessPointsGroup(),
                accessPointService.getSelectedAccessPointsGroup());
        // The mapper is started here, before the layer element that renders through it is built
        // and registered.
        accessPointGraphicsMapper.start();
        accessPointTool = new AccessPointTool(accessPointService, mapPresentationModel, commandExecutor,
                new ZoomPopupMenu(zoomController));
        handleSource = new AccessPointHandleSource(compositeAccessPointRepository, accessPointService);
        PopupMenu zoomPopupMenu = new ZoomPopupMenu(zoomController);
        // The edit radio contributor is adapted to PopupMenu so it can be combined with the zoom
        // menu. The composite runs the radio entries first, then the zoom entries.
        PopupMenu radioPopupMenu = new PopupMenuAdapter(new EditRadioPopupMenu(accessPointService, 
                mapPresentationModel, radioEditor));
        PopupMenu compositeMenu = new CompositePopupMenu(radioPopupMenu, zoomPopupMenu);
        compositeAccessPointTool = new CompositeAccessPointTool(accessPointService,
                mapPresentationModel, commandExecutor, compositeMenu, radioEditor);
        // One handle controller serves both the access point handles and the antenna direction
        // handles, and ties both to the access point layer controller.
        LayerHandleController accessPointLayerhandleController = new LayerHandleController(accessPointLayerController);
        
        LayerController accessPointNamesController = createAccessPointNamesLayerController(accessPointGraphicsMapper);

        pluginManager.addTool(TOOL_ID, accessPointTool);
        pluginManager.addTool(COMPOSITE_TOOL_ID, compositeAccessPointTool);
        GraphicsElement accessPointsLayerElement = accessPointLayerController.createElement(
                LazyMapperGraphicsElement.create(accessPointGraphicsMapper, graphicsUpdater), graphicsUpdater);
        
        // Wrapping the layer lets the recording listener below change its opacity without
        // rebuilding the layer.
        final AlphaCompositeGraphicsElement accessPointsWithAlpha = new AlphaCompositeGraphicsElement(accessPointsLayerElement);
        surveyRecorder.addListener(new BaseRecordingBuilderListener() {
            @Override
            public void recordingStarted() {
                // Half opacity while a survey is being recorded; recordingStopped restores full
                // opacity.
                accessPointsWithAlpha.setAlpha(0.5f);
            }
            @Override
            public void recordingStopped() {
                accessPointsWithAlpha.setAlpha(1f);
            }      
        });
        pluginManager.addLayer(ID, accessPointsWithAlpha);
        pluginManager.addLayerController(ID, accessPointLayerController);
        pluginManager.addHandleSource(ID, accessPointLayerhandleController.create(handleSource));
        pluginManager.addHandlePopupMenuContributor(ID, new AccessPointHandlePopupMenuContributor(accessPointService, commandExecutor, clock));
        // The names layer renders nothing. Names appear through the mapper when the controller
        // from createAccessPointNamesLayerController is made visible.
        pluginManager.addLayer(NAME_LAYER_ID, new NullGraphicsElement());
        pluginManager.addLayerController(NAME_LAYER_ID, accessPointNamesController);
        // Registered under the identity key ANTENNA_DIRECTION_ID rather than a string id, using
        // the map transform of the presentation model.
        pluginManager.addHandleSource(ANTENNA_DIRECTION_ID, accessPointLayerhandleController.create(new AntennaHandleSource(
                compositeAccessPointRepository, mapPresentationModel.getTransform())));
        
        // Runs on every position selector update and changes which radios near the chosen position
        // are selected. It does nothing while the access point layer is hidden.
        positionSelector.addUpdateListener(new UpdateListener() {
            public void stateUpdated() {
                if (!accessPointLayerController.isLayerVisible()) return;
                
                RadioGroup selectedAccessPointsGroup = accessPointService.getSelectedAccessPointsGroup();
                
                List<Radio> nearestRadios = getNearestRadios(positionSelector.getPosition());
                
                // Example: with three nearest radios and one selected, 3 > 1 and 3 != 1, so all
                // three are added. With all three selected, or with a single radio, the else
                // branch toggles each one, so the three would all be removed. An empty list
                // changes nothing.
                if (nearestRadios.size() > 1 && nearestRadios.size() != countSelectedRadios(nearestRadios)) {
                    // Not all nearest radios selected; select all.
                    for (Radio each : nearestRadios) {
                        selectedAccessPointsGroup.add(each);
                    }
                } else {
                    // Otherwise toggle the selection of each nearest radio.
                    for (Radio each : nearestRadios) {
                        if (selectedAccessPointsGroup.contains(each)) {
                            selectedAccessPointsGroup.remove(each);
                        } else {
                            selectedAccessPointsGroup.add(each);
                        }
                    }
                }
            }
        });
        
        // A separate EditRadioPopupMenu instance serves point based popup menus, apart from the
        // one inside the composite tool's menu.
        pluginManager.addPointBasedPopupMenuContributor(ID, new EditRadioPopupMenu(accessPointService, mapPresentationModel, radioEditor)); 
    }

    /**
     * Loads a custom factory whose class is named by the access.point.graphics.factory.class
     * system property, through a public constructor taking a Transform and a RadioGroup. That
     * factory receives the map transform and the selected group. Any Throwable, from a missing
     * class to a failing constructor, is logged at info level, and then the default factory is
     * used; the default also receives my access points group.
     */
    @SuppressWarnings("unchecked")
    private AccessPointGraphicsFactory createGraphicsFactory() {
        String factoryClassName = System.getProperty("access.point.graphics.factory.class");
        if (factoryClassName != null) {
            ClassLoader classLoader = this.getClass().getClassLoader();
            try {
                Class<AccessPointGraphicsFactory> factoryClass = 
                    (Class<AccessPointGraphicsFactory>) Class.forName(factoryClassName, true, classLoader);
                Constructor<AccessPointGraphicsFactory> constructor = 
                    factoryClass.getConstructor(Transform.class, RadioGroup.class);
                return constructor.newInstance(mapPresentationModel.getTransform(), accessPointService.getSelectedAccessPointsGroup());
            } catch (Throwable t) {
                Logger.getLogger(AccessPointPlugin.class).info("Could not load " + factoryClassName);
            }
        }
        return new DefaultAccessPointGraphicsFactory(mapPresentationModel.getTransform(), 
                accessPointService.getSelectedAccessPointsGroup(), accessPointService.getMyAccessPointsGroup());
    }

    /**
     * Counts how many of the given radios are in the selected group, so a radio listed twice is
     * counted twice. The position listener compares this count with the list size to tell whether
     * every nearest radio is already selected.
     */
    protected int countSelectedRadios(List<Radio> nearestRadios) {
        int count = 0;
        for (Radio each : nearestRadios) {
            if (accessPointService.getSelectedAccessPointsGroup().contains(each)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Builds a controller whose visibility flag is mirrored into the mapper's name visibility.
     * Calling setLayerVisible(false) at creation pushes the hidden starting state to the mapper as
     * well.
     */
    private LayerController createAccessPointNamesLayerController(final AccessPointGraphicsMapper accessPointGraphicsMapper) {
        AbstractLayerController namesLayerController = new AbstractLayerController() {
            private boolean visible = false;
            @Override
            public boolean isLayerVisible() {
                return visible;
            }
            @Override
            public void setLayerVisible(boolean visible) {
                this.visible = visible;
                accessPointGraphicsMapper.setAccessPointNameVisibility(visible);
            }
        };
        namesLayerController.setLayerVisible(false);
        return namesLayerController;
    }

    /**
     * A new RadioFinder is built for each lookup, so no finder state is kept between position
     * updates.
     */
    @SuppressWarnings("unchecked")
    protected List<Radio> getNearestRadios(Position position) {
        return new RadioFinder(accessPointService, mapPresentationModel).find(position, compositeAccessPointRepository);
    }
    
    /**
     * Adapts a point based contributor to the PopupMenu interface by passing the builder and point
     * through unchanged.
     */
    class PopupMenuAdapter implements PopupMenu {

        private final PointBasedPopupMenuContributor contributor;

        public PopupMenuAdapter(PointBasedPopupMenuContributor contributor) {
            this.contributor = contributor;
        }

        public void activate(PopupMenuBuilder builder, Point<Double> point) {
            contributor.contribute(builder, point);
        }
        
    }
    
    /**
     * Activates its menus in the order given, each adding to the same builder. The list is a fixed
     * size view of the constructor arguments.
     */
    class CompositePopupMenu implements PopupMenu {

        private final List<PopupMenu> menus;

        public CompositePopupMenu(PopupMenu... menus) {
            this.menus = Arrays.asList(menus);
        }

        public void activate(PopupMenuBuilder builder, Point<Double> point) {
            for (PopupMenu each : menus) {
                each.activate(builder, point);
            }
        }
        
    }

}
