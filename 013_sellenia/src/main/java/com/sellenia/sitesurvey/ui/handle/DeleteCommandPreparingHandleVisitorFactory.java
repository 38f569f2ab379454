package com.sellenia.sitesurvey.ui.handle;

import java.util.List;

/**
 * Creates the visitors that collect the delete commands for a set of selected handles.
 */
public interface DeleteCommandPreparingHandleVisitorFactory {

    List<CommandPreparingHandleVisitor> createVisitors();
}
