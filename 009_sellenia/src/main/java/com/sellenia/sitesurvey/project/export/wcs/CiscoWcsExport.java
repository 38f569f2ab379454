/*
 * Writes a zip archive to the caller's stream. It first adds the csvFiles/, images/ and xmlDir/
 * directory entries, then lets each part write its own entries in list order. Closing the zip at
 * the end also closes the caller's stream.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CiscoWcsExport {

    private final List<ExportPart> parts;
    
    public CiscoWcsExport(ExportPart... parts) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        this.parts = Arrays.asList(parts);
    }

    public CiscoWcsExport(Collection<ExportPart> parts) {
        this.parts = new ArrayList<ExportPart>(parts);
    }

    public void exportTo(OutputStream out) throws IOException {
        ZipOutputStream zout = new ZipOutputStream(out);
        // Each putNextEntry closes the previous entry, so the directory entries need no closeEntry
        // of their own.
        zout.putNextEntry(new ZipEntry("csvFiles/"));
        zout.putNextEntry(new ZipEntry("images/"));
        zout.putNextEntry(new ZipEntry("xmlDir/"));
        for (ExportPart part : parts) {
            part.perform(zout);
        }
        zout.closeEntry();
        zout.close();
    }

}
