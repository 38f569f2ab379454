/*
 * Holds the attenuation areas of a project and keeps them in step with the type repository it
 * listens to. A removed type leaves its areas in place with `UnknownAttenuationAreaType`. An
 * updated type is reported as an update of all areas that use it. The per-type and per-map queries
 * support these listeners and map removal.
 */
package com.sellenia.sitesurvey.model.attenuationareas;

import com.google.common.collect.Lists;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.Iterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AttenuationAreaRepository extends UndoableBaseEntityRepository<AttenuationArea> {

    public AttenuationAreaRepository(AttenuationAreaTypeRepository attenuationAreaTypeRepository) {
        // The listener is registered here, so the type repository must be created first and passed
        // in.
        attenuationAreaTypeRepository.addListener(createTypeRepositoryListener());
    }

    private RepositoryListener<AttenuationAreaType> createTypeRepositoryListener() {
        return new BaseRepositoryListener<AttenuationAreaType>() {

            @Override
            public void elementAdded(AttenuationAreaType addedElement) {
                // do nothing
            }

            // Areas of a removed type stay in place but switch to UnknownAttenuationAreaType.
            @Override
            public void elementRemoved(AttenuationAreaType removedElement) {
                Iterator<AttenuationArea> iter = findAttenuationAreaByType(removedElement);
                while (iter.hasNext()) {
                    iter.next().setType(UnknownAttenuationAreaType.getInstance());
                }
            }

            // A changed type is reported as an update of every area using it, in one batch.
            @Override
            public void elementUpdated(AttenuationAreaType updatedElement, String propertyName) {
                // `Lists.newArrayList` drains the iterator into a list, so `entitiesUpdated` gets
                // all the matching areas in one call rather than one at a time.
                entitiesUpdated(Lists.newArrayList(findAttenuationAreaByType(updatedElement)));
            }
        };
    }

    public Iterator<AttenuationArea> findAttenuationAreaByType(AttenuationAreaType type) {
        // Matches by `equals` on the type, so only areas holding a type equal to the given one are
        // found.
        return findAll(area -> area.getType().equals(type));
    }

    public Stream<AttenuationArea> attenuationAreas() {
        return stream();
    }

    public Stream<AttenuationArea> getAreasForMap(ID mapId) {
        // Compares map IDs, not `Map` instances, so areas whose map is a different object with the
        // same ID still match.
        return stream().filter(area -> area.getMap().getId().equals(mapId));
    }

    public void removeAttenuationAreasOn(Map map) {
        // The matching areas are collected into a list first, so `removeAll` runs only after the
        // stream over this repository has finished reading it.
        removeAll(getAreasForMap(map.getId()).collect(Collectors.toList()));
    }
}
