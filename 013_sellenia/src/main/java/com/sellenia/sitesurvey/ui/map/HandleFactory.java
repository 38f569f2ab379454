package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.ui.handle.Handle;

import java.util.Iterator;

/**
 * Makes the handles of one model object, e.g. the route point handles of a survey.
 */
public interface HandleFactory<T> {

    Iterator<Handle> create(T t);
}
