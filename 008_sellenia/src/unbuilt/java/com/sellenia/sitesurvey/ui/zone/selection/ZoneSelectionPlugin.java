/*
 * Wires zone selection into the map. On start it builds a layer holding a heatmap sublayer and a
 * tool sublayer and starts a mapper on each. It registers a ZoneSelectionTool that shares this
 * plugin's InterestRegionSelection, and then adds the layer and the tool to the PluginManager.
 * Changing the active map selection clears the region selection. Every change of the region
 * selection calls update, which forwards the current region to the heatmap system.
 */
package com.sellenia.sitesurvey.ui.zone.selection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.model.zone.interestregion.InterestRegionSelection;
import com.sellenia.sitesurvey.model.zone.interestregion.InterestRegionWrapper;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;

public class ZoneSelectionPlugin implements Plugin {

	/**
	 * The class name doubles as the key under which both the layer and the tool are registered.
	 */
	public static final Object ID = ZoneSelectionPlugin.class.getName();
	private final MapPresentationModel mapPresentationModel;
	private final InterestRegionSelection interestRegionSelection;
	private final GraphicsUpdater graphicsUpdater;
	private final InterestRegionSelectionGraphicsFactory graphicsFactory;
	private final ZoneRepository zoneRepository;
	private final ZoneSimilarityHeatmapSystem zoneSimilarityHeatmapSystem;

	/**
	 * Convenience factory that uses the default graphics factory, bound to the same map
	 * presentation model the plugin receives.
	 */
	public static ZoneSelectionPlugin createDefaultZoneSelectionPlugin(ZoneRepository zoneRepository,
			MapPresentationModel mapPresentationModel, GraphicsUpdater graphicsUpdater,
			ZoneSimilarityHeatmapSystem zoneSimilarityHeatmapSystem) {
		final InterestRegionSelectionGraphicsFactory graphicsFactory = new DefaultInterestRegionSelectionGraphicsFactory(
				mapPresentationModel);
		return new ZoneSelectionPlugin(zoneRepository, mapPresentationModel, graphicsUpdater, graphicsFactory,
				zoneSimilarityHeatmapSystem);
	}

	public ZoneSelectionPlugin(ZoneRepository zoneRepository, MapPresentationModel mapPresentationModel,
			GraphicsUpdater graphicsUpdater, InterestRegionSelectionGraphicsFactory graphicsFactory,
			ZoneSimilarityHeatmapSystem zoneSimilarityHeatmapSystem) {
		this.zoneRepository = zoneRepository;
		this.mapPresentationModel = mapPresentationModel;
		this.graphicsUpdater = graphicsUpdater;
		this.graphicsFactory = graphicsFactory;
		this.zoneSimilarityHeatmapSystem = zoneSimilarityHeatmapSystem;
		// One selection instance per plugin. The tool writes to it, the graphics mapper draws it,
		// and update reads it.
		interestRegionSelection = new InterestRegionSelection();
	}

	@Override
	public void start(PluginManager pluginManager) {
		// The heatmap sublayer is added to the composite before the tool sublayer, so it comes
		// first among the children.
		CompositeGraphicsElement layer = new CompositeGraphicsElement();
		CompositeGraphicsElement heatmapLayer = new CompositeGraphicsElement();
		layer.add(heatmapLayer);
		CompositeGraphicsElement toolLayer = new CompositeGraphicsElement();
		layer.add(toolLayer);
		startInterestRegionGraphicsMapper(toolLayer);
		startZoneSimilarityHeatmapGraphicsMapper(heatmapLayer);
		ZoneSelectionTool tool = new ZoneSelectionTool(zoneRepository, mapPresentationModel, interestRegionSelection);
		// A region picked under one map selection is discarded as soon as the active map selection
		// changes.
		mapPresentationModel.getActiveMapSelection().addSelectionUpdateListener(new UpdateListener() {
			@Override
			public void stateUpdated() {
				interestRegionSelection.clear();
			}
		});
		interestRegionSelection.addUpdateListener(new UpdateListener() {
			@Override
			public void stateUpdated() {
				update();
			}
		});
		// The layer and the tool are registered only after both listeners are attached, so the
		// first selection change already reaches update.
		pluginManager.addLayer(ID, layer);
		pluginManager.addTool(ID, tool);
	}

	private void startZoneSimilarityHeatmapGraphicsMapper(CompositeGraphicsElement heatmapLayer) {
		zoneSimilarityHeatmapSystem.startMapper(heatmapLayer);
	}

	private void startInterestRegionGraphicsMapper(CompositeGraphicsElement toolLayer) {
		final InterestRegionSelectionGraphicsMapper mapper = new InterestRegionSelectionGraphicsMapper(
				interestRegionSelection, graphicsUpdater, toolLayer, graphicsFactory, mapPresentationModel);
		mapper.start();
	}

	/**
	 * A selection without a zone still publishes, through publishEmpty, so the heatmap is told to
	 * show nothing rather than keep the previous region.
	 */
	private void update() {
		final InterestRegionWrapper r = interestRegionSelection.getSelection();
		if (r.hasZone()) {
			zoneSimilarityHeatmapSystem.publish(r);
		} else {
			zoneSimilarityHeatmapSystem.publishEmpty();
		}
	}

}
