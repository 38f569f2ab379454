package com.sellenia.sitesurvey.project;

import com.sellenia.locale.Messages;

/**
 * Why a file could not be opened as a project.
 */
public enum UnsupportedProjectFileReason {
    /** Not a project at all, or one whose project component or version cannot be read. */
    NOT_ESX_PROJECT,
    /** A project of a format version newer than this program knows. */
    UNSUPPORTED_SCHEMA_VERSION;

    /** The message shown to the user (locale key "UnsupportedProjectFileReason.<name>"). */
    public String getMessageLocalized() {
        return Messages.getString("UnsupportedProjectFileReason." + name());
    }
}
