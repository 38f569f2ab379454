package com.sellenia.sitesurvey.ui.handle;

import java.util.Iterator;

/**
 * Something on the map that a handle policy offers for picking; once picked it makes the handles
 * for it.
 */
public abstract class HandleCandidate {

    public abstract Iterator<Handle> createHandles();
}
