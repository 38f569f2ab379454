package com.sellenia.sitesurvey.project.json;

import java.io.InputStream;
import java.util.Optional;

/**
 * Binary data a project component refers to (an image, a track), read when the project is written.
 */
public interface DataResource {

    /** Opens a new stream on the data on each call. */
    InputStream getResouceAsStream() throws InvalidProjectFormatException;

    Optional<String> getName();

    long getSize();
}
