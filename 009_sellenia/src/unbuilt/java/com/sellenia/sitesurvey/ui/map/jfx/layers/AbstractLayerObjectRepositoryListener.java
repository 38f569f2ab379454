/*
 * Mirrors a repository of entities, one data object each, into a caller-supplied map of per-map
 * data and tells the subclass which data to show or hide on the current map. Every change is
 * applied on the JavaFX thread, where the shared map is read and written. Only data on the current
 * map or on the null map id is passed to revalidateObjects. The constructor starts the initial
 * load on the AWT thread, and that load ends in repoInited instead of a revalidation. Updates also
 * remove an entry stored under another map id before storing the new one.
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

public abstract class AbstractLayerObjectRepositoryListener<E, D extends LayerObjectData> implements RepositoryListener<E> {

	/**
	 * Outer key is a map id, inner key a data id; the map is owned by the caller and changed here
	 * in place.
	 */
	private final Map<ID, Map<ID, D>> floorPlanDatasByMapId;
	private final MapModel mapModel;

	public AbstractLayerObjectRepositoryListener(EntityRepository<? extends E> repo,
			Map<ID, Map<ID, D>> floorPlanDatasByMapId, MapModel mapModel) {
		this.floorPlanDatasByMapId = floorPlanDatasByMapId;
		this.mapModel = mapModel;
		// Loads every entity already in the repository when the listener is built.
		SwingUtilitiesSellenia.runInAwtThread(() -> {
			elementsAddedFinal(repo.stream().collect(Collectors.toList()), true);
		});
	}

	public void dataAdded(D data) {
		floorPlanDatasByMapId.computeIfAbsent(data.getMapId(), mapId -> new HashMap<>()).put(data.getId(), data);
	}

	public void elementAdded(E element) {
		D data = createData(element);
		JavaFXUtil.runLaterInJfxThread(() -> {
			dataAdded(data);
			// Data on the null map id counts as shown whatever map is current.
			if (data.getMapId().equals(mapModel.mapIdProperty().get()) || NullID.INSTANCE.equals(data.getMapId())) {
				revalidateObjects(Collections.singleton(data), Collections.emptySet());
			}
		});
	}

	public void elementsAdded(List<E> elements) {
		elementsAddedFinal(elements, false);
	}

	public void elementsAddedFinal(List<E> elements, boolean initialLoad) {
		// The stream is lazy, so createData runs inside the JavaFX task, not on the calling
		// thread.
		Stream<D> datas = elements.stream()
				.map(element -> createData(element));

		JavaFXUtil.runLaterInJfxThread(() -> {
			// Select datas to show before updating maps
			Set<D> datasToShow = new HashSet<>();
			datas.forEach(data -> {
				dataAdded(data);
				if (data.getMapId().equals(mapModel.mapIdProperty().get()) || NullID.INSTANCE.equals(data.getMapId())) {
					datasToShow.add(data);
				}
			});

			if (initialLoad) {
				repoInited();
			} else {
				revalidateObjects(datasToShow, Collections.emptySet());
			}
		});
	}

	public void dataRemoved(D data) {
		Map<ID, D> floorPlanData = floorPlanDatasByMapId.get(data.getMapId());
		if (floorPlanData != null) {
			floorPlanData.remove(data.getId());
			// Empty per-map entries are dropped, so the outer map holds only map ids that still
			// have data.
			if (floorPlanData.isEmpty()) {
				floorPlanDatasByMapId.remove(data.getMapId());
			}
		}
	}

	@Override
	public void elementRemoved(E element) {
		D data = createData(element);
		JavaFXUtil.runLaterInJfxThread(() -> {
			dataRemoved(data);
			if (data.getMapId().equals(mapModel.mapIdProperty().get()) || NullID.INSTANCE.equals(data.getMapId())) {
				revalidateObjects(Collections.emptySet(), Collections.singleton(data));
			}
		});
	}

	public void elementsRemoved(List<E> elements) {
		Stream<D> datas = elements.stream().map(element -> createData(element));
		JavaFXUtil.runLaterInJfxThread(() -> {
			// Select datas to hide before updating to maps
			Set<D> datasToHide = new HashSet<>();
			datas.forEach(data -> {
				dataRemoved(data);
				if (data.getMapId().equals(mapModel.mapIdProperty().get()) || NullID.INSTANCE.equals(data.getMapId())) {
					datasToHide.add(data);
				}
			});
			revalidateObjects(Collections.emptySet(), datasToHide);
		});
	}

	@Override
	public void elementUpdated(E element, String property) {
		// An update is handled as an add. dataAdded overwrites the stored data that has the same
		// id and map id; data stored under a previous map id is removed and hidden first.
		D data = createData(element);
		JavaFXUtil.runLaterInJfxThread(() -> {
			Set<D> datasToHide = new HashSet<>();
			// Hiding is sent first, in its own call, so the old node is removed before the new
			// data is shown.
			removeStaleData(data, datasToHide);
			if (!datasToHide.isEmpty()) {
				revalidateObjects(Collections.emptySet(), datasToHide);
			}
			dataAdded(data);
			if (data.getMapId().equals(mapModel.mapIdProperty().get()) || NullID.INSTANCE.equals(data.getMapId())) {
				revalidateObjects(Collections.singleton(data), Collections.emptySet());
			}
		});
	}

	@Override
	public void elementsUpdated(List<E> elements, String property) {
		Stream<D> datas = elements.stream().map(element -> createData(element));
		JavaFXUtil.runLaterInJfxThread(() -> {
			Set<D> datasToShow = new HashSet<>();
			Set<D> datasToHide = new HashSet<>();
			datas.forEach(data -> {
				removeStaleData(data, datasToHide);
				dataAdded(data);
				if (data.getMapId().equals(mapModel.mapIdProperty().get()) || NullID.INSTANCE.equals(data.getMapId())) {
					datasToShow.add(data);
				}
			});
			if (!datasToHide.isEmpty()) {
				revalidateObjects(Collections.emptySet(), datasToHide);
			}
			revalidateObjects(datasToShow, Collections.emptySet());
		});
	}

	private void removeStaleData(D data, Set<D> datasToHide) {
		// Iterates a copy because dataRemoved may delete an emptied per-map entry from
		// floorPlanDatasByMapId during the loop.
		for (Map<ID, D> floorPlanData : new ArrayList<>(floorPlanDatasByMapId.values())) {
			D old = floorPlanData.get(data.getId());
			// Example: id A stored under M1 arrives with M2; the M1 copy is removed, and it is
			// hidden only if M1 is current or is the null map id.
			if (old != null && !old.getMapId().equals(data.getMapId())) {
				dataRemoved(old);
				if (old.getMapId().equals(mapModel.mapIdProperty().get()) || NullID.INSTANCE.equals(old.getMapId())) {
					datasToHide.add(old);
				}
			}
		}
	}

	protected abstract D createData(E element);

	protected abstract void revalidateObjects(Set<D> datasToShow, Set<D> datasToHide);

	protected abstract void repoInited();
}
