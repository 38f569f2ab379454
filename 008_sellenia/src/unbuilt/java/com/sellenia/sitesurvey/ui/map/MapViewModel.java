/*
 * Builds the drawing model for the map view: a root composite holding a map-image slot followed by
 * plugin layers, plus a layer-visibility menu filtered by licensed features. The constructor wires
 * the flow: updates from the observable updater reach the graphics model, transform changes become
 * bounds notifications, and active-map changes swap what the slot shows. Bitmap maps are drawn
 * through a buffer controller whose own root holds the heatmap and rails layers, and notifications
 * on the buffer notifier refresh that buffer before repainting. SVG maps instead get a fresh
 * composite of the SVG element plus those two layers.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
import com.sellenia.sitesurvey.ui.errorvector.ErrorVectorPlugin;
import com.sellenia.sitesurvey.ui.gps.GPSPlugin;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapsPlugin;
import com.sellenia.sitesurvey.ui.infrared.InfraredPlugin;
import com.sellenia.sitesurvey.ui.inspection.InspectorPlugin;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.planning.PlanningPlugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.rails.RailsPlugin;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.sitesurvey.ui.survey.SurveyDataPlugin;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.sitesurvey.ui.zone.ZonePlugin;
import com.sellenia.sitesurvey.ui.zone.selection.ZoneSelectionPlugin;
import com.sellenia.survey.image.BaseImageResourceVisitor;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.SvgImageResource;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.DefaultGraphicsModel;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.GraphicsModel;
import com.sellenia.ui.graphics.GraphicsUpdater;
import com.sellenia.ui.graphics.SlotElement;
import com.sellenia.ui.graphics.SvgGraphicsElement;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.graphics.layers.LayersSelectionModel;

import java.awt.Color;
import java.io.IOException;

public class MapViewModel {
    private final DefaultGraphicsModel graphicsModel;
    private final BufferController bufferController;
    private final AccessPointLocationAssociation accessPointLocationAssociation;

	private final LayersSelectionModel layersSelectionModel;
	private final MapCoordinateModel mapCoordinateModel;

    /**
     * Bottom child of the root hierarchy and the graphics model's bounds delegate, so the view's
     * extent follows whichever map element it currently holds.
     */
    private final SlotElement mapImageContainer = new SlotElement();
	private final PluginManager pluginManager;

	/**
	 * Read only when a bitmap map is set, so a new colour reaches the screen on the next
	 * active-map update, not at once.
	 */
	private Color background = Color.WHITE;
	
	/**
	 * SVG element of the shown SVG map; null before any SVG map and after a bitmap map replaces
	 * it. It is kept so its back buffer can be cleared when replaced.
	 */
	private SvgGraphicsElement currentSvgGraphicsElement;

	/**
	 * The buffer controller is created before the listeners are installed because setMap and
	 * notifyBuffer use it. No map is loaded here, so the slot stays empty until the active-map
	 * selection first fires.
	 */
	public MapViewModel(MapCoordinateModel mapCoordinateModel,
						PluginManager pluginManager,
						ObservableGraphicsUpdater observableGraphicsUpdater,
						ObservableGraphicsUpdater bufferNotifier) {
		this.mapCoordinateModel = mapCoordinateModel;
	    this.pluginManager = pluginManager;

		this.graphicsModel = new DefaultGraphicsModel();
	    observableGraphicsUpdater.addDelegate(graphicsModel);

	    // Heatmap and rails layers are not added by createGraphicsElementHierarchy; they reach the
	    // view only through this buffered root (bitmap maps) or the SVG composite (SVG maps).
	    CompositeGraphicsElement bufferedRoot = new CompositeGraphicsElement();
	    bufferedRoot.addElements(pluginManager.getLayer(HeatmapsPlugin.ID),
				pluginManager.getLayer(RailsPlugin.ID));

		this.bufferController = new BufferController(bufferedRoot, mapCoordinateModel.getTransform());

        graphicsModel.setElement(createGraphicsElementHierarchy(pluginManager));
        graphicsModel.setBoundsDelegate(mapImageContainer);

        // Calls arriving on bufferNotifier, bounds or graphics alike, are routed to notifyBuffer.
        bufferNotifier.addDelegate(createBufferNotifier());
	    initActiveMapListener();
	    initTransformListener();

		this.layersSelectionModel = createLayersSelectionModel(pluginManager);
		
		this.accessPointLocationAssociation = new AccessPointLocationAssociation(
				mapCoordinateModel.getMapPresentationModel(),
				mapCoordinateModel.getPointConverter());
	}

	/**
	 * Rows appear in call order, and titles prefixed with three spaces sit as sub-entries under
	 * the row above. With "Choose Test Surveys" enabled there are three survey rows (route,
	 * calibration, test); otherwise one row, the training-visibility layer, under the surveys
	 * title.
	 */
	private LayersSelectionModel createLayersSelectionModel(PluginManager pluginManager) {
		LayersSelectionModel layersSelectionModel = new LayersSelectionModel();
		addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Rails and OpenSpaces",
				RailsPlugin.ID, Messages.getString("MapViewModel.RailsLayerText")); //$NON-NLS-1$ 
		if (FeatureManager.getInstance().isEnabled("Choose Test Surveys")) {
			addLayerSelectionModel(pluginManager, layersSelectionModel, SurveyRoutePlugin.ID, Messages.getString("MapViewModel.SurveysLayerText")); //$NON-NLS-1$ 
			addLayerSelectionModel(pluginManager, layersSelectionModel, SurveyRoutePlugin.TRAINING_VISIBILITY_ID, "   " + Messages.getString("MapViewModel.CalibrationLayerText")); //$NON-NLS-1$ 
			addLayerSelectionModel(pluginManager, layersSelectionModel, SurveyRoutePlugin.TESTING_VISIBILITY_ID, "   " + Messages.getString("MapViewModel.TestLayerText")); //$NON-NLS-1$ 
		} else {
			addLayerSelectionModel(pluginManager, layersSelectionModel, SurveyRoutePlugin.TRAINING_VISIBILITY_ID, Messages.getString("MapViewModel.SurveysLayerText")); //$NON-NLS-1$ 
		}
		addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "GPS", ReferencePointTool.ID, Messages.getString("MapViewModel.GpsReferencePointsLayerText")); //$NON-NLS-1$ 
		addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Cognio Spectrum", "INTERFERER_DATA", "   " + Messages.getString("MapViewModel.InterferersLayerText")); //$NON-NLS-1$ 

		addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Zone Layer", ZonePlugin.ID, Messages.getString("MapViewModel.ZonesLayerText")); //$NON-NLS-1$ 
		addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Error Vectors", ErrorVectorPlugin.ID, Messages.getString("MapViewModel.ErrorvectorsLayerText")); //$NON-NLS-1$ 
		addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Access Point Visuals", AccessPointPlugin.ID, Messages.getString("MapViewModel.AccesspointsLayerText")); //$NON-NLS-1$ 
		addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Access Point Visuals", AccessPointPlugin.NAME_LAYER_ID, "   " +  Messages.getString("MapViewModel.AccesspointNamesLayerText")); //$NON-NLS-1$ 
		addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Alignment Point Tool", AlignmentAxisPlugin.ID, Messages.getString("MapViewModel.ReferencepointsLayerText")); //$NON-NLS-1$ 
		addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Wall Tool", WallPlugin.ID, Messages.getString("MapViewModel.WallsLayerText")); //$NON-NLS-1$ 
		addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Location Beacons", InfraredPlugin.ID, Messages.getString("MapViewModel.InfraredTransmitterLayerText")); //$NON-NLS-1$ 

		// When unlimited automatic planning is disabled the coverage-area row is always added;
		// otherwise it depends on the "AutomaticPlanning" feature.
		if (FeatureManager.getInstance().isDisabled("UnlimitedAutomaticPlanning")) {
			addLayerSelectionModel(pluginManager, layersSelectionModel, PlanningPlugin.ID, Messages.getString("MapViewModel.CoverageAreasLayerTitle")); //$NON-NLS-1$ 
		} else {
			addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "AutomaticPlanning", PlanningPlugin.ID, Messages.getString("MapViewModel.CoverageAreasLayerTitle")); //$NON-NLS-1$ 
		}
		
		return layersSelectionModel;
	}
	
	/**
	 * A disabled feature both omits the row and hides the layer, so the user has no menu entry to
	 * make it visible again.
	 */
	private void addFeatureToLayerSelectionModel(PluginManager pluginManager, LayersSelectionModel layersSelectionModel, 
			String featureName, String pluginId, String string) {
		if (FeatureManager.getInstance().isEnabled(featureName)) {
			addLayerSelectionModel(pluginManager, layersSelectionModel, pluginId, string);
		} else {
			disableVisibilityForPluginLayer(pluginManager, pluginId);
		}
	}

	/**
	 * Plugins without a layer controller are skipped silently.
	 */
	private void disableVisibilityForPluginLayer(PluginManager pluginManager, String pluginId) {
		LayerController layerController = pluginManager.getLayerController(pluginId);
		if (layerController != null)
			layerController.setLayerVisible(false);
	}

	/**
	 * Takes an Object id because some layers, such as "INTERFERER_DATA", are named by plain
	 * strings rather than plugin constants.
	 */
	private void addLayerSelectionModel(PluginManager pluginManager, LayersSelectionModel layersSelectionModel, Object pluginId, String title) {
		LayerController layerController = pluginManager.getLayerController(pluginId);
		if (layerController != null)
			layersSelectionModel.addLayer(title, layerController);
	}

	/**
	 * Children are added in this order, map image slot first and edit layer last; ids for which
	 * the plugin manager returns no layer are skipped, so the hierarchy only holds registered
	 * layers.
	 */
	private GraphicsElement createGraphicsElementHierarchy(PluginManager pluginManager) {
        CompositeGraphicsElement root = new CompositeGraphicsElement();

        root.add(mapImageContainer);

        addLayer(pluginManager, WallPlugin.ID, root);
        addLayer(pluginManager, SurveyRoutePlugin.ID, root);
		addLayer(pluginManager, ReferencePointTool.ID, root);
        addLayer(pluginManager, SurveyDataPlugin.SCANNING_DATA_ID, root);

        addLayer(pluginManager, "INTERFERER_DATA", root);
        addLayer(pluginManager, "SPECTRUM_DATA", root);

        addLayer(pluginManager, ZonePlugin.ID, root);
        addLayer(pluginManager, ScalePlugin.ID, root);
        addLayer(pluginManager, ZoneSelectionPlugin.ID, root);
        addLayer(pluginManager, ErrorVectorPlugin.ID, root);
        addLayer(pluginManager, AccessPointPlugin.ID, root);
        addLayer(pluginManager, AccessPointPlugin.NAME_LAYER_ID, root);
        addLayer(pluginManager, InfraredPlugin.ID, root);
        addLayer(pluginManager, AlignmentAxisPlugin.ID, root);
        addLayer(pluginManager, InspectorPlugin.ID, root);
		addLayer(pluginManager, GPSPlugin.ID, root);
		addLayer(pluginManager, PlanningPlugin.ID, root);
        addLayer(pluginManager, EditPlugin.ID, root);
        return root;
	}

	private void addLayer(PluginManager pluginManager, Object pluginId, CompositeGraphicsElement root) {
		GraphicsElement layer = pluginManager.getLayer(pluginId);
		if (layer != null)
			root.add(layer);
	}

	public GraphicsModel getGraphicsModel() {
        return graphicsModel;
    }

    /**
     * A transform change alters where the map and layers land on screen, so bounds are re-reported
     * rather than only repainting.
     */
    private void initTransformListener() {
        mapCoordinateModel.getTransform().addListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                graphicsModel.notifyBoundsUpdated();

            }
        });
    }

    /**
     * Every selection update reloads the map image, even if the same map is selected again.
     */
    private void initActiveMapListener() {
        final ActiveMapSelection activeMapSelection = mapCoordinateModel.getActiveMapSelection();
        activeMapSelection.addSelectionUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                Map map = activeMapSelection.getSelectedObject();
                setMap(map);
            }
        });
    }

    /**
     * NullMap stands for "no map selected": only the bitmap buffer is released and no image is
     * loaded.
     */
    private void setMap(Map map) {
    	if (!NullMap.INSTANCE.equals(map)) {
    		setMapImage(map.getImageResource());
    	} else {
    		bufferController.releaseBuffer();
    	}
    }

	/**
	 * Double dispatch on the resource type chooses between the buffered bitmap path and the SVG
	 * element path.
	 */
	private void setMapImage(ImageResource imageResource) {
		imageResource.accept(new BaseImageResourceVisitor() {

			@Override
			public void visit(BitmapImageResource imageResource) {
				// An IOException from reading the bitmap is rethrown unchecked before the slot is
				// changed, so the previous map element stays in place and no repaint is requested.
				try {
					bufferController.setBackground(background);
					bufferController.updateBufferImage(imageResource.getBufferedImage());
					mapImageContainer.setElement(bufferController.getBufferSlotElement());
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				graphicsModel.notifyGraphicsUpdated();
				// Switching from an SVG map to a bitmap frees the old SVG element's back buffer
				// and drops the reference.
				if (currentSvgGraphicsElement != null) {
					currentSvgGraphicsElement.clearBackBuffer();
				}
				currentSvgGraphicsElement = null;
			} 
			
			@Override
			public void visit(SvgImageResource imageResource) {
				// The previous SVG element's back buffer and the bitmap buffer are both freed,
				// since the SVG path draws neither.
				if (currentSvgGraphicsElement != null) {
					currentSvgGraphicsElement.clearBackBuffer();
				}
				
				bufferController.releaseBuffer();
				
				// The heatmap and rails layers are rebuilt into a new composite beside the SVG
				// element, because without the buffer they would otherwise not be drawn.
				CompositeGraphicsElement root = new CompositeGraphicsElement();
				currentSvgGraphicsElement = new SvgGraphicsElement(imageResource, mapCoordinateModel.getTransform());
				root.addElements(currentSvgGraphicsElement, pluginManager.getLayer(HeatmapsPlugin.ID), 
												   pluginManager.getLayer(RailsPlugin.ID));
				mapImageContainer.setElement(root);
			}
			
		});
	}

	/**
	 * Bounds and graphics changes are treated the same: either one means the buffered content may
	 * be stale.
	 */
	private GraphicsUpdater createBufferNotifier() {
        return new GraphicsUpdater() {

            @Override
            public void notifyBoundsUpdated() {
                notifyBuffer();
            }

            @Override
            public void notifyGraphicsUpdated() {
                notifyBuffer();
            }
        };
    }

    /**
     * The buffer is refreshed first so the repaint that follows draws its current contents.
     */
    private void notifyBuffer() {
        bufferController.bufferedGraphicsUpdated();
        graphicsModel.notifyGraphicsUpdated();
    }

	public LayersSelectionModel getLayersSelectionModel() {
		return layersSelectionModel;
	}

	/**
	 * Listeners are registered on the buffer controller's repaint timer.
	 */
	public void addRepaintTimerUpdateListener(UpdateListener listener) {
		bufferController.addRepaintTimerUpdateListener(listener);
	}

	public AccessPointLocationAssociation getAccessPointToLocationAssociation() {
		return accessPointLocationAssociation;
	}

	/**
	 * Only stores the colour; see the background field for when it is applied.
	 */
	public void setBackground(Color background) {
		this.background = background;
	}

}
