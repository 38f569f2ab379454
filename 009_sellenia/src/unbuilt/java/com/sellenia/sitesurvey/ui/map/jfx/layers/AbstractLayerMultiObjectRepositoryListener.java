/*
 * Turns repository entities, each possibly into several data objects, into per-map data and tells
 * the subclass which data to show or hide. Events are expanded through createDatas and handed to
 * datasAdded or datasRemoved, which post the work to the JavaFX thread. The initial load starts on
 * the Swing thread through init. mapIdByApId remembers each data id's last known map, so an update
 * that changes the map removes and hides the old entry.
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
import java.util.stream.Stream;

public abstract class AbstractLayerMultiObjectRepositoryListener<E, D extends LayerObjectData> implements RepositoryListener<E>{

	private final MapModel mapModel;
	/**
	 * Holds only non-null map ids, written by dataAdded; datasAdded reads it to spot data that has
	 * moved to another map.
	 */
	private final Map<ID, ID> mapIdByApId = new HashMap<>();

	public AbstractLayerMultiObjectRepositoryListener(MapModel mapModel) {
		this.mapModel = mapModel;
	}

	public Map<ID, ID> getMapIdByApId() {
		return mapIdByApId;
	}

	protected void init(EntityRepository<? extends E> repo) {
		// The repository is read on the Swing thread, and datasAdded then posts the result to the
		// JavaFX thread.
		SwingUtilitiesSellenia.invokeLater(() -> {
			Collection<D> datas =
					repo.stream().flatMap(elem -> createDatas(elem).stream()).collect(Collectors.toList());
			datasAdded(datas, true);
		});
	}

	public void dataAdded(D data) {
		if (!NullID.INSTANCE.equals(data.getMapId())) {
			mapIdByApId.put(data.getId(), data.getMapId());
		}
		Map<ID, D> floorPlanObjectData = getOrCreateFloorPlanData(data.getMapId());
		floorPlanObjectData.put(data.getId(), data);
	}

	protected void datasAdded(Collection<D> datas, boolean initialLoad) {
		// On initial load the task is posted even for an empty repository, so repoInitialized is
		// still called.
		if (!datas.isEmpty() || initialLoad) {
			JavaFXUtil.runLaterInJfxThread(() -> {
				// Select datas to show before updating maps
				Set<D> datasToShow = new HashSet<>();
				Set<D> datasMovedAway = new HashSet<>();
				datas.forEach(data -> {
					ID previousMapId = mapIdByApId.get(data.getId());
					// Example: id A was recorded on map M1 and now arrives with M2; the M1 entry
					// is removed and collected for hiding, then A is stored under M2 and shown if
					// M2 is the current map.
					if (previousMapId != null && !previousMapId.equals(data.getMapId())) {
						D previous = getOrCreateFloorPlanData(previousMapId).get(data.getId());
						if (previous != null) {
							dataRemoved(previous);
							datasMovedAway.add(previous);
						}
					}
					dataAdded(data);
					if (data.getMapId().equals(mapModel.mapIdProperty().get())) {
						datasToShow.add(data);
					}
				});

				// Initial load only fills the per-map data and signals the subclass; nothing is
				// shown or hidden here.
				if (initialLoad) {
					repoInitialized();
				} else {
					// Add created markers and remove those of datas that moved to another map
					revalidateObjects(datasToShow, datasMovedAway);
				}
			});
		}
	}

	public void elementAdded(E element) {
		Collection<D> datas = createDatas(element);
		datasAdded(datas, false);
	}

	public void elementsAdded(List<E> elements) {
		Stream<D> datas = elements.stream().flatMap(elem -> createDatas(elem).stream());
		datasAdded(datas.collect(Collectors.toList()), false);
	}

	public void dataRemoved(D data) {
		// Leaves mapIdByApId untouched, so a later add of the same id still compares against its
		// old map.
		getOrCreateFloorPlanData(data.getMapId()).remove(data.getId());
	}

	protected void datasRemoved(Collection<D> datas) {
		JavaFXUtil.runLaterInJfxThread(() -> {
			datas.forEach(data -> dataRemoved(data));

			// Just remove created markers and don't add anything
			Set<D> datasToHide = new HashSet<>(datas);
			revalidateObjects(Collections.emptySet(), datasToHide);
		});
	}

	@Override
	public void elementRemoved(E element) {
		Collection<D> datas = createDatas(element);
		datasRemoved(datas);
	}

	public void elementsRemoved(List<E> elements) {
		Stream<D> datas = elements.stream().flatMap(elem -> createDatas(elem).stream());
		datasRemoved(datas.collect(Collectors.toList()));
	}

	@Override
	public void elementUpdated(E element, String property) {
		elementAdded(element);
	}

	@Override
	public void elementsUpdated(List<E> elements, String property) {
		elementsAdded(elements);
	}

	protected abstract Collection<D> createDatas(E ap);

	protected abstract void revalidateObjects(Set<D> datasToShow, Set<D> datasToHide);

	protected abstract void repoInitialized();

	protected abstract Map<ID, D> getOrCreateFloorPlanData(ID mapId);
}
