package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.survey.command.Command;

import java.util.Set;

/**
 * Replaces the plain deletion of a handle selection when it matches the selected handles.
 */
public interface HandleSelectionPreDeletePolicy {

    boolean matches(Set<Handle> selected);

    Command apply(Set<Handle> selected);
}
