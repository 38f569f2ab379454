/*
 * Listens to an entity repository, maps each element to exactly one layer data object, and keeps
 * them in floorPlanDatasByMapId, a map id to data id table supplied by the caller. The constructor
 * starts a full load right away, and that load ends by calling repoInited. Every change is applied
 * on the JavaFX thread in three steps: removeStaleData drops an earlier copy of the same id filed
 * under another map, dataAdded or dataRemoved updates the table, and revalidateObjects is called.
 * revalidateObjects is called only for objects on the current map or with NullID, which count as
 * shown on every map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers;

import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class AbstractLayerObjectRepositoryListener<E, D extends LayerObjectData>
		implements RepositoryListener<E> {
	
	/**
	 * Supplied by the constructor's caller, so the same tables can be read outside this class; a
	 * map's table is deleted once it becomes empty.
	 */
	private final Map<ID, Map<ID, D>> floorPlanDatasByMapId;
	
	private final MapModel mapModel;
	
	public AbstractLayerObjectRepositoryListener(EntityRepository<? extends E> entityRepository,
			Map<ID, Map<ID, D>> floorPlanDatasByMapId, MapModel mapModel) {
		this.floorPlanDatasByMapId = floorPlanDatasByMapId;
		this.mapModel = mapModel;
		
		// The initial load is started from the constructor, with the initialLoad flag set so that
		// it ends in repoInited.
		SwingUtilitiesSellenia.runInAwtThread(() -> {
			this.elementsAddedFinal(entityRepository.stream().collect(Collectors.<E>toList()), true);
		});
	}
	
	protected void dataAdded(D objectData) {
		// put replaces an earlier data object with the same id on the same map.
		this.floorPlanDatasByMapId.computeIfAbsent(objectData.getMapId(), t -> new HashMap<ID, D>())
				.put(objectData.getId(), objectData);
	}
	
	public void elementAdded(E e) {
		D objectData = this.createData(e);
		// createData runs on the calling thread, while the table changes and revalidation run
		// later on the JavaFX thread.
		JavaFXUtil.runLaterInJfxThread(() -> {
			this.removeStaleData(objectData);
			this.dataAdded(objectData);
			// Objects without a map (NullID) are revalidated whatever map is currently shown.
			if (objectData.getMapId().equals(this.mapModel.mapIdProperty().get())
					|| NullID.INSTANCE.equals(objectData.getMapId())) {
				this.revalidateObjects(Collections.singleton(objectData), Collections.emptySet());
			}
		});
	}
	
	public void elementsAdded(List<E> e) {
		this.elementsAddedFinal(e, false);
	}

	public void elementsAddedFinal(List<E> e, boolean initialLoad) {
		// The stream is lazy, so createData actually runs inside the JavaFX task when forEach
		// consumes it.
		Stream<D> objectDatas = e.stream().map(t -> this.createData(t));
		JavaFXUtil.runLaterInJfxThread(() -> {
			Set<D> revalidatedAps = new HashSet<>();
			objectDatas.forEach(t -> {
				this.removeStaleData(t);
				this.dataAdded(t);
				if (t.getMapId().equals(this.mapModel.mapIdProperty().get())
						|| NullID.INSTANCE.equals(t.getMapId())) {
					revalidatedAps.add(t);
				}
			});
			// On the initial load, revalidation is left to repoInited instead of
			// revalidateObjects.
			if (initialLoad) {
				this.repoInited();
			} else {
				this.revalidateObjects(revalidatedAps, Collections.emptySet());
			}
		});
	}
	
	/**
	 * An object whose map id changed, e.g. one moved to another floor, is removed from its
	 * previous map and hidden there.
	 */
	private void removeStaleData(D objectData) {
		// The values are copied because dataRemoved can delete an emptied table from the outer map
		// during the loop.
		for (Map<ID, D> floorPlanDatas : new ArrayList<>(this.floorPlanDatasByMapId.values())) {
			D old = floorPlanDatas.get(objectData.getId());
			// A copy under the same map id is not stale; dataAdded's put replaces it.
			if (old != null && !old.getMapId().equals(objectData.getMapId())) {
				this.dataRemoved(old);
				if (old.getMapId().equals(this.mapModel.mapIdProperty().get()) || NullID.INSTANCE.equals(old.getMapId())) {
					this.revalidateObjects(Collections.emptySet(), Collections.singleton(old));
				}
			}
		}
	}
	
	protected void dataRemoved(D objectData) {
		Map<ID, D> floorPlanDatas = this.floorPlanDatasByMapId.get(objectData.getMapId());
		if (floorPlanDatas != null) {
			floorPlanDatas.remove(objectData.getId());
			// Removing empty tables keeps only maps that still hold objects as keys in the outer
			// map.
			if (floorPlanDatas.isEmpty()) {
				this.floorPlanDatasByMapId.remove(objectData.getMapId());
			}
		}
	}
	
	public void elementRemoved(E e) {
		D objectData = this.createData(e);
		JavaFXUtil.runLaterInJfxThread(() -> {
			this.dataRemoved(objectData);
			if (objectData.getMapId().equals(this.mapModel.mapIdProperty().get())
					|| NullID.INSTANCE.equals(objectData.getMapId())) {
				this.revalidateObjects(Collections.emptySet(), Collections.singleton(objectData));
			}
		});
	}
	
	public void elementsRemoved(List<E> e) {
		Stream<D> objectDatas = e.stream().map(t -> this.createData(t));
		JavaFXUtil.runLaterInJfxThread(() -> {
			// Collects only the removed objects that are currently shown, so revalidateObjects is
			// called once for the whole batch.
			Set<D> datasToReset = new HashSet<>();
			objectDatas.forEach(t -> {
				this.dataRemoved(t);
				if (t.getMapId().equals(this.mapModel.mapIdProperty().get()) || NullID.INSTANCE.equals(t.getMapId())) {
					datasToReset.add(t);
				}
			});
			this.revalidateObjects(Collections.emptySet(), datasToReset);
		});
	}
	
	/**
	 * The property name is ignored; an update goes through elementAdded, which also moves the
	 * object if its map changed.
	 */
	public void elementUpdated(E e, String propertyName) {
		this.elementAdded(e);
	}
	
	public void elementsUpdated(List<E> e, String propertyName) {
		this.elementsAdded(e);
	}
	
	protected abstract void repoInited();
	
	protected abstract D createData(E repoElement);

	protected abstract void revalidateObjects(Set<D> revalidatedAps, Set<D> datasToReset);

}
