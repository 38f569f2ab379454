/*
 * Kinds of project storage. Each kind carries an optional suffix for titles, which is empty for
 * unknown and local file storage.
 */
package com.sellenia.sitesurvey.project;

import java.util.Optional;

public enum ProjectStorageType {

    UNKNOWN(null),
    LOCAL_FILE(null),
    SIDEKICK("Sidekick"),
    CLOUD("Cloud");

    private final Optional<String> titlePostfix;

    ProjectStorageType(String titlePostfix) {
        this.titlePostfix = Optional.ofNullable(titlePostfix);
    }

    public Optional<String> getTitlePostfix() {
        return titlePostfix;
    }
}
