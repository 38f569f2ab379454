/*
 * Mirrors wall types into WallLayer's color map. Each type gets a WallTypeObservableColors wrapper
 * keyed by its ID, removals drop the wrapper, and updates refresh the existing wrapper's colors in
 * place. Nodes bound to a wrapper through bindColorsTo can therefore take new colors without being
 * rebuilt.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class WallTypeRepositoryListener
    implements RepositoryListener<WallType> {

    final WallLayer layer;

    public WallTypeRepositoryListener(WallLayer layer, WallTypeRepository repository) {
        this.layer = layer;
        // Loads the types already in the repository. WallLayer creates this listener before its
        // point and segment listeners, so the color map is filled first.
        elementsAdded(repository.stream().collect(Collectors.toList()));
    }

    @Override
    public void elementAdded(WallType element) {
        WallTypeData data = new WallTypeData(element);
        // A repeated add for the same ID replaces the wrapper, so nodes still bound to the old one
        // no longer see its changes.
        layer.wallTypeDatasById.put(element.getId(), new WallTypeObservableColors(data));
    }

    public void elementsAdded(List<WallType> elements) {
        elements.forEach(this::elementAdded);
    }

    @Override
    public void elementRemoved(WallType element) {
        layer.wallTypeDatasById.remove(element.getId());
    }

    public void elementsRemoved(List<WallType> elements) {
        elements.forEach(this::elementRemoved);
    }

    @Override
    public void elementUpdated(WallType wallType, String key) {
        WallTypeData data = new WallTypeData(wallType);
        WallTypeObservableColors wallTypeData = layer.wallTypeDatasById.get(wallType.getId());
        if (wallTypeData != null) {
            // An update for a type ID not stored here is ignored.
            wallTypeData.revalidateColors(data);
        }
    }

    @Override
    public void elementsUpdated(List<WallType> elements, String key) {
        // toMap throws IllegalStateException if the list holds two types with the same ID.
        Map<ID, WallTypeData> newDatas = elements.stream().collect(Collectors.toMap(WallType::getId, WallTypeData::new));
        Set<ID> updatedIds = newDatas.keySet();
        for (ID id : updatedIds) {
            WallTypeObservableColors typeData = layer.wallTypeDatasById.get(id);
            typeData.revalidateColors(newDatas.get(id));
        }
    }
}
