/*
 * Keeps one JavaFX node for each layer object on a map pane and rebuilds those nodes from the
 * subclass's per-floor data when the map id, the map scale or the layer visibility changes. The
 * shared state is nodesByObject: addNode creates a node and adds it to the pane, and removeNodeFor
 * takes it out again. A full rebuild runs on the JavaFX thread in three steps: clear the pane,
 * pass every data object of the current map to revalidateObjects, then run the optional callback.
 * The callback runs only after layerDataInitialized has been called and only while the layer is
 * visible.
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

public abstract class AbstractFloorPlanObjectLayer<N extends LayerObjectNode, O extends LayerObjectData>
		extends AbstractMapDependentPaneLayer {
	
	/**
	 * Keyed by the data object, so the data's equals and hashCode decide whether an incoming
	 * object reuses an existing node and only gets updateObjectNode.
	 */
	private final Map<O, N> nodesByObject = new HashMap<>();
	
	private final Optional<Runnable> updatedCallback;
	
	/**
	 * Set by layerDataInitialized; until then rebuilds still run, but the updated callback is not
	 * called.
	 */
	private boolean layerInitialized = false;
	
	public AbstractFloorPlanObjectLayer(MapModel mapModel, Optional<Runnable> updatedCallback) {
		super(mapModel, true);
		this.updatedCallback = updatedCallback;
		// Switching maps or rescaling makes every node outdated, so either change triggers a full
		// rebuild.
		mapModel.mapIdProperty().addListener((val, oldV, newV) -> revalidateAllObjectsForCurrentMap());
		mapModel.mapScaleProperty().addListener((val, oldV, newV) -> revalidateAllObjectsForCurrentMap());
	}
	
	@Override
	public void layerVisibilityChanged() {
		revalidateAllObjectsForCurrentMap();
	}
	
	public void revalidateAllObjectsForCurrentMap() {
		// Deferred so that pane children are changed only on the JavaFX thread, whichever thread
		// calls this method.
		JavaFXUtil.runLaterInJfxThread(() -> {
			try {
				clearPane();
				getPane().prefWidth(getMapModel().getMapWidth());
				getPane().prefHeight(getMapModel().getMapHeight());
				
				ID mapId = getMapModel().mapIdProperty().get();
				// NullID means no map is selected; the pane then stays empty, and the finally
				// block still runs.
				if (!NullID.INSTANCE.equals(mapId)) {
					Map<ID, O> datasByApIds = this.getFloorPlanDataByFloorId(mapId);
					// The subclass may return null for a floor that has no data, which also leaves
					// the pane empty.
					if (datasByApIds != null) {
						revalidateObjects(datasByApIds.values(), Collections.emptySet());
					}
				}
			} finally {
				// Inside finally, so the callback also fires when the rebuild throws.
				if (isLayerVisible() && layerInitialized) {
					this.updatedCallback.ifPresent(t -> t.run());
				}
			}
		});
	}
	
	public void revalidateObjects(Collection<O> addedObjects, Collection<O> removedObjects) {
		// Removals are applied even while the layer is hidden, so no stale nodes remain; additions
		// are skipped because the rebuild on becoming visible recreates them.
		this.removeNodeFor(removedObjects);
		
		if (!isLayerVisible()) {
			return;
		}
		
		for (LayerObjectData addedObject : addedObjects) {
			// addNode returns the existing node for an object already shown, so repeated
			// revalidation updates that node instead of adding a second one.
			LayerObjectNode objectNode = this.addNode((O) addedObject);
			this.updateObjectNode((N) objectNode, (O) addedObject);
		}
	}
	
	public void removeNodeFor(Collection<O> removedObjects) {
		for (LayerObjectData removedObject : removedObjects) {
			N e = this.nodesByObject.remove(removedObject);
			// Null when the object was never shown here, for example because it belongs to another
			// floor.
			if (e != null) {
				this.getPane().getChildren().remove(e.getNode());
			}
		}
	}
	
	protected N addNode(O objectData) {
		// computeIfAbsent adds the pane child only for a key not yet present, so each object gets
		// at most one node.
		return this.nodesByObject.computeIfAbsent(objectData, t -> {
			N newNode = this.createObjectNode(t);
			this.getPane().getChildren().add(newNode.getNode());
			return newNode;
		});
	}
	
	protected N getElementNode(O objectData) {
		return this.nodesByObject.get(objectData);
	}
	
	public void clearPane() {
		// The key set is copied because removeNodeFor removes entries from the same map while
		// iterating; the final clear also drops pane children that were never tracked.
		this.removeNodeFor(new HashSet<>(this.nodesByObject.keySet()));
		this.nodesByObject.clear();
		this.getPane().getChildren().clear();
	}
	
	/**
	 * Call this once the data source has loaded; a visible layer rebuilds immediately, and a
	 * hidden one rebuilds when it becomes visible.
	 */
	public void layerDataInitialized() {
		this.layerInitialized = true;
		
		if (isLayerVisible()) {
			this.revalidateAllObjectsForCurrentMap();
		}
	}
	
	protected abstract N createObjectNode(O objectData);
	
	protected abstract void updateObjectNode(N elementNode, O apData);
	
	protected abstract Map<ID, O> getFloorPlanDataByFloorId(ID mapId);
	
}
