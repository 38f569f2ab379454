package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.locale.Messages;

/**
 * Thrown when the WCS server answers with a permission denied page.
 */
public class PermissionDeniedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it passes through the parsers' catch clauses; the message is localized text.
     */
    public PermissionDeniedException() {
        super(Messages.getString("PermissionDeniedException.warningText"));
    }
}
