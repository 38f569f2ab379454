/*
 * Contract for one export step that writes its own entries into a shared zip stream.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

public interface ExportPart {

    void perform(ZipOutputStream zout) throws IOException;

}
