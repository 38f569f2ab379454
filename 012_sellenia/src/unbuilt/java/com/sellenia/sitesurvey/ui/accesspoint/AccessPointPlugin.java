/*
 * Wires the access point feature into the plugin manager. In start() it builds the graphics
 * factory and mapper, two tools, handle sources for access points and antenna direction, popup
 * menus and layer controllers, then registers them under keys derived from the class name. The
 * access point layer shows the mapper's graphics, while the names layer has no graphics of its
 * own: its controller only switches name drawing in the mapper. A listener on the position
 * selector changes the selected radio group for radios near the chosen position, but only while
 * the access point layer is visible.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedAccessPoint;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.accesspoint.list.Editor;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;
import com.sellenia.sitesurvey.ui.view.ZoomPopupMenu;
import com.sellenia.survey.model.map.Position;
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

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class AccessPointPlugin implements Plugin {

    protected static final Logger LOGGER = Logger.getLogger(AccessPointPlugin.class);

    /**
     * Built from the class name so the keys are specific to this plugin; the names layer and the
     * tools add suffixes to it.
     */
    public static final String ID = AccessPointPlugin.class.getName();
    public static final String NAME_LAYER_ID = ID + ".apNames";
    public static final String TOOL_ID = ID + ".tool";
    public static final String COMPOSITE_TOOL_ID = ID + ".composite_tool";
    /**
     * A bare Object compares by identity, so only this constant can name the antenna direction
     * handle source.
     */
    public static final Object ANTENNA_DIRECTION_ID = new Object();

    private final GraphicsUpdater graphicsUpdater;
    /**
     * Assigned only in start(), so it stays null until then.
     */
    private AccessPointTool accessPointTool;
    private CompositeAccessPointTool compositeAccessPointTool;
    private AccessPointHandleSource handleSource;

    private final MapPresentationModel mapPresentationModel;
    private final CommandExecutor commandExecutor;
    private final AccessPointService accessPointService;
    private final PositionSelector positionSelector;
    private final ZoomController zoomController;
    private final CompositeAccessPointRepository compositeAccessPointRepository;
    private final Editor<SimulatedAccessPoint> radioEditor;

    public AccessPointPlugin(
            MapPresentationModel mapPresentationModel,
            CompositeAccessPointRepository compositeAccessPointRepository,
            GraphicsUpdater graphicsUpdater,
            CommandExecutor commandExecutor,
            AccessPointService accessPointService,
            PositionSelector positionSelector,
            ZoomController zoomController,
            Editor<SimulatedAccessPoint> radioEditor) {

        this.mapPresentationModel = mapPresentationModel;
        this.compositeAccessPointRepository = compositeAccessPointRepository;
        this.graphicsUpdater = graphicsUpdater;
        this.commandExecutor = commandExecutor;
        this.accessPointService = accessPointService;
        this.positionSelector = positionSelector;
        this.zoomController = zoomController;
        this.radioEditor = radioEditor;
    }

    @Override
    public void start(final PluginManager pluginManager) {

        // The factory gets the same selected and own groups that the mapper listens to, so changes
        // in either group trigger a repaint.
        AccessPointGraphicsFactory accessPointGraphicsFactory = new DefaultAccessPointGraphicsFactory(
                mapPresentationModel.getTransform(),
                accessPointService.getSelectedAccessPointsGroup(),
                accessPointService.getMyAccessPointsGroup());
        final DefaultLayerController accessPointLayerController = new DefaultLayerController();
        AccessPointGraphicsMapper accessPointGraphicsMapper = new AccessPointGraphicsMapper(
                 compositeAccessPointRepository, mapPresentationModel,
                accessPointGraphicsFactory, graphicsUpdater,
                accessPointService.getMyAccessPointsGroup(), accessPointService.getSelectedAccessPointsGroup());
        // Started before the layer is registered, so the graphics are already filled when the
        // layer is created.
        accessPointGraphicsMapper.start();

        // The plain tool gets only a zoom menu, while the composite tool gets the radio-edit menu
        // combined with a separate zoom menu instance.
        accessPointTool = new AccessPointTool(accessPointService, mapPresentationModel,
                commandExecutor, new ZoomPopupMenu(zoomController));
        handleSource = new AccessPointHandleSource(compositeAccessPointRepository, accessPointService,
                mapPresentationModel.getTransform());

        PopupMenu zoomPopupMenu = new ZoomPopupMenu(zoomController);

        PopupMenu radioPopupMenu = new PopupMenuAdapter(
            new EditRadioPopupMenu(accessPointService, mapPresentationModel, radioEditor));
        // The radio menu's items are contributed before the zoom menu's, following the order of
        // the arguments.
        PopupMenu compositeMenu = new CompositePopupMenu(radioPopupMenu, zoomPopupMenu);

        compositeAccessPointTool = new CompositeAccessPointTool(accessPointService,
                mapPresentationModel, commandExecutor, compositeMenu, radioEditor);

        // One layer handle controller wraps both the access point and the antenna handle sources,
        // so both are tied to the access point layer's controller.
        LayerHandleController accessPointLayerhandleController = new LayerHandleController(
                accessPointLayerController);

        LayerController accessPointNamesController = createAccessPointNamesLayerController(accessPointGraphicsMapper);

        pluginManager.addTool(TOOL_ID, accessPointTool);
        pluginManager.addTool(COMPOSITE_TOOL_ID, compositeAccessPointTool);
        pluginManager.addLayer(
                ID,
                accessPointLayerController.createElement(
                        LazyMapperGraphicsElement.create(accessPointGraphicsMapper, graphicsUpdater),
                        graphicsUpdater));

        pluginManager.addLayerController(ID, accessPointLayerController);
        pluginManager.addHandleSource(ID, accessPointLayerhandleController.create(handleSource));
        pluginManager.addHandlePopupMenuContributor(
                ID,
                new AccessPointHandlePopupMenuContributor(accessPointService, commandExecutor));
        // Registered with an empty element because the names are drawn by the mapper; this layer
        // exists only to carry a controller that switches them on and off.
        pluginManager.addLayer(NAME_LAYER_ID, new NullGraphicsElement());
        pluginManager.addLayerController(NAME_LAYER_ID, accessPointNamesController);

        pluginManager.addHandleSource(ANTENNA_DIRECTION_ID, accessPointLayerhandleController.create(
                new AntennaHandleSource(compositeAccessPointRepository, mapPresentationModel.getTransform())));

        positionSelector.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                // While the access point layer is hidden, picking a position leaves the selection
                // unchanged.
                if (!accessPointLayerController.isLayerVisible()) return;
                RadioGroup selectedAccessPointsGroup = accessPointService.getSelectedAccessPointsGroup();

                // Example: with three nearby radios and one selected, all three are added; with
                // all three already selected, each is toggled off; a single radio is toggled; an
                // empty list changes nothing.
                List<AccessPoint> nearestRadios = getNearestRadios(positionSelector.getPosition());

                // Several nearby radios that are not all selected get selected together;
                // otherwise each nearby radio's selection is toggled.
                if (nearestRadios.size() > 1 && nearestRadios.size() != countSelectedRadios(nearestRadios)) {
                    for (AccessPoint each : nearestRadios) {
                        selectedAccessPointsGroup.add(each);
                    }
                } else {
                    for (AccessPoint each : nearestRadios) {
                        if (selectedAccessPointsGroup.contains(each)) {
                            selectedAccessPointsGroup.remove(each);
                        } else {
                            selectedAccessPointsGroup.add(each);
                        }
                    }
                }
            }

        });

        // A separate EditRadioPopupMenu instance serves point-based popups; the one at
        // construction of the composite tool is wrapped for that tool only.
        pluginManager.addPointBasedPopupMenuContributor(ID, new EditRadioPopupMenu(accessPointService,
                mapPresentationModel, radioEditor));
    }

    /**
     * @param nearestRadios The nearest radios
     * @return The number of radios that are selected.
     */
    protected int countSelectedRadios(List<AccessPoint> nearestRadios) {
        // Each entry is counted on its own, so a radio listed twice adds to the count twice.
        int count = 0;
        for (AccessPoint each : nearestRadios) {
            // The selected group is fetched from the service again for each radio.
            if (accessPointService.getSelectedAccessPointsGroup().contains(each)) {
                count++;
            }
        }
        return count;
    }

    private LayerController createAccessPointNamesLayerController(
            final AccessPointGraphicsMapper accessPointGraphicsMapper) {

        // The controller keeps the visibility flag itself; the mapper only receives the change.
        AbstractLayerController namesLayerController = new AbstractLayerController() {
            private boolean visible = false;

            @Override
            public boolean isLayerVisible() {
                return visible;
            }

            @Override
            public void setLayerVisible(boolean visible) {
                this.visible = visible;
                // The mapper updates its factory and requests a repaint, so names appear or vanish
                // on the next rebuild.
                accessPointGraphicsMapper.setAccessPointNameVisibility(visible);
            }

        };

        // Pushed through the setter at creation so the factory's name setting matches the
        // controller's initial false state, whatever the factory's default is.
        namesLayerController.setLayerVisible(false);
        return namesLayerController;
    }

    protected List<AccessPoint> getNearestRadios(Position position) {
        // A new finder is built for each call; it searches the repository using the service and
        // the current map model.
        return new RadioFinder(accessPointService, mapPresentationModel).find(position,
                compositeAccessPointRepository);
    }

    // Exposes a PointBasedPopupMenuContributor as a PopupMenu.
    class PopupMenuAdapter implements PopupMenu {
        /**
         * Handed the builder and point unchanged on every activation.
         */
        private final PointBasedPopupMenuContributor contributor;

        public PopupMenuAdapter(PointBasedPopupMenuContributor contributor) {
            this.contributor = contributor;
        }

        @Override
        public void activate(PopupMenuBuilder builder, Point<Double> point) {
            this.contributor.contribute(builder, point);
        }
    }

    class CompositePopupMenu implements PopupMenu {
        private final List<PopupMenu> menus;

        public CompositePopupMenu(PopupMenu... menus) {
            // A fixed-size list view backed by the varargs array.
            this.menus = Arrays.asList(menus);
        }

        @Override
        public void activate(PopupMenuBuilder builder, Point<Double> point) {
            // Every menu gets the same builder and point, so all their items end up in one popup.
            for(PopupMenu each : menus) {
                each.activate(builder, point);
            }
        }
    }
}
