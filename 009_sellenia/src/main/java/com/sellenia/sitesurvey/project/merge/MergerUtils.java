/*
 * Looks up the entity that an incoming one should map to during a merge: first by identity, then
 * by similarity. EntityMerger uses findSameOrSimilar against a repository, and
 * findSameOrSimilarFromList applies the same two-stage idea to a plain list.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.repository.EntityRepository;

import java.util.List;
import java.util.Optional;

public class MergerUtils {

    public static <S extends Entity & Similarable<S>> Optional<S> findSameOrSimilar(S entityToAdd, EntityRepository<S> entityRepository) {

        // A match on ID wins over any similar entity, so an entity already present in the target
        // maps onto itself.
        S entityWithSameId = entityRepository.get(entityToAdd.getId());
        if (entityWithSameId != null) {
            return Optional.ofNullable(entityWithSameId);
        }

        // Only reached when no entity has the same ID. The first repository entity for which
        // isSimilar holds is returned, so with several similar candidates the result depends on
        // the stream order.
        Optional<S> similarBasedOnNameInTargetProject =
                entityRepository.stream().filter(targetEntity -> entityToAdd.isSimilar(targetEntity))
                        .findFirst();

        return similarBasedOnNameInTargetProject;
    }

    /**
     * Runs two passes over the list: an equals pass first and an isSimilar pass only if nothing is
     * equal. An exact element is therefore preferred even if a similar one comes earlier in the
     * list. An empty list gives Optional.empty().
     */
    public static <S extends Similarable<S>> Optional<S> findSameOrSimilarFromList(S referenceEntity, List<S> entityList) {

        Optional<S> similarBasedOnNameInTargetProject =
                entityList.stream().filter(targetEntity -> referenceEntity.equals(targetEntity))
                        .findFirst();

        if (similarBasedOnNameInTargetProject.isPresent()) {
            return similarBasedOnNameInTargetProject;
        }

        similarBasedOnNameInTargetProject =
                entityList.stream().filter(targetEntity -> referenceEntity.isSimilar(targetEntity))
                        .findFirst();

        return similarBasedOnNameInTargetProject;
    }
}
