/*
 * Keeps a pane in step with the data of the current map, one node per data object. Subclasses
 * create and update nodes and supply each map's data. On the JavaFX thread, a full rebuild clears
 * the pane and re-adds that data, and it runs whenever the map id, map scale or layer visibility
 * changes. After a rebuild, the updated callback fires only once layerDataInitialized has been
 * called and while the layer is visible.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers;

import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.Node;

public abstract class AbstractFloorPlanObjectLayer<N extends LayerObjectNode, O extends LayerObjectData> extends AbstractMapDependentPaneLayer {

	/**
	 * Keyed by the data objects themselves, so lookups rely on O's equals and hashCode; each
	 * entry's node is a child of the pane.
	 */
	private final Map<O, N> nodesByObject = new HashMap<>();
	private final Optional<Runnable> updatedCallback;
	private boolean layerInitialized = false;
	protected AtomicBoolean isAnimated = new AtomicBoolean(false);

	public AbstractFloorPlanObjectLayer(MapModel mapModel, Optional<Runnable> updatedCallback) {
		super(mapModel, true);
		this.updatedCallback = updatedCallback;

		// Either change makes every node stale, so the whole pane is rebuilt rather than patched.
		mapModel.mapIdProperty().addListener((observable, oldValue, newValue) -> revalidateAllObjectsForCurrentMap());
		mapModel.mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateAllObjectsForCurrentMap());
	}

	@Override
	public void layerVisibilityChanged() {
		revalidateAllObjectsForCurrentMap();
	}

	public void revalidateAllObjectsForCurrentMap() {
		JavaFXUtil.runLaterInJfxThread(() -> {
			try {
				clearPane();
				getPane().prefWidth(getMapModel().getMapWidth());
				getPane().prefHeight(getMapModel().getMapHeight());

				ID currentMapId = getMapModel().mapIdProperty().get();

				// For the null map id nothing is loaded, leaving the pane empty.
				if (!NullID.INSTANCE.equals(currentMapId)) {
					Map<ID, O> floorPlanDataByFloorId = getFloorPlanDataByFloorId(currentMapId);
					if (floorPlanDataByFloorId != null) {
						revalidateObjects(floorPlanDataByFloorId.values(), Collections.emptySet());
					}
				}
			} finally {
				// In finally so the callback still runs if loading throws; before initialization
				// it stays silent.
				if (isLayerVisible() && layerInitialized) {
					updatedCallback.ifPresent(jfxRunnable -> jfxRunnable.run());
				}
			}
		});
	}

	public void revalidateObjects(Collection<O> dataToAdd, Collection<O> dataToRemove) {
		// Removal runs even while the layer is hidden, so stale nodes never outlive their data;
		// additions wait until it is visible again.
		removeNodeFor(dataToRemove);
		if (!isLayerVisible()) {
			return;
		}

		for (O data : dataToAdd) {
			N node = addNode(data);
			updateObjectNode(node, data);
		}
	}

	public void removeNodeFor(Collection<O> dataToRemove) {
		for (O data : dataToRemove) {
			N node = nodesByObject.remove(data);
			if (node != null) {
				getPane().getChildren().remove(node.getNode());
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected N addNode(O data) {
		// Reuses the node of data already present, so adding the same data twice only updates that
		// node.
		return nodesByObject.computeIfAbsent(data, _data -> {
			N node = createObjectNode(_data);
			addNodeToPane(node.getNode());

			return node;
		});
	}

	protected void addNodeToPane(Node node) {
		getPane().getChildren().add(node);
	}

	protected N getElementNode(O data) {
		return nodesByObject.get(data);
	}

	public void clearPane() {
		// Iterates a copy because removeNodeFor removes entries from nodesByObject while looping.
		removeNodeFor(new HashSet<>(nodesByObject.keySet()));
		nodesByObject.clear();
		getPane().getChildren().clear();
	}

	protected abstract N createObjectNode(O data);

	protected abstract void updateObjectNode(N node, O data);

	protected abstract Map<ID, O> getFloorPlanDataByFloorId(ID currentMapId);

	public void layerDataInitialized() {
		layerInitialized = true;
		if (isLayerVisible()) {
			revalidateAllObjectsForCurrentMap();
		}
	}

	public void animateLayer(boolean shouldAnimate) {
		isAnimated.set(shouldAnimate);
	}

	protected boolean isAnimated() {
		return isAnimated.get();
	}

}
