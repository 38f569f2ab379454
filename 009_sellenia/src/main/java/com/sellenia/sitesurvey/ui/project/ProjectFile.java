/*
 * Exposes a project file's name, byte size, optional MD5 hash and a readable content stream.
 */
package com.sellenia.sitesurvey.ui.project;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public interface ProjectFile {

    String getName();

    InputStream getData() throws IOException;

    long getSize();

    Optional<String> getMd5Hash();

}
