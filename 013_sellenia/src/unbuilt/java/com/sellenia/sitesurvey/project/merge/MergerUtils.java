/*
 * Lookup helpers for merging that prefer an exact match and fall back to the first similar
 * candidate. The repository variant identifies an exact match by id, and the list variant uses
 * equals. Both return an empty Optional when nothing is similar.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.repository.EntityRepository;

import java.util.List;
import java.util.Optional;

public class MergerUtils {

    /**
     * The id lookup comes first, and only when the repository returns null is its stream scanned
     * with isSimilar. The first similar entity in stream order wins.
     */
    public static <S extends Entity & Similarable<S>> Optional<S> findSameOrSimilar(S toMatch, EntityRepository<S> toSearch) {
        S sameEntity = toSearch.get(toMatch.getId());
        if (sameEntity != null) {
            return Optional.ofNullable(sameEntity);
        } else {
            return  toSearch.stream().filter(toMatch::isSimilar).findFirst();
        }
    }

    /**
     * Runs the same two-step search over a plain list, but the first step uses equals instead of
     * an id. An empty list yields Optional.empty().
     */
    public static <S extends Similarable<S>> Optional<S> findSameOrSimilarFromList(S toMatch, List<S> toSearch) {
        Optional<S> first = toSearch.stream().filter(toMatch::equals).findFirst();
        if (first.isPresent()) {
            return first;
        } else {
            return toSearch.stream().filter(toMatch::isSimilar).findFirst();
        }
    }
}
