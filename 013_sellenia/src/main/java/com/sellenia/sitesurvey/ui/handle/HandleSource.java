package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

/**
 * Gives the handles of one kind of map object, under the policy that says which of them may be
 * selected together, and tells its listeners when the handles change.
 */
public interface HandleSource {

    HandlePolicy getPolicy();

    Iterator<Handle> findAll();

    Iterator<Handle> findAt(Position position);

    Iterator<Handle> find(Specification<Handle> specification);

    void addListener(HandleSourceListener listener);

    void removeListener(HandleSourceListener listener);
}
