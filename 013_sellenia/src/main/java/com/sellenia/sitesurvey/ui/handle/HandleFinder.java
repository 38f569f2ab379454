package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

/**
 * Finds the handles of a handle source: those matching a specification, or those to pick at a
 * position on the map.
 */
public interface HandleFinder {

    Iterator<Handle> find(Specification<Handle> specification);

    Iterator<Handle> find(Position position);
}
