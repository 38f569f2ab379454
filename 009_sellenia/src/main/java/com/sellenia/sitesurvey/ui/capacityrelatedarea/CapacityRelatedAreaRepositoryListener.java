/*
 * Feeds capacity-related areas from an undoable repository into one CapacityAreaLayer. For each
 * area it builds at most one CapacityRelatedAreaData, which keeps exclusion areas and all other
 * areas on separate layers. It stores the datas in the layer's per-map maps and forwards change,
 * removal and initialisation callbacks to the layer.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class CapacityRelatedAreaRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<CapacityRelatedArea, CapacityRelatedAreaData> {

	final CapacityAreaLayer layer;

	public CapacityRelatedAreaRepositoryListener(CapacityAreaLayer layer, UndoableBaseEntityRepository repository) {
		super(layer.getMapModel());
		this.layer = layer;
		// The layer is stored before init runs because the overridden callbacks below read it.
		init(repository);
	}

	@Override
	protected Collection<CapacityRelatedAreaData> createDatas(CapacityRelatedArea capacityRelatedArea) {
		// An exclusion layer accepts only ExclusionArea instances, and any other layer accepts
		// everything else, so an area fits exactly one of the two layer kinds. A mismatch returns
		// an empty set and no node is made.
		if (layer.isExclusionAreaLayer) {
			if (capacityRelatedArea instanceof ExclusionArea) {
				return Collections.singleton(new CapacityRelatedAreaData(capacityRelatedArea, layer.capacityRelatedAreaService, layer.capacityAreaFinder, layer.heatmapSystem, layer.paintFillColor));
			}
		} else {
			if (!(capacityRelatedArea instanceof ExclusionArea)) {
				return Collections.singleton(new CapacityRelatedAreaData(capacityRelatedArea, layer.capacityRelatedAreaService, layer.capacityAreaFinder, layer.heatmapSystem, layer.paintFillColor));
			}
		}
		return Collections.emptySet();
	}

	@Override
	public void revalidateObjects(Set<CapacityRelatedAreaData> changedDatas, Set<CapacityRelatedAreaData> removedDatas) {
		layer.revalidateObjects(changedDatas, removedDatas);
	}

	@Override
	public void repoInitialized() {
		layer.layerDataInitialized();
	}

	@Override
	public Map<ID, CapacityRelatedAreaData> getOrCreateFloorPlanData(ID mapId) {
		// Creates the per-map inner map inside the layer on first use, so the layer's own lookups
		// see the same instance.
		return layer.craDatasByMapId.computeIfAbsent(mapId, key ->  new HashMap<>());
	}

}
