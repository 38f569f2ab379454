package com.sellenia.sitesurvey.model.map.projection;

import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Optional;
import java.util.Set;

public interface AlignmentAxisRepository extends EntityRepository<AlignmentAxis> {

    /**
     * Of the two maps, those on which the axes placed on both maps lie on one straight line (three or more of
     * them), so they cannot align the maps.
     */
    Set<Map> findMapsWithColinearAlignmentAxes(Map map1, Map map2);

    /** Places every axis that is on the one map at the same point of the other map. */
    void copyAlignmentAxesPositionsFromMapTo(Map from, Map to);

    /** The first axis with the given name, if any. */
    Optional<AlignmentAxis> findAlignmentAxisByName(String name);
}
