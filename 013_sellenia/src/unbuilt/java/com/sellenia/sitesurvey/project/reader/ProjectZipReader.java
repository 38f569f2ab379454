/*
 * Streams through a project zip archive entry by entry and sends each entry to a handler chosen by
 * its name. Custom handlers keyed by exact entry name come first. After them, the project
 * descriptor, the numbered map images and the digest go to the ProjectEntryHandler, and other
 * entries are skipped. Handlers get the zip stream wrapped so that closing it does not close the
 * archive. That stream only serves the current entry, since closeEntry runs as soon as the handler
 * returns. A missing descriptor is reported as an IOException only after every entry has been
 * processed.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.project.json.ProjectComponent;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ProjectZipReader {
  public static final String IMAGE_PREFIX = ".mapimage";

  private final Map<String, CustomEntryHandler> handlers;

  public ProjectZipReader() {
    this(emptyHandlers());
  }

  private static Map<String, CustomEntryHandler> emptyHandlers() {
    return Collections.emptyMap();
  }

  public ProjectZipReader(Map<String, CustomEntryHandler> handlers) {
    this.handlers = handlers;
  }

  public void read(InputStream inputStream, ProjectEntryHandler handler)
      throws IOException {
    BufferedInputStream bufferedInputStream = new 
    BufferedInputStream(inputStream);
    ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);

    boolean esxFound = false;
    try {
      ZipEntry zipEntry;
      while ((zipEntry = zipInputStream.getNextEntry()) != null) {
        String entryName = zipEntry.getName();

        if (handlers.containsKey(entryName)) {
          handlers.get(entryName).handle(closeHidingWrapper(zipInputStream));
        }
        else if (entryName.equals(ProjectComponent.getProjectComponent()) ||
                 entryName.equals("project.xml")) {
          esxFound = true;
          handler.handleProject(closeHidingWrapper(zipInputStream));
        }
        else if (entryName.endsWith(IMAGE_PREFIX)) {
          // The id is the text before the first dot, so "12.mapimage" gives 12. A non-numeric
          // prefix throws NumberFormatException.
          String id = entryName.substring(0, entryName.indexOf("."));
          handler.handleMapImage(Long.parseLong(id), closeHidingWrapper(zipInputStream));
        }
        else if (entryName.equals("digest")) {
          handler.handleDigest(closeHidingWrapper(zipInputStream));
        }
        
        try {
         zipInputStream.closeEntry();
        } catch (OutOfMemoryError e) {
         throw new IOException("Corrupted project file.");
        }
      }
    }
    finally {
      zipInputStream.close();
    }

    if (!esxFound) {
      throw new IOException("ESX project descriptor not found");
    }
  }

  public static FilterInputStream closeHidingWrapper(ZipInputStream inputStream) {
    return new CloseHidingInputStream(inputStream);
  }
}
