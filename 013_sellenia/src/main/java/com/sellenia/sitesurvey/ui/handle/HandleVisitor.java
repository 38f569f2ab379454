package com.sellenia.sitesurvey.ui.handle;

/**
 * Looks at each selected handle in turn, e.g. to collect the ones it can delete.
 */
public interface HandleVisitor {

    void visit(Handle handle);
}
