package com.sellenia.sitesurvey.project.wcsimport;

/**
 * Thrown on operation that require WCS login session, when no session is available.
 */
public class MissingSessionException extends Exception {

    /**
     * Checked, unlike PermissionDeniedException, so callers must handle or declare it.
     */
    private static final long serialVersionUID = 1L;
}
