/*
 * Listens to an entity repository, turns each element into zero or more layer data objects through
 * createDatas, and files them by id into per-map tables that the subclass owns through
 * getOrCreateFloorPlanData. mapIdByApId remembers the last known map of each data id, so an object
 * that shows up on a different map is taken out of its old table and passed to revalidateObjects
 * as removed. init starts the first load on the AWT thread, but all table changes and all
 * revalidateObjects calls happen inside JavaFX-thread tasks. Updates reuse the add path, which
 * replaces the entry with the same id.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers;

import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractLayerMultiObjectRepositoryListener<E, D extends LayerObjectData>
		implements RepositoryListener<E> {

	private final MapModel mapModel;

	/**
	 * Data id to map id; entries are written only for objects that have a real map, so an object
	 * without a map is never treated as moved.
	 */
	private final Map<ID, ID> mapIdByApId = new HashMap<>();

	public AbstractLayerMultiObjectRepositoryListener(MapModel mapModel) {
		this.mapModel = mapModel;
	}
	
	public Map<ID, ID> getMapIdByApId() {
		return mapIdByApId;
	}

	/**
	 * Must be called by the subclass to start loading; the initial flag makes datasAdded end with
	 * repoInitialized instead of revalidating.
	 */
	protected void init(EntityRepository<? extends E> entityRepository) {
		SwingUtilitiesSellenia.runInAwtThread(
				() -> this.datasAdded(entityRepository.stream().flatMap(t -> this.createDatas(t).stream()).collect(Collectors.toList()), true));
	}

	protected void dataAdded(D objectData) {
		if (!NullID.INSTANCE.equals(objectData.getMapId())) {
			this.mapIdByApId.put(objectData.getId(), objectData.getMapId());
		}
		Map<ID, D> map = this.getOrCreateFloorPlanData(objectData.getMapId());
		map.put(objectData.getId(), objectData);
	}

	protected void datasAdded(Collection<D> objectDatas, boolean initialLoad) {
		// An empty batch is ignored, except on the initial load, so repoInitialized still fires
		// for an empty repository.
		if (!objectDatas.isEmpty() || initialLoad) {
			JavaFXUtil.runLaterInJfxThread(() -> {
				Set<D> revalidatedAps = new HashSet<>();
				Set<D> movedAwayAps = new HashSet<>();
				objectDatas.forEach(t -> {
					ID previousMapId = this.mapIdByApId.get(t.getId());
					// Example: id A was recorded on map 1 and now arrives with map 2; A's entry is
					// removed from map 1's table and reported as moved away, then A is filed under
					// map 2 and revalidated only if map 2 is the current map.
					if (previousMapId != null && !previousMapId.equals(t.getMapId())) {
						// getOrCreateFloorPlanData may create an empty table for the previous map
						// when none exists.
						D previous = this.getOrCreateFloorPlanData(previousMapId).get(t.getId());
						if (previous != null) {
							this.dataRemoved(previous);
							movedAwayAps.add(previous);
						}
					}
					this.dataAdded(t);
					if (t.getMapId().equals(this.mapModel.mapIdProperty().get())) {
						revalidatedAps.add(t);
					}
				});

				// On the initial load nothing is revalidated here; handling the loaded data is
				// left to repoInitialized.
				if (initialLoad) {
					this.repoInitialized();
				} else {
					this.revalidateObjects(revalidatedAps, movedAwayAps);
				}
			});
		}
	}

	public void elementAdded(E e) {
		this.datasAdded(this.createDatas(e), false);
	}

	public void elementsAdded(List<E> e) {
		this.datasAdded(e.stream().flatMap(t -> this.createDatas(t).stream()).collect(Collectors.toList()), false);
	}

	protected void dataRemoved(D objectData) {
		// Removal uses the map id carried by the data itself, so the object must carry the map it
		// was filed under.
		Map<ID, D> map = this.getOrCreateFloorPlanData(objectData.getMapId());
		map.remove(objectData.getId());
	}

	protected void datasRemoved(Collection<D> objectDatas) {
		JavaFXUtil.runLaterInJfxThread(() -> {
			objectDatas.forEach(t -> this.dataRemoved(t));
			// Every removed object is passed on whatever its map; the subclass decides which ones
			// are shown.
			this.revalidateObjects(Collections.emptySet(), new HashSet<>(objectDatas));
		});
	}

	public void elementRemoved(E e) {
		this.datasRemoved(this.createDatas(e));
	}

	public void elementsRemoved(List<E> e) {
		this.datasRemoved(e.stream().flatMap(t -> this.createDatas(t).stream()).collect(Collectors.toList()));
	}

	/**
	 * The property name is ignored; an update is handled as a re-add, which also catches a change
	 * of map.
	 */
	public void elementUpdated(E e, String propertyName) {
		this.elementAdded(e);
	}

	public void elementsUpdated(List<E> e, String propertyName) {
		this.elementsAdded(e);
	}
	
	protected abstract Collection<D> createDatas(E repoElement);
	
	protected abstract void revalidateObjects(Set<D> datas, Set<D> removedDatas);
	
	protected abstract void repoInitialized();
	
	protected abstract Map<ID, D> getOrCreateFloorPlanData(ID mapId);

}
